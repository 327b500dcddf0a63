// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: there is no Alipay here, so every
// payment ends unpaid (6001, cancelled) unless a test's own call to setNextResult sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};result={};memo={操作已经取消。}";
	private static String nextResult;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: the answer of the next pay() call. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/**
	 * Returns at once, unlike Alipay's blocking pay.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return result;
		}
	}
}
