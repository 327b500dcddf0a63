/*
 * Lets a user who logged in by client code set a login name and password. Both success and the
 * back key lead to the edition's main tab screen, so the user can't return to the login flow from
 * here.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 客户号登录的新用户设置登录账号和密码，之后（或放弃时）进入主界面
 */
public class ImproveAccount extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_improve_account, "完善账号");
	}

	public void clickSubmit(View v) {
		if (TextUtils.isEmpty(text(R.id.et_name)) || TextUtils.isEmpty(text(R.id.et_pwd))) {
			ToastUtil.toastShort(this, "账号、密码不能为空！");
			return;
		}
		call("ImproveAccount", "UserId", StaticBean.USERID, "UserName", text(R.id.et_name), "Password", text(R.id.et_pwd));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		ToastUtil.toastShort(this, "账号已完善，下次可用账号登录");
		// Success leaves through onBackPressed, so it follows the same path as skipping the step.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The stored edition flag (default true) picks which main tab screen opens; CLEAR_TOP
		// removes the screens above it when it is already in the task.
		Intent intent = new Intent(this, SharedUtil.getIsCommonVersion(this, true)
				? com.mitevia.jzsq.framework.common.TabMainActivity.class
				: com.mitevia.jzsq.framework.standard.TabMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
