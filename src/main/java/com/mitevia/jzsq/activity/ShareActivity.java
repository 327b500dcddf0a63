/*
 * Opens the system share chooser with a plain-text recommendation naming the current edition's
 * app, then finishes at once, so it shows no screen of its own.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;

import com.mitevia.jzsq.activity.base.BaseActivity;

/**
 * 分享给好友：以文字分享应用名称
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void setUpViewAndData() {
		String name = SimpleScreen.appName(this);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "推荐您使用" + name);
		startActivity(Intent.createChooser(send, "分享给好友"));
		finish();
	}
}
