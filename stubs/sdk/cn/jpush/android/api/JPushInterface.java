// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push server here;
// it only hands out a registration id, made once and kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";
	private static final String KEY_ID = "registration_id";

	public static void init(Context context) {
		getRegistrationID(context);
	}

	/**
	 * The id here is never empty. JPush's own id may be empty before registration completes.
	 */
	public static String getRegistrationID(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = pre.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			pre.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
