/*
 * Changes the password with RevisePwd, then updates the remembered login password and marks the
 * change for callers that ask for it.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 修改密码；记住的登录密码一并更新
 */
public class Revise_Pwd extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_revise_pwd, "修改密码");
	}

	public void clickSubmit(View v) {
		if (TextUtils.isEmpty(text(R.id.et_old_pwd)) || TextUtils.isEmpty(text(R.id.et_pwd))) {
			ToastUtil.toastShort(this, "请输入原密码和新密码");
			return;
		}
		call("RevisePwd", "UserId", StaticBean.USERID, "OldPassword", text(R.id.et_old_pwd), "Password", text(R.id.et_pwd));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		SharedPreferences pre = getSharedPreferences("longinvalue", Activity.MODE_PRIVATE);
		// The stored password is replaced only when one is already saved, so users who didn't save
		// theirs still have none saved.
		if (pre.getString("pass", null) != null) {
			pre.edit().putString("pass", text(R.id.et_pwd)).commit();
		}
		// Only callers that pass param 1 get CODECHANGE set.
		if (getIntent().getIntExtra("param", 0) == 1) {
			StaticBean.CODECHANGE = true;
		}
		ToastUtil.toastShort(this, "密码修改成功");
		finish();
	}
}
