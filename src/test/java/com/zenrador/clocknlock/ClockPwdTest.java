/*
 * With password 10,2,3,4 stored, the settings button on the home screen leads to ClockPwd.
 * ClockPwd opens SettingActivity only when the keyed numbers match the password. After a wrong
 * entry it clears its field and stays open.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockPwdTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsOpenOnlyBehindThePassword() {
		Keys.storePassword("10,2,3,4,");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_setting).performClick();
		ClockPwd pwd = Robolectric.buildActivity(ClockPwd.class, shadowOf(app).getNextStartedActivity()).setup().get();
		View root = pwd.getWindow().getDecorView();

		// 1,2,3,4 does not match "10,2,3,4,", so nothing starts, the screen stays and the shown
		// field is emptied.
		Keys.key(root, "save", 1, 2, 3, 4);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(pwd.isFinishing());
		assertEquals("", ((TextView) pwd.findViewById(R.id.tv_password)).getText().toString());

		// Delete takes back the last number
		Keys.key(root, "save", 10, 7);
		pwd.findViewById(R.id.btn_del).performClick();
		// After 10 and 7 and one delete only 10 remains, so 10,2,3,4 matches and settings open
		// without a save button being pressed.
		Keys.key(root, "save", 2, 3, 4);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pwd.isFinishing());
	}
}
