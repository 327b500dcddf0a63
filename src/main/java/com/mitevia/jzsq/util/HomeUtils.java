/*
 * Turns a server JSON reply into a list of HomeBean news items by reading the array under "List"
 * and copying each element's fields into a new bean.
 */
package com.mitevia.jzsq.util;

import com.mitevia.jzsq.bean.HomeBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtils {
	 OutputStream out = null;  
     
	    DataOutputStream outStream = null;  
     
	    InputStream input = null;
	private static final String tag = HomeUtils.class.getSimpleName();

	private static HomeBean home;

	/**
	 * A null string gives an empty list, and text that is not an object or has no "List" array
	 * throws JSONException. Items keep the array's order, and missing fields take the opt
	 * defaults: an empty string, 0 or false.
	 */
	public static List<HomeBean> parseNewsList(String str) throws JSONException {
		List<HomeBean> list = new ArrayList<HomeBean>();
		JSONObject item;
		if (str != null) {
			JSONArray jsonArray = null;
			item = new JSONObject(str);
			jsonArray = item.getJSONArray("List");
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) { // 遍历 jsonarray 数组
				JSONObject job = jsonArray.getJSONObject(i); // 得到每个对象
				// Each element gets a new bean of its own, so concurrent calls do not share it.
				HomeBean home = new HomeBean();
				home.setHtitle(job.optString("Title"));

				home.setHdate(job.optString("Date"));
				home.setHinfo(job.optString("Content"));
				home.setHimg(job.optString("PicUrl"));
				home.setBriefbontent(job.optString("BriefContent"));
				home.setContentID(job.optInt("ContentID"));
				home.sethIsActivity(job.optBoolean("IsActivity"));
				home.sethSignupStartTime(job.optString("ActivityBeginTime"));
				home.sethSignupEndTime(job.optString("ActivityEndTime"));
				home.sethCategoryName(job.optString("CategoryName"));
				list.add(home);
			}
		}
		return list;
	}

}
