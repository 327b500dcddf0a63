/*
 * Sends messages to Android's log under one tag. String.valueOf turns a null message into "null"
 * rather than passing null on.
 */
package com.mitevia.jzsq.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
	private static final String TAG = "jzsq";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, String.valueOf(msg), tr);
	}
}
