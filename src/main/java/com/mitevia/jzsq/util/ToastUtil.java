/*
 * Shows a text toast for the given context, with short or long duration depending on which method
 * is called.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	
}
