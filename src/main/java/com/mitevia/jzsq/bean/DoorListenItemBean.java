/*
 * Mutable state for one house cell: name, listen flag, building id, door number, door type and
 * building flag. Whoever builds the list sets these values, and MyHouseAdapter reads them.
 */
package com.mitevia.jzsq.bean;

/**
 * 开门界面中的一个房屋/门禁及其是否接听
 */
public class DoorListenItemBean {
	private String houseName = "";
	/**
	 * MyHouseAdapter flips this only after the server confirms the new listen setting.
	 */
	private boolean isListen;
	private int buildId;
	private String doorNumber = "";
	/**
	 * A value of 2 makes MyHouseAdapter show the WIFI open button.
	 */
	private int doorType;
	private boolean isBuilding;

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public boolean isListen() {
		return isListen;
	}

	public void setIsListen(boolean isListen) {
		this.isListen = isListen;
	}

	public int getBuildId() {
		return buildId;
	}

	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public int getDoorType() {
		return doorType;
	}

	public void setDoorType(int doorType) {
		this.doorType = doorType;
	}

	public boolean isBuilding() {
		return isBuilding;
	}

	public void setIsBuilding(boolean isBuilding) {
		this.isBuilding = isBuilding;
	}
}
