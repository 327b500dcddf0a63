/*
 * Loads the menu configuration for the current user and community on a worker thread, stores each
 * menu string and the property phone in shared preferences, then broadcasts that the service type
 * changed so listening screens can reload. getPropertyPhone reads the saved phone back, returning
 * an empty string until a successful load has stored one. All errors are logged and swallowed, and
 * values saved earlier are left in place.
 */
package com.mitevia.jzsq.controller;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

public class AppController {

	private static final String sharedPropertyPhone = "PropertyPhone";

	/**
	 * 取当前用户/小区的菜单（GetCommonMenuList），保存各菜单的 code 和物业电话，然后广播 service_type_changed
	 */
	public static void initCommonMenuList(Context context) {
		// The application context is kept so the thread does not hold the calling Activity after
		// it finishes.
		final Context ctx = context.getApplicationContext();
		// Read on the calling thread before the thread starts, while USERID is read later inside
		// the thread when the request is built.
		final int communityId = CommonUtils.getDefaultCommunityId(ctx);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("UserId", StaticBean.USERID);
					param.put("CommunityID", communityId);
					String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/",
							"GetCommonMenuList", param.toString());
					// A null reply ends quietly, with no log and no broadcast.
					if (result == null) {
						return;
					}
					JSONObject item = new JSONObject(result);
					// optBoolean gives false when IsSuccess is missing, so such a reply is treated
					// as a failure.
					if (!item.optBoolean("IsSuccess")) {
						LogUtil.e("GetCommonMenuList: " + item.optString("ErrorMessage"));
						return;
					}
					// optString returns an empty string for absent keys, so a key missing from a
					// successful reply overwrites the stored menu with empty text.
					SharedUtil.setSharedOneTouchMenu(ctx, item.optString("OneTouchMenu"));
					SharedUtil.setSharedCenterMenu(ctx, item.optString("CenterMenu"));
					SharedUtil.setSharedQuickMenu(ctx, item.optString("QuickMenu"));
					SharedUtil.setSharedPaymentMenu(ctx, item.optString("PaymentMenu"));
					SharedUtil.setSharedPropertyServiceMenu(ctx, item.optString("PropertyServiceMenu"));
					SharedUtil.setSharedParkServiceMenu(ctx, item.optString("ParkServiceMenu"));
					SharedUtil.setDoorMenu(ctx, item.optString("DoorMenu"));
					SharedUtil.saveSharedPreferences(ctx, sharedPropertyPhone, item.optString("PropertyPhone"));
					// Sent only after every value has been handed to SharedUtil; no failure path
					// reaches this broadcast.
					ctx.sendBroadcast(new Intent(IConstant.Receiver_Service_Type_Changed));
				} catch (Exception e) {
					LogUtil.e("GetCommonMenuList: " + e);
				}
			}
		}).start();
	}

	/** 物业电话 */
	public static String getPropertyPhone(Context context) {
		return SharedUtil.getSharedPreferences(context, sharedPropertyPhone, "");
	}
}
