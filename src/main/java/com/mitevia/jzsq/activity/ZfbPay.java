/*
 * Opens the url extra in a WebView with JavaScript and DOM storage turned on, under a title bar
 * whose back icon closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.sqt.JBactivity.R;

/**
 * 支付宝网页支付：打开 extra "url"；关闭时返回 RESULT_OK，订单列表据此重新加载
 */
public class ZfbPay extends BaseActivity {

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.v_activity_zfb_pay);
		// The result is set before loading, so closing the screen in any way returns RESULT_OK,
		// whatever happened on the page.
		setResult(RESULT_OK);
		((TextView) findViewById(R.id.txtname)).setText("支付宝支付");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.v_wv_pay);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
