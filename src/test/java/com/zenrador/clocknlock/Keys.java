package com.zenrador.clocknlock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zenrador.clocknlock.server.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

/** What the tests share: keying numbers on a dial, storing the password and serving the app's server. */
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

	/** starts the server stand-in and points the app at it; WebPost then answers on the next idle */
	static AppServer serve(String latestVersion) throws IOException {
		AppServer server = new AppServer(0, latestVersion);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	static void stopServing(AppServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}
}
