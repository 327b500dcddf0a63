/*
 * Shows the doors the current user may open, each with its validity period, from one
 * GetDoorAuthList request handled by SimpleScreen.
 */
package com.mitevia.jzsq.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 门禁授权：用户可开的门及有效期
 */
public class AuthorManagerActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_list, "授权管理");
		call("GetDoorAuthList", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		// optJSONArray gives null when List is missing, and the loop guard then produces no rows,
		// so the empty view appears instead of an error.
		JSONArray array = reply.optJSONArray("List");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			rows.add(row(item.optString("DoorName"), "有效期：" + item.optString("ValidFrom") + " 至 " + item.optString("ValidTo")));
		}
		showRows(rows);
	}
}
