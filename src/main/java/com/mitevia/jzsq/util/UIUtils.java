/*
 * Gives any class the application Context that BaseApplication.getInstance returns.
 */
package com.mitevia.jzsq.util;

import android.content.Context;

import com.mitevia.jzsq.BaseApplication;

public class UIUtils {

	/** 应用的 Context */
	public static Context getContext() {
		return BaseApplication.getInstance();
	}
}
