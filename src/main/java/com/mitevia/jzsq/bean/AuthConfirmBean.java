/*
 * Holds the door number, user id and an untyped auth pool array, and offers setters only.
 */
package com.mitevia.jzsq.bean;

/**
 * AuthConfirm 的参数：开门成功后确认已下发给门禁的授权
 */
public class AuthConfirmBean {
	private String DoorNumber;
	private String UserId;
	private Object[] AuthPoolList;

	public void setDoorNumber(String doorNumber) {
		DoorNumber = doorNumber;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setAuthPoolList(Object[] authPoolList) {
		AuthPoolList = authPoolList;
	}
}
