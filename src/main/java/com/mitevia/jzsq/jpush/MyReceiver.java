/*
 * Handles the push SDK's notification-opened broadcast. It copies the PushUrl and ToApp fields of
 * the JSON extra into StaticBean, then starts SplashActivity, which compares those fields to
 * decide where to go.
 */
package com.mitevia.jzsq.jpush;

import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.util.LogUtil;

/**
 * 推送接收：用户点开通知时记下要打开的网页(PushUrl)或界面(ToApp)，再从启动页进入应用
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** 推送附加字段(JSON) */
	private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action is ignored, so nothing is stored and no screen opens.
		if (!ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		String extra = intent.getStringExtra(EXTRA_EXTRA);
		// With no extra, or with extra that fails to parse, StaticBean keeps the values it held
		// before. A key missing from the JSON becomes an empty string through optString.
		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject json = new JSONObject(extra);
				// 启动页用 !=/== 比较 ""/"wyf"/"tck"/"yj"，所以取常量池中的同一字符串
				StaticBean.PushUrl = json.optString("PushUrl").intern();
				StaticBean.ToApp = json.optString("ToApp").intern();
			} catch (Exception e) {
				LogUtil.e("推送附加字段解析失败:" + extra);
			}
		}
		Intent i = new Intent(context, SplashActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP drops any
		// screens above an existing SplashActivity in that task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
}
