/*
 * Lists the user's parking fee payments. setUpViewAndData requests GetParkFeeRecords, and onReply
 * shows each record as the plate over the amount and pay time.
 */
package com.mitevia.jzsq.activity.park;

import com.mitevia.jzsq.activity.SimpleScreen;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车费缴费记录
 */
public class ParkFeeRecordActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_list, "停车缴费记录");
		call("GetParkFeeRecords", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		// getJSONArray throws when List is missing, so such a reply leaves onReply through its
		// declared JSONException instead of showing an empty list.
		JSONArray array = reply.getJSONArray("List");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			rows.add(row(o.optString("CarNo"), o.optString("Amount") + "元  " + o.optString("PayTime")));
		}
		showRows(rows);
	}
}
