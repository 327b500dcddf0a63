/*
 * Resets a forgotten password by sending user name, phone number and new password to RetrievePwd;
 * on success it closes with a toast.
 */
package com.mitevia.jzsq.activity;

import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 找回密码：用户名和注册手机号相符时设置新密码
 */
public class Retrieve_Pwd extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_retrieve_pwd, "找回密码");
	}

	public void clickSubmit(View v) {
		// Every field must be non-empty after trimming, or nothing is sent.
		if (TextUtils.isEmpty(text(R.id.et_name)) || TextUtils.isEmpty(text(R.id.et_phone)) || TextUtils.isEmpty(text(R.id.et_pwd))) {
			ToastUtil.toastShort(this, "请填写用户名、手机号码和新密码");
			return;
		}
		call("RetrievePwd", "UserName", text(R.id.et_name), "PhoneNumber", text(R.id.et_phone), "Password", text(R.id.et_pwd));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		ToastUtil.toastShort(this, "密码已重置，请用新密码登录");
		finish();
	}
}
