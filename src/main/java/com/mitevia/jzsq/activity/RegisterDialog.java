/*
 * A prompt that sends the user to login or registration, or simply closes on cancel.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.view.View;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 提示登录：登录 / 注册 / 取消
 */
public class RegisterDialog extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_register_dialog);
		findViewById(R.id.btn_dialog_login).setOnClickListener(this);
		findViewById(R.id.btn_dialog_register).setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Login and register both set the return-after-login flags and raise LoginActivity.logins
		// before opening their screen; cancel does neither.
		if (v.getId() != R.id.btn_dialog_cancel) {
			// 登录后回到原界面（同 Buy.toLogin）
			LoginActivity.logins++;
			StaticBean.FINISH = true;
			StaticBean.LOGINUP = true;
			startActivity(new Intent(this, v.getId() == R.id.btn_dialog_login ? LoginActivity.class : RegisterActivity.class));
		}
		finish();
	}
}
