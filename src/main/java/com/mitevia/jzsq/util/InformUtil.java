/*
 * Adds a notice strip to the activity's root layout and fills it asynchronously. init_View
 * inflates and attaches the strip, then requests the newest Home.TONGZHI_GONGGAO items for the
 * client-code community. On success, showInforms adds up to count one-line rows, and each row
 * opens Home on that list. The strip is hidden when no rows are added. init_View must run after
 * the activity's content view is set, because it reads the first child of the content frame.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 首页的最新通知公告条：显示最新的 count 条通知，点击进入通知公告列表
 */
public class InformUtil {
	private final Activity activity;
	private final int count;
	private View strip;
	private LinearLayout informList;

	public InformUtil(Activity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	public void init_View() {
		// 通知条加在界面根布局的末尾（首页在广告栏下方）
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Inflating against the root without attaching applies the root's layout params; addView
		// below does the attaching.
		strip = LayoutInflater.from(activity).inflate(R.layout.cu_inform_strip, root, false);
		informList = (LinearLayout) strip.findViewById(R.id.cu_inform_list);
		root.addView(strip);
		JSONObject param = new JSONObject();
		try {
			// USERID must be empty or a decimal number; an empty id is sent as 0.
			param.put("UserID", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID));
			param.put("typeName", Home.TONGZHI_GONGGAO);
			// Page 0 is the first page; only the first count rows of it are shown.
			param.put("pageNumber", 0);
			// Without a saved client-code community, the id sent is 0.
			param.put("communityID", CommonUtils.getClientCodeCommunityInfo(activity).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetNewsList",
				param.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject obj = new JSONObject(result.toString());
					if (obj.optBoolean("IsSuccess")) {
						// The whole response text goes to HomeUtils.parseNewsList, not just one
						// field of it.
						showInforms(HomeUtils.parseNewsList(result.toString()));
					} else {
						LogUtil.e("GetNewsList " + obj.optString("ErrorMessage"));
					}
				} catch (JSONException e) {
					LogUtil.w("GetNewsList", e);
				}
			}

			@Override
			public void onError(RequestException ex) {
				LogUtil.e("GetNewsList " + ex);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private void showInforms(List<HomeBean> list) {
		informList.removeAllViews();
		// Stops at whichever is smaller, the list size or count. Example: 5 notices with a count
		// of 2 gives 2 rows.
		for (int i = 0; i < list.size() && i < count; i++) {
			TextView tv = new TextView(activity);
			tv.setText("【通知公告】" + list.get(i).getHtitle());
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(activity.getResources().getColor(R.color.text_dark));
			// 12 dp converted to pixels; at a density of 3.0 that is 36 px.
			int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
			tv.setPadding(padding, padding, padding, padding);
			tv.setBackgroundResource(R.drawable.row_bg);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, Home.class);
					intent.putExtra("type", Home.TONGZHI_GONGGAO);
					activity.startActivity(intent);
				}
			});
			informList.addView(tv);
		}
		// Hidden when nothing was added, as with an empty list or a count of 0 or less.
		strip.setVisibility(informList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
