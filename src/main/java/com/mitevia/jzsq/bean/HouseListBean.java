/*
 * Reply with a success flag, an error message and a list of houses, each an integer id and a name;
 * nothing in these classes assigns the fields, so values are set from outside.
 */
package com.mitevia.jzsq.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * GetHouseList 的返回数据
 */
public class HouseListBean {
	private boolean IsSuccess;
	private String ErrorMessage = "";
	/**
	 * getList returns this field unchanged, so unlike getAuthPoolList it gives no empty fallback
	 * if the field is ever replaced with null.
	 */
	private List<HouseBean> List = new ArrayList<HouseBean>();

	public boolean isSuccess() {
		return IsSuccess;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public List<HouseBean> getList() {
		return List;
	}

	public static class HouseBean {
		private int HouseID;
		private String HouseName = "";

		public int getId() {
			return HouseID;
		}

		public String getHouseName() {
			return HouseName;
		}
	}
}
