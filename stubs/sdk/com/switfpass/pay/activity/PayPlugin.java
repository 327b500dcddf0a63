// Stand-in for the SwiftPass (WeChat pay) SDK's com.switfpass.pay.activity.PayPlugin: there is no
// WeChat here, so every payment ends unpaid and is reported with the app's "pay_cancel" broadcast.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		activity.sendBroadcast(new Intent("pay_cancel"));
	}
}
