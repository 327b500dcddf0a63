/*
 * Lists the user's prepaid property-fee records. It calls GetPrePayRecords for the current user
 * through SimpleScreen and turns each entry of the reply's List into a two-line row: house and fee
 * item, then months, amount and pay time.
 */
package com.mitevia.jzsq.activity;

import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预缴物业费记录（标题由调用者的 extra name 给出）
 */
public class Arr_Prepay_Quiry extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		String name = getIntent().getStringExtra("name");
		// The caller's name extra becomes the title, and without one the default title is used.
		setContent(R.layout.scr_list, name == null ? "预缴记录" : name);
		call("GetPrePayRecords", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		// getJSONArray throws when List is missing, and SimpleScreen reports that as a
		// communication-error toast, so no list is shown.
		JSONArray array = reply.getJSONArray("List");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			rows.add(row(o.optString("HouseName") + "  " + o.optString("TollItemName"),
					o.optString("Months") + "个月  " + o.optString("Amount") + "元  " + o.optString("PayTime")));
		}
		showRows(rows);
	}
}
