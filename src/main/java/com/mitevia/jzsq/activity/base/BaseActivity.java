/*
 * Base of every screen. onCreate either restarts from the edition's main tab screen or runs the
 * subclass's setUpViewAndData, so subclasses build their views there and not in onCreate. It also
 * owns one loading dialog, shown by startProgressDialog and closed by stopProgressDialog and in
 * onDestroy.
 */
package com.mitevia.jzsq.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;

/**
 * 所有界面的基类：进程被回收后重启时回到主界面重新启动；统一的加载对话框
 */
public abstract class BaseActivity extends Activity {

	/** 返回主界面后要显示的页面："home_page" 或 "shopping" */
	public static String backToWhichPage;

	/**
	 * Created lazily and dropped after each dismiss, so a later start builds a new one.
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A status of -1 skips subclass setup entirely: the main tab screen is started with
		// key_home_action 1 and this screen closes.
		if (AppStatusManager.getInstance().getAppStatus() == -1) {
			Class<?> main = SharedUtil.getIsCommonVersion(this, true)
					? com.mitevia.jzsq.framework.common.TabMainActivity.class
					: com.mitevia.jzsq.framework.standard.TabMainActivity.class;
			Intent intent = new Intent(this, main);
			intent.putExtra("key_home_action", 1);
			startActivity(intent);
			finish();
			return;
		}
		setUpViewAndData();
	}

	protected abstract void setUpViewAndData();

	public void startProgressDialog() {
		startProgressDialog(null);
	}

	/**
	 * Calling it again while the dialog is showing only updates the message; nothing is shown
	 * while the activity is finishing.
	 */
	public void startProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null) {
			// A failed dismiss is ignored, and the field is still cleared.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// 窗口已不在时忽略
			}
			mProgressDialog = null;
		}
	}

	/** 本窗口亮度调到最大（扫描开门二维码） */
	public void changeWindowBrightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps it from outliving its window.
		stopProgressDialog();
		super.onDestroy();
	}
}
