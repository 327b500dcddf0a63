/*
 * The constructor builds and shows the sheet at once, so callers only create it. Each tap closes
 * the sheet and reports the choice as an empty message on the handler passed in.
 */
package com.mitevia.jzsq.activity.paymentbill;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sqt.JBactivity.R;

/**
 * 支付方式选择（自底部弹出，只列 payWay 中有的方式）：支付宝发 1，微信发 2，银联发 3
 */
public class PayWayPopupWindow extends PopupWindow implements View.OnClickListener {
	private Handler handler;

	public PayWayPopupWindow(Handler handler, Activity activity, LinearLayout parent, String payWay) {
		super(View.inflate(activity, R.layout.v_popup_pay_way, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.handler = handler;
		View view = getContentView();
		// Matching is by substring, so a payWay such as "AliWapPay,UnionPhonePay" shows the Alipay
		// and UnionPay rows and hides the WeChat row.
		show(view, R.id.v_tv_pay_ali, payWay.contains("AliQuickPay") || payWay.contains("AliWapPay"));
		show(view, R.id.v_tv_pay_wx, payWay.contains("SwiftpassWxAppPay"));
		show(view, R.id.v_tv_pay_union, payWay.contains("UnionPhonePay"));
		view.findViewById(R.id.v_tv_pay_cancel).setOnClickListener(this);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void show(View view, int id, boolean offered) {
		View row = view.findViewById(id);
		row.setVisibility(offered ? View.VISIBLE : View.GONE);
		// Hidden rows keep their listener, but GONE views cannot be tapped.
		row.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cancel row matches none of the ids below, so tapping it only dismisses the sheet.
		dismiss();
		int id = v.getId();
		if (id == R.id.v_tv_pay_ali) {
			handler.sendEmptyMessage(1);
		} else if (id == R.id.v_tv_pay_wx) {
			handler.sendEmptyMessage(2);
		} else if (id == R.id.v_tv_pay_union) {
			handler.sendEmptyMessage(3);
		}
	}
}
