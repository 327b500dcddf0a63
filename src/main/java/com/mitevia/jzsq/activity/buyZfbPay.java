/*
 * Runs the web payment page, then sets StaticBean.ZfbPay for the mall screens to read.
 */
package com.mitevia.jzsq.activity;

import com.mitevia.jzsq.bean.StaticBean;

/**
 * 商城订单的支付宝网页支付：记下 StaticBean.ZfbPay，商城回来后刷新页面
 */
public class buyZfbPay extends ZfbPay {

	@Override
	protected void setUpViewAndData() {
		super.setUpViewAndData();
		StaticBean.ZfbPay = true;
	}
}
