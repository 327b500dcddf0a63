/*
 * Pays a parking fee in two steps. clickQuery sends GetParkFee for a plate or a temporary card.
 * onReply keeps the reply as fee, shows it and asks PayUtil for the lot's payment items.
 * clickSubmit then builds the WeChat order from fee. The fee field is the state shared between the
 * steps; it is cleared on each new query, so submitting needs a query reply first.
 */
package com.mitevia.jzsq.activity.park;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.SimpleScreen;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交停车费：按车牌号或临时卡查出应缴金额，取停车场支持的支付方式，用微信支付缴费
 */
public class PayParkFeeActivity extends SimpleScreen {
	private PayUtil payUtil;
	private JSONObject fee;

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_pay_park_fee, "交停车费");
		payUtil = new PayUtil(this, null);
	}

	public void clickQuery(View v) {
		if (TextUtils.isEmpty(text(R.id.et_car))) {
			ToastUtil.toastShort(this, "请输入车牌号或临时卡号");
			return;
		}
		// Clearing the old result first means a submit made while the new query is pending is
		// refused, rather than paying for the previous car.
		fee = null;
		((TextView) findViewById(R.id.tv_info)).setText("");
		int payType = ((RadioButton) findViewById(R.id.rb_card)).isChecked() ? IConstant.PayType_TemporaryCard : IConstant.PayType_CarNum;
		call("GetParkFee", "UserId", StaticBean.USERID, "PayType", payType, "CarNo", text(R.id.et_car));
	}

	@Override
	protected void onReply(String method, JSONObject reply) {
		fee = reply;
		((TextView) findViewById(R.id.tv_info)).setText("车牌号：" + reply.optString("CarNo") + "\n入场时间："
				+ reply.optString("InTime") + "\n应缴金额：" + reply.optString("Amount") + "元");
		payUtil.getParkAppPaymentItems(reply.optInt("MCardID"), reply.optInt("CurInID"));
	}

	public void clickSubmit(View v) {
		// The checks run in order: a fee reply must exist, a pay type of 0 is taken as the payment
		// items not having been obtained, and only WeChat is accepted.
		if (fee == null) {
			ToastUtil.toastShort(this, "请先查询停车费");
		} else if (payUtil.getPayType() == 0) {
			ToastUtil.toastShort(this, "支付方式获取失败！");
		} else if (payUtil.getPayType() != PayUtil.PAY_WX) {
			ToastUtil.toastShort(this, "停车费请选择微信支付");
		} else {
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", StaticBean.USERID);
				param.put("MCardID", fee.optInt("MCardID"));
				param.put("CurInID", fee.optInt("CurInID"));
				param.put("CarNo", fee.optString("CarNo"));
				// A missing or non-numeric Amount is sent as 0.
				param.put("Total", fee.optDouble("Amount", 0));
				param.put("PayMethod", 1);
				param.put("HandlingCharge", 0.0);
				param.put("Subject", "停车缴费");
				param.put("Body", "您正在通过" + appName(this) + "缴纳停车费");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			payUtil.payParkFeeByWftWxAppPay(param.toString());
		}
	}
}
