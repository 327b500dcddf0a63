/*
 * Turns server JSON replies into bean lists, each reader taking the array under the "List" key.
 * Two readers hand the array text to Gson whole, and two build RoomBean objects field by field.
 * getFeeList also writes the reply's CanPay and Reason into static fields of EstateBean before it
 * reads the list, so callers read those statics after the call.
 */
package com.mitevia.jzsq.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.EstateBean;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.RoomBean;

/**
 * 解析服务端返回的列表（列表都在 "List" 下）
 */
public class SQTUtil {

	/** GetFeePaymentList: List[{PaymentId, Type, UseIntegral, Subject, Amount, CreateTime}] */
	public static List<PayBean> getPayBillList(String str) throws JSONException {
		// The array is serialized back to text and given to Gson in one piece; a reply without
		// "List" throws JSONException here.
		String list = new JSONObject(str).getJSONArray("List").toString();
		return new Gson().fromJson(list, new TypeToken<List<PayBean>>() {}.getType());
	}

	/** GetMyMonthCards: List[{id, cardNo, carNo, items, supportmethod}] */
	public static List<CarBean> getMonthCardList(String str) throws JSONException {
		String list = new JSONObject(str).getJSONArray("List").toString();
		return new Gson().fromJson(list, new TypeToken<List<CarBean>>() {}.getType());
	}

	/** 房屋列表: List[{HouseID, HouseName}] */
	public static List<RoomBean> getRoomList(String str) throws JSONException {
		JSONArray array = new JSONObject(str).getJSONArray("List");
		List<RoomBean> list = new ArrayList<RoomBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject job = array.getJSONObject(i);
			RoomBean room = new RoomBean();
			// optString gives an empty string for a missing key, so an item with only some keys
			// still becomes a RoomBean.
			room.setRoomid(job.optString("HouseID"));
			room.setRoomname(job.optString("HouseName"));
			list.add(room);
		}
		return list;
	}

	/** GetTollItemList: List[{TollItemID, TollItemName}], CanPay, Reason */
	public static List<RoomBean> getFeeList(String str) throws JSONException {
		JSONObject item = new JSONObject(str);
		// CanPay defaults to true when absent. Both statics are set before "List" is read, so they
		// change even when the list is missing and the method throws.
		EstateBean.canpay = item.optBoolean("CanPay", true);
		EstateBean.reason = item.optString("Reason");
		JSONArray array = item.getJSONArray("List");
		List<RoomBean> list = new ArrayList<RoomBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject job = array.getJSONObject(i);
			RoomBean fee = new RoomBean();
			fee.setFeeid(job.optString("TollItemID"));
			fee.setFeename(job.optString("TollItemName"));
			list.add(fee);
		}
		return list;
	}
}
