/*
 * Shows the user's door-opening history as a two-line list. setUpViewAndData requests
 * GetOpenDoorRecords for the current user, and onReply turns each entry of the reply's List array
 * into a row of door name over time and result.
 */
package com.mitevia.jzsq.activity.opendoor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitevia.jzsq.activity.SimpleScreen;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 开门记录
 */
public class OpenDoorHistoryActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_list, "开门记录");
		call("GetOpenDoorRecords", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		// optJSONArray yields null when List is absent; the loop guard then skips every step, and
		// an empty list of rows is shown.
		JSONArray array = reply.optJSONArray("List");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			rows.add(row(item.optString("DoorName"), item.optString("OpenTime") + "  " + item.optString("OpenResult")));
		}
		showRows(rows);
	}
}
