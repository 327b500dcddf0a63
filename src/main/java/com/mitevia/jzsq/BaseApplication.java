/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it.
 */
package com.mitevia.jzsq;

import android.app.Application;

public class BaseApplication extends Application {
	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}
}
