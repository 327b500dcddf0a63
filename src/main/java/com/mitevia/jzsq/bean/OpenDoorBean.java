/*
 * Write-only record of one door opening: connect type, time, door number, open type, inner number
 * and password. Only setters exist, so nothing reads the values back through methods of this
 * class.
 */
package com.mitevia.jzsq.bean;

/**
 * 一条上传的开门记录（CreateOpenDoorRecords 的 RecordsList 中的一项）
 */
public class OpenDoorBean {
	private int ConnectType;
	/**
	 * Unlike most beans here, these string fields start null, so any field never set stays null.
	 */
	private String OpenDoorTime;
	private String DoorNumber;
	private int OpenDoorType;
	private String OpenInnerNumber;
	private String OpenPwd;

	public void setConnectType(int connectType) {
		ConnectType = connectType;
	}

	public void setOpenDoorTime(String openDoorTime) {
		OpenDoorTime = openDoorTime;
	}

	public void setDoorNumber(String doorNumber) {
		DoorNumber = doorNumber;
	}

	public void setOpenDoorType(int openDoorType) {
		OpenDoorType = openDoorType;
	}

	public void setOpenInnerNumber(String openInnerNumber) {
		OpenInnerNumber = openInnerNumber;
	}

	public void setOpenPwd(String openPwd) {
		OpenPwd = openPwd;
	}
}
