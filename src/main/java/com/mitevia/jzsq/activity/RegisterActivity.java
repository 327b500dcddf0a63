/*
 * Registers a new account. All three fields must be filled; on success it marks the registration
 * in preferences and opens the login screen with the new name and password.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 注册：成功后回到登录界面并带上用户名和密码
 */
public class RegisterActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_register, "注册");
	}

	public void clickSubmit(View v) {
		if (TextUtils.isEmpty(text(R.id.et_name)) || TextUtils.isEmpty(text(R.id.et_pwd)) || TextUtils.isEmpty(text(R.id.et_phone))) {
			ToastUtil.toastShort(this, "请填写用户名、密码和手机号码");
			return;
		}
		call("UserRegister", "UserName", text(R.id.et_name), "Password", text(R.id.et_pwd), "PhoneNumber", text(R.id.et_phone));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		ToastUtil.toastShort(this, "注册成功");
		SharedUtil.setAfterRegister(this, true);
		// Copying the incoming intent carries its extras on to the login screen along with name
		// and pwd.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("name", text(R.id.et_name));
		intent.putExtra("pwd", text(R.id.et_pwd));
		// CLEAR_TOP reuses a login screen already in the task and removes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
