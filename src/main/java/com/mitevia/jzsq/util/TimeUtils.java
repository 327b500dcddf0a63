/*
 * Formats the current time with the pattern shown, using a new formatter on each call.
 */
package com.mitevia.jzsq.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getTimeNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
