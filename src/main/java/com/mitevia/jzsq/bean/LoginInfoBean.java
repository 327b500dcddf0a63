/*
 * Login reply: a success flag and error message, the user's identity (user id, title, customer
 * name, phone, client code, people type and id), signaling server, ICE, user name and password,
 * company-member and new-customer flags, and community and property-company ids. There are no
 * setters, so values are assigned outside the class and only read here. Strings start empty and
 * ints at zero.
 */
package com.mitevia.jzsq.bean;

/**
 * UserLogin 的返回数据
 */
public class LoginInfoBean {
	private boolean IsSuccess;
	private String ErrorMessage = "";
	private String UserId = "";
	private String Title = "";
	private String CustomerName = "";
	private String PhoneNum = "";
	private String ClientCode = "";
	private int PeopleType;
	private int PeopleID;
	/**
	 * These four signaling values travel together; StaticBean declares static fields with the same
	 * four names for app-wide use.
	 */
	private String SignalingServer = "";
	private String SignalingIce = "";
	private String SignalingUserName = "";
	private String SignalingPassword = "";
	private boolean IsCompanyMember;
	private boolean IsNewCustomer;
	private int CommunityID;
	private int PropertyCompanyID;

	public boolean isSuccess() {
		return IsSuccess;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public String getUserId() {
		return UserId;
	}

	public String getTitle() {
		return Title;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public String getClientCode() {
		return ClientCode;
	}

	public int getPeopleType() {
		return PeopleType;
	}

	public int getPeopleID() {
		return PeopleID;
	}

	public String getSignalingServer() {
		return SignalingServer;
	}

	public String getSignalingIce() {
		return SignalingIce;
	}

	public String getSignalingUserName() {
		return SignalingUserName;
	}

	public String getSignalingPassword() {
		return SignalingPassword;
	}

	public boolean isIsCompanyMember() {
		return IsCompanyMember;
	}

	public boolean isIsNewCustomer() {
		return IsNewCustomer;
	}

	public int getCommunityID() {
		return CommunityID;
	}

	public int getPropertyCompanyID() {
		return PropertyCompanyID;
	}
}
