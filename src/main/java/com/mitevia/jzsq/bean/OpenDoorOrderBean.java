/*
 * Mutable holder for one instruction received from a door: a numeric order type, an extra string
 * and a list of stored entries, each entry holding time, inner number and password strings. Every
 * field has a plain getter and setter with no checks.
 */
package com.mitevia.jzsq.bean;

import java.util.List;

/**
 * 门禁通过蓝牙回传的一条指令（OrderUtil.parseOrder 解析得到）
 */
public class OpenDoorOrderBean {
	private int orderType;
	private String extra = "";
	/**
	 * There is no default list: getOrderBodyList returns null until setOrderBodyList is called, so
	 * callers must check for null.
	 */
	private List<OrderBody> orderBodyList;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public List<OrderBody> getOrderBodyList() {
		return orderBodyList;
	}

	public void setOrderBodyList(List<OrderBody> orderBodyList) {
		this.orderBodyList = orderBodyList;
	}

	/** 门禁保存的一条开门记录 */
	public static class OrderBody {
		private String time = "";
		private String innerNumber = "";
		private String pwd = "";

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getInnerNumber() {
			return innerNumber;
		}

		public void setInnerNumber(String innerNumber) {
			this.innerNumber = innerNumber;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}
}
