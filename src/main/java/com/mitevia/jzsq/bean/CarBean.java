/*
 * Plain mutable record of a month card's id, card number and plate, plus items and supportmethod
 * kept as raw strings. Every string starts empty and the id starts at 0.
 */
package com.mitevia.jzsq.bean;

/**
 * 月卡（GetMyMonthCards 的 List 元素）
 */
public class CarBean {
	private int id;
	private String cardNo = "";
	private String carNo = "";
	private String items = "";
	private String supportmethod = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getSupportmethod() {
		return supportmethod;
	}

	public void setSupportmethod(String supportmethod) {
		this.supportmethod = supportmethod;
	}
}
