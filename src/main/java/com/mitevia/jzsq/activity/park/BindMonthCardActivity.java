/*
 * Binds a month card to the user. clickSubmit checks both inputs and sends BindMonthCard, and
 * onReply sets CommonUtils.isBindSuccess, shows a toast and closes the screen.
 */
package com.mitevia.jzsq.activity.park;

import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.activity.SimpleScreen;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONObject;

/**
 * 绑定月卡：卡号和车牌号；成功后月卡续费界面重新读取默认月卡
 */
public class BindMonthCardActivity extends SimpleScreen {

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_bind_month_card, "绑定月卡");
	}

	public void clickSubmit(View v) {
		// Both card number and plate are required; if either is empty nothing is sent.
		if (TextUtils.isEmpty(text(R.id.et_card)) || TextUtils.isEmpty(text(R.id.et_car))) {
			ToastUtil.toastShort(this, "请输入月卡卡号和车牌号");
			return;
		}
		call("BindMonthCard", "UserId", StaticBean.USERID, "CardNo", text(R.id.et_card), "CarNo", text(R.id.et_car));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		// The flag is set before finish, so it is already true by the time this screen has closed.
		CommonUtils.isBindSuccess = true;
		ToastUtil.toastShort(this, "绑定成功");
		finish();
	}
}
