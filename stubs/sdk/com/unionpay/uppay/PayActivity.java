// Stand-in for the UnionPay plugin's pay screen com.unionpay.uppay.PayActivity: no bank here, so
// it returns extra pay_result = "cancel" unless a test's own call to setNextResult sets another answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String nextResult;

	/** For tests only: the pay_result of the next payment. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = nextResult != null ? nextResult : "cancel";
			nextResult = null;
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
