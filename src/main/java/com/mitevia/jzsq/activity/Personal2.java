/*
 * Edits the cached name and phone number. It prefills both fields, sends them with
 * UpdatePersonalInfo, and updates the cache only after the server accepts them.
 */
package com.mitevia.jzsq.activity;

import android.widget.EditText;
import android.view.View;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 修改个人信息（姓名、手机号码）
 */
public class Personal2 extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_personal, "个人信息");
		((EditText) findViewById(R.id.et_name)).setText(StaticBean.NAME);
		((EditText) findViewById(R.id.et_phone)).setText(StaticBean.PHONE);
	}

	public void clickSubmit(View v) {
		call("UpdatePersonalInfo", "UserId", StaticBean.USERID, "Name", text(R.id.et_name), "PhoneNumber", text(R.id.et_phone));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		// The cache takes the field values (trimmed by text()) at reply time, not any value from
		// the reply.
		StaticBean.NAME = text(R.id.et_name);
		StaticBean.PHONE = text(R.id.et_phone);
		// Only callers that pass param 1 get SELFCHANGE set.
		if (getIntent().getIntExtra("param", 0) == 1) {
			StaticBean.SELFCHANGE = true;
		}
		ToastUtil.toastShort(this, "保存成功");
		finish();
	}
}
