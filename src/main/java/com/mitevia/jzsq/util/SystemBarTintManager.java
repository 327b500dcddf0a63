/*
 * Colours one activity's status bar. Enabling swaps the translucent flag for the flag that lets
 * the window draw the bar background, which setStatusBarColor needs before it has any effect, so
 * setStatusBarTintEnabled(true) should come before setStatusBarTintResource.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class SystemBarTintManager {
	private final Activity activity;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		Window win = activity.getWindow();
		if (enabled) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else {
			win.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setStatusBarTintResource(int res) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(res));
	}
}
