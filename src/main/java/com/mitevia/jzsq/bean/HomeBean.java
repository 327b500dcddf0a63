/*
 * Serializable holder for one news or notice item: title, date, body, image, brief text, numeric
 * content id, an activity flag with signup start and end times, a category name and a read flag.
 * Each field has a plain getter and setter with no checks. String fields start empty rather than
 * null, so getters return null only after a setter is given null. Being Serializable lets the
 * whole object be put into a Bundle or Intent extra.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * 资讯/公告
 */
public class HomeBean implements Serializable {
	/**
	 * Fixed version id; changing it makes copies serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String htitle = "";
	private String hdate = "";
	private String hinfo = "";
	private String himg = "";
	private String briefContent = "";
	private int contentID;
	private boolean hIsActivity;
	private String hSignupStartTime = "";
	private String hSignupEndTime = "";
	private String hCategoryName = "";
	/**
	 * Defaults to false, so a new item counts as unread until setRead(true) is called.
	 */
	private boolean read;

	public String getHtitle() {
		return htitle;
	}

	public void setHtitle(String htitle) {
		this.htitle = htitle;
	}

	public String getHdate() {
		return hdate;
	}

	public void setHdate(String hdate) {
		this.hdate = hdate;
	}

	public String getHinfo() {
		return hinfo;
	}

	public void setHinfo(String hinfo) {
		this.hinfo = hinfo;
	}

	public String getHimg() {
		return himg;
	}

	public void setHimg(String himg) {
		this.himg = himg;
	}

	public String getBriefbontent() {
		return briefContent;
	}

	public void setBriefbontent(String briefContent) {
		this.briefContent = briefContent;
	}

	public int getContentID() {
		return contentID;
	}

	public void setContentID(int contentID) {
		this.contentID = contentID;
	}

	public boolean ishIsActivity() {
		return hIsActivity;
	}

	public void sethIsActivity(boolean hIsActivity) {
		this.hIsActivity = hIsActivity;
	}

	public String gethSignupStartTime() {
		return hSignupStartTime;
	}

	public void sethSignupStartTime(String hSignupStartTime) {
		this.hSignupStartTime = hSignupStartTime;
	}

	public String gethSignupEndTime() {
		return hSignupEndTime;
	}

	public void sethSignupEndTime(String hSignupEndTime) {
		this.hSignupEndTime = hSignupEndTime;
	}

	public String gethCategoryName() {
		return hCategoryName;
	}

	public void sethCategoryName(String hCategoryName) {
		this.hCategoryName = hCategoryName;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
