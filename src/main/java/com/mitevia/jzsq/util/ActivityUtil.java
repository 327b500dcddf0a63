/*
 * Null-safe check that an activity is neither finishing nor destroyed, for use before touching its
 * UI.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;

public class ActivityUtil {

	/** 界面还没有关闭 */
	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
