/*
 * Signs the user up for a community event. The caller passes remaining places and the event id;
 * the typed count is checked against the limit, sent with ActivitySignUp, and on success returned
 * to the caller as the signupNum string.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 社区活动报名：填写报名人数，成功后把人数（字符串 signupNum）返回给活动详情
 */
public class CommunityAcitivitySignUpActivity extends SimpleScreen {
	/**
	 * Places left as given by the caller; 0 or less means no limit.
	 */
	private int remain;
	private int number;

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_signup, "活动报名");
		remain = getIntent().getIntExtra("remianSignupNum", 0);
		((TextView) findViewById(R.id.tv_hint_num)).setText(remain > 0 ? "还可报名" + remain + "人" : "报名人数不限");
	}

	public void clickSubmit(View v) {
		// Anything other than one to six digits becomes 0 and is refused below; the cap keeps
		// parseInt in int range. For example, "12" gives 12, while "" or "abc" gives 0.
		number = text(R.id.et_num).matches("\\d{1,6}") ? Integer.parseInt(text(R.id.et_num)) : 0;
		if (number < 1) {
			ToastUtil.toastShort(this, "请输入报名人数");
		} else if (remain > 0 && number > remain) {
			ToastUtil.toastShort(this, "最多还可报名" + remain + "人");
		} else {
			call("ActivitySignUp", "UserId", StaticBean.USERID, "NewsId", getIntent().getIntExtra("newsId", 0), "Number", number);
		}
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		ToastUtil.toastShort(this, "报名成功");
		// number is kept in a field because the reply arrives after clickSubmit has returned.
		setResult(RESULT_OK, new Intent().putExtra("signupNum", String.valueOf(number)));
		finish();
	}
}
