package com.mitevia.jzsq.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 门禁授权：用户可开的门及有效期
 */
public class AuthorManagerActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.door_list, "授权管理");
		call("GetDoorAuthList", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		JSONArray array = reply.optJSONArray("List");
		List<Map<String, String>> data = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Map<String, String> map = new HashMap<>();
			map.put("name", item.optString("DoorName"));
			map.put("info", "有效期：" + item.optString("ValidFrom") + " 至 " + item.optString("ValidTo"));
			data.add(map);
		}
		ListView listView = (ListView) findViewById(R.id.door_listview);
		listView.setEmptyView(findViewById(R.id.door_empty));
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.door_list_item,
				new String[] { "name", "info" }, new int[] { R.id.door_item_name, R.id.door_item_info }));
	}
}
