/*
 * Static helpers over the app's private "Privacy" SharedPreferences file; they hold the key names
 * and the defaults used when a value is absent.
 */
package com.zenrador.clocknlock;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	static final String KEY_ANSWER = "answer";
	static final String KEY_EXISTING_FLAG = "existflag";
	static final String KEY_PASSWORD = "password";
	static final String KEY_LOCK_ENABLED = "lock_enabled";
	static final String KEY_NUMBER = "no";
	static final String KEY_IS_PROFILE_UPDATED = "is_profile_udpated";
	static final String KEY_EMAIL = "email";
	static final String KEY_QUESTION = "question";
	
	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences("Privacy",Context.MODE_PRIVATE);
	}
	
	public static boolean isPasswordUnset(Context context) {
		return getPref(context).getString(KEY_EXISTING_FLAG, "NO").equals("NO");
	}
	
	public static String getPassword(Context context) {
		return getPref(context).getString(KEY_PASSWORD, null);
	}
	
	public static boolean isLockEnabled(Context context) {
		SharedPreferences sp = getPref(context);
		// The lock counts as enabled only when a password is stored, even though the flag itself
		// defaults to true.
		return (sp.getBoolean(KEY_LOCK_ENABLED, true) && sp.getString(KEY_PASSWORD, null) != null);
	}
	
	public static int getLockIndex(Context context) {
		// The default 5 is the style used until SaveActivity writes one under this same "no" key.
		return getPref(context).getInt(KEY_NUMBER, 5);
	}
	
	public static boolean isProfileComplete(Context context) {
		return getPref(context).getBoolean(KEY_IS_PROFILE_UPDATED, false);
	}

	public static String getEmail(Context context) {
		return getPref(context).getString(KEY_EMAIL, null);
	}
}
