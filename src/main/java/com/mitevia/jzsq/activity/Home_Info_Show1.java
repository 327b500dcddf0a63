/*
 * Shows the page at StaticBean.PushUrl in a WebView and returns to the app's main tab screen when
 * that page navigates to a URL containing "backHome", or when the back button or back key is
 * pressed. filldata shows the progress dialog, waits 500 ms on a worker thread and then posts
 * message 1, so getdata configures and loads the WebView on the main thread. After that, the
 * WebViewClient shows and hides the dialog for each page load.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;

/**
 * 公告详情页面
 */
public class Home_Info_Show1 extends BaseActivity {
	private TextView txttitle;
	private ImageButton btnback;
	private WebView infoWebView;
	private String url;
	// 进度条
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.home_info_show1);
		findview();

		filldata();
	}

	private void filldata() {
		startProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(1);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}
	/**
	 * Built as a field initializer, so it already exists when filldata's worker thread posts to
	 * it.
	 */
	private Handler handler = new Handler() {


		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getdata();
				break;

			}
		}
	};
	// 控件
	private void findview() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    go2MainActivity();
			}

		});
		
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("公告详情");
		infoWebView = (WebView) findViewById(R.id.info);

	}

	// 获取数据
	private void getdata() {
		// 允许WebView执行JavaScript脚本
		infoWebView.getSettings().setJavaScriptEnabled(true);

		infoWebView.getSettings().setSupportZoom(true);// 可以缩放

		infoWebView.loadUrl(StaticBean.PushUrl);
		infoWebView.setWebViewClient(new WebViewClient() {
			// Every navigation is handled here, so pages other than backHome are loaded in this
			// same WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//url中含有backHome结束后回到首页
				if (url.contains("backHome")) {
					go2MainActivity();
				} else {
					view.loadUrl(url);
				}
				return true;// 返回true.webView就不会调用系统或者默认的浏览器进行跳转。
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});

	}
	

	/**
	 * 跳转到首页
	 */
	private void go2MainActivity() {
	    Intent intent = new Intent();
        // The saved version flag, defaulting to true, chooses between the common and the standard
        // TabMainActivity.
        if (SharedUtil.getIsCommonVersion(this, true)){
            intent.setClass(this, TabMainActivity.class);
        }else{
            intent.setClass(this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
        }
        // If that main activity is already in the task, CLEAR_TOP removes the activities above it,
        // including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
	
	@Override
	public void onBackPressed() {
	    go2MainActivity();
	    // The default back handling then also finishes this screen after the main screen has been
	    // started.
	    super.onBackPressed();
	}

}
