/*
 * Entry screen: marks the app as normally started and as the common version before base setup
 * runs, then starts push, loads server URLs from resources, starts the menu load and after 1.5
 * seconds picks the next screen. A changed app version opens FirstInActivity, a remembered login
 * opens LoginActivity, and otherwise the user enters TabMainActivity without logging in.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;

/**
 * 通用版进入界面
 */
public class SplashActivity extends BaseActivity {

	public SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so TabMainActivity later sees 2 and does not restart; a
		// process recreated without passing through here keeps -1.
		AppStatusManager.getInstance().setAppStatus(2);
		SharedUtil.setIsCommonVersion(this, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		JPushInterface.init(getApplicationContext());
		// The registration id is read right after init and stored for later use.
		StaticBean.ChannelId = JPushInterface.getRegistrationID(getApplicationContext());
		// URL must be set before initCommonMenuList, whose worker thread reads it.
		StaticBean.URL = getResources().getString(R.string.URL);
		StaticBean.baseurl1 = getResources().getString(R.string.baseurl);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.base_splash);
		AppController.initCommonMenuList(this);
		pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);

		// 首次运行（或新版本）先显示引导页
		String version = CommonUtils.getCurrentVersion(this);
		// The saved version is compared with the current one, so both a first install, when
		// nothing is saved yet, and any upgrade give true.
		final boolean firstIn = !SharedUtil.getSharedCurrentVersion(this, "").equals(version);
		// Saved at once, so the guide appears only once per version even if the user leaves it
		// early.
		SharedUtil.setSharedCurrentVersion(this, version);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				if (firstIn) {
					intent.setClass(SplashActivity.this, FirstInActivity.class);
				} else if (pre.getBoolean("isrmb", false)) {
					// 有记住的登录信息时由登录界面自动登录，再进入主界面
					intent.setClass(SplashActivity.this, LoginActivity.class);
				} else {
					// The path without a remembered login sets USERID to "0" before the main
					// screen opens.
					StaticBean.USERID = "0";
					intent.setClass(SplashActivity.this, TabMainActivity.class);
				}
				startActivity(intent);
				// finish removes the splash so Back does not return to it.
				finish();
			}
		}, 1500);
	}
}
