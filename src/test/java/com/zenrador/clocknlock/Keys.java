package com.zenrador.clocknlock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: keying numbers on a dial and storing the password. */
class Keys {

	/** clicks the keys PREFIX_buttonN found in root, one for each number */
	static void key(View root, String prefix, int... numbers) {
		for (int n : numbers) {
			int id = root.getResources().getIdentifier(prefix + "_button" + n, "id", root.getContext().getPackageName());
			root.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** stores a password as ChangePWDActivity does */
	static void storePassword(String password) {
		Pref.getPref(RuntimeEnvironment.getApplication()).edit()
				.putString("password", password).putString("existflag", "YES").commit();
	}
}
