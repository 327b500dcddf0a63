/*
 * Binds or changes the user's twelve-digit client code. The field is prefilled with the cached
 * code, the server is called with the new one, and on success the cache is updated, listeners are
 * told and the caller gets RESULT_OK.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 绑定（更换）客户号
 */
public class BindClientCode extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_bind_client_code, "绑定客户号");
		((EditText) findViewById(R.id.et_code)).setText(StaticBean.ClientCode);
	}

	public void clickSubmit(View v) {
		// text() trims first, so a code with spaces around it still passes, but anything other
		// than exactly twelve digits is refused before any request.
		if (!text(R.id.et_code).matches("\\d{12}")) {
			ToastUtil.toastShort(this, "请输入12位客户号");
			return;
		}
		call("BindClientCode", "UserId", StaticBean.USERID, "ClientCode", text(R.id.et_code));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		// The cached code and key are taken from the server's reply, not from the typed text.
		StaticBean.ClientCode = reply.optString("ClientCode");
		StaticBean.EKey = reply.optString("EKey");
		// Only callers that pass param 1 get BindCcode set.
		if (getIntent().getIntExtra("param", 0) == 1) {
			StaticBean.BindCcode = true;
		}
		// Both the bind and the change broadcasts go out, so receivers of either one react.
		sendBroadcast(new Intent(IConstant.Receiver_Finish_Bind_Client_Code));
		sendBroadcast(new Intent(IConstant.Receiver_Finish_Change_Client_Code));
		ToastUtil.toastShort(this, "绑定成功");
		setResult(RESULT_OK);
		finish();
	}
}
