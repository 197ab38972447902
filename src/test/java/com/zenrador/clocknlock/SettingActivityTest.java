/*
 * Tests SettingActivity with a local AppServer answering "0.1.1" through Keys.serve. Saving needs
 * a non-empty email. The lock row switches the lock flag shown by its text and checkbox. A save
 * stores the email and lock flag, shows a toast, finishes, and posts an install record to the
 * server. The profile counts as complete only when that post arrived.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrador.clocknlock.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = Pref.getPref(app);
	private AppServer server;
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		// The server is started before the activity is built, so any request made while the screen
		// starts also goes to it.
		server = Keys.serve("0.1.1");
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Keys.stopServing(server);
	}

	private TextView text(int id) {
		return (TextView) setting.findViewById(id);
	}

	private void save(String email) {
		((EditText) setting.findViewById(R.id.setting_Email_EditText)).setText(email);
		setting.findViewById(R.id.btn_save).performClick();
		// Idling delivers the result of the background request made by the save.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyEmailIsRefused() {
		save("");
		assertEquals(app.getString(R.string.error_email), text(R.id.tv_error).getText().toString());
		assertFalse(prefs.contains("email"));

		// With the empty email refused, back leaves the screen open.
		setting.findViewById(R.id.btn_back).performClick();
		assertFalse(setting.isFinishing());
	}

	@Test
	public void lockRowToggles() {
		// Locking starts switched on, so the row offers to disable it.
		assertEquals(app.getString(R.string.disable_lock), text(R.id.tv_lock).getText().toString());
		setting.findViewById(R.id.ll_lock).performClick();
		assertEquals(app.getString(R.string.enable_lock), text(R.id.tv_lock).getText().toString());
		assertFalse(((CheckBox) setting.findViewById(R.id.cb_lock)).isChecked());
		setting.findViewById(R.id.ll_lock).performClick();
		assertEquals(app.getString(R.string.disable_lock), text(R.id.tv_lock).getText().toString());
	}

	@Test
	public void saveStoresProfileAndRegistersInstall() {
		// The row is clicked once before saving, so lock_enabled false is what gets stored.
		setting.findViewById(R.id.ll_lock).performClick();
		save("owner@mail.example");

		assertEquals("owner@mail.example", Pref.getEmail(app));
		assertFalse(prefs.getBoolean("lock_enabled", true));
		assertEquals("Profile Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());

		// installs holds one map of posted fields per request the server received; both version
		// fields carry the app's version.
		assertEquals(1, server.installs.size());
		Map<String, String> install = server.installs.get(0);
		assertEquals("owner@mail.example", install.get("userLoginId"));
		assertEquals("0.1.1", install.get("appVersion"));
		assertEquals("0.1.1", install.get("_versionNo"));
		assertTrue(Pref.isProfileComplete(app));
	}

	@Test
	public void profileStaysIncompleteWhenNoServerAnswers() {
		// With the server stopped the install post fails: the email is still stored, but the
		// profile stays incomplete.
		server.stop();
		save("owner@mail.example");
		assertEquals("owner@mail.example", Pref.getEmail(app));
		assertFalse(Pref.isProfileComplete(app));
	}
}
