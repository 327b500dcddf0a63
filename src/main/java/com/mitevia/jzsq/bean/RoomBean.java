/*
 * Mutable holder pairing a room id and name with a fee id and name, all strings that start empty,
 * so getters return null only after a setter is given null.
 */
package com.mitevia.jzsq.bean;

/**
 * 房间或收费项目
 */
public class RoomBean {
	private String roomid = "";
	private String roomname = "";
	private String feeid = "";
	private String feename = "";

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getFeeid() {
		return feeid;
	}

	public void setFeeid(String feeid) {
		this.feeid = feeid;
	}

	public String getFeename() {
		return feename;
	}

	public void setFeename(String feename) {
		this.feename = feename;
	}
}
