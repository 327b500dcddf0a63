/*
 * Read-only record of a door's MAC address, door number, BLE name and model; strings start empty
 * and the model starts at 0.
 */
package com.mitevia.jzsq.bean;

/**
 * 用户可开的一个蓝牙门禁（GetBleInfoList 返回的 List 中的一项）
 */
public class BleInfoBean {
	private String MacAddress = "";
	private String DoorNumber = "";
	private String BleName = "";
	private int DoorModel;

	public String getMacAddress() {
		return MacAddress;
	}

	public String getDoorNumber() {
		return DoorNumber;
	}

	public String getBleName() {
		return BleName;
	}

	public int getDoorModel() {
		return DoorModel;
	}
}
