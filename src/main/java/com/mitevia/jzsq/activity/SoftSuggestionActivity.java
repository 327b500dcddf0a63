/*
 * Sends the user's feedback text with SubmitSuggestion and closes after a thank-you toast.
 */
package com.mitevia.jzsq.activity;

import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SoftSuggestionActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_suggestion, "意见反馈");
	}

	public void clickSubmit(View v) {
		// Blank or spaces-only input is refused before any request.
		if (TextUtils.isEmpty(text(R.id.et_content))) {
			ToastUtil.toastShort(this, "请输入您的意见或建议");
			return;
		}
		call("SubmitSuggestion", "UserId", StaticBean.USERID, "Content", text(R.id.et_content));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		ToastUtil.toastShort(this, "提交成功，感谢您的反馈");
		finish();
	}
}
