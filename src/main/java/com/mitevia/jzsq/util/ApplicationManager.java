/*
 * pushActivity appends each opened activity as a weak reference, so the static list does not keep
 * a closed screen from being garbage-collected.
 */
package com.mitevia.jzsq.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 已打开的界面
 */
public class ApplicationManager {
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static void pushActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
