package com.mitevia.jzsq.activity.opendoor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mitevia.jzsq.activity.SimpleScreen;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 开门记录
 */
public class OpenDoorHistoryActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.door_list, "开门记录");
		call("GetOpenDoorRecords", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		JSONArray array = reply.optJSONArray("List");
		List<Map<String, String>> data = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Map<String, String> map = new HashMap<>();
			map.put("name", item.optString("DoorName"));
			map.put("info", item.optString("OpenTime") + "  " + item.optString("OpenResult"));
			data.add(map);
		}
		ListView listView = (ListView) findViewById(R.id.door_listview);
		listView.setEmptyView(findViewById(R.id.door_empty));
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.door_list_item,
				new String[] { "name", "info" }, new int[] { R.id.door_item_name, R.id.door_item_info }));
	}
}
