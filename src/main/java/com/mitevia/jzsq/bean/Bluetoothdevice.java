/*
 * Mutable record pairing a scanned device's name and address with the door name, number and model
 * it matches. Strings start empty, so getters return non-null unless a setter is given null.
 */
package com.mitevia.jzsq.bean;

/**
 * 扫描到的、与服务器门禁信息匹配的蓝牙门禁
 */
public class Bluetoothdevice {
	private String name = "";
	private String address = "";
	private String doorName = "";
	private String doorNumber = "";
	private int doorModel;

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public int getDoorModel() {
		return doorModel;
	}

	public void setDoorModel(int doorModel) {
		this.doorModel = doorModel;
	}
}
