/*
 * Drives the password change screen in Robolectric. It reaches ChangePWDActivity through
 * SettingActivity's button, clicks dial keys by view id through Keys.key, and checks what Pref
 * stores, which dialog appears and whether the screen finishes. A stored password is each number
 * followed by a comma, so keys 12, 1, 6, 9 become "12,1,6,9,". A shadow of ToneGenerator counts
 * generators that were created and not released, to show the key tones are freed with the screen.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChangePWDActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** opens ChangePWDActivity from settings' "Set Password", keys the two fields and saves */
	private ChangePWDActivity setPassword(int[] newPassword, int[] confirm) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_change_password).performClick();
		// The intent SettingActivity started is passed to buildActivity, so the screen opens as it
		// would in the app.
		ChangePWDActivity change = Robolectric
				.buildActivity(ChangePWDActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		View root = change.getWindow().getDecorView();
		Keys.key(root, "change", newPassword);
		// Keys clicked after this row go into the confirm field instead of the new password field.
		change.findViewById(R.id.rl_confirm_password).performClick();
		Keys.key(root, "change", confirm);
		change.findViewById(R.id.change_save_Button).performClick();
		return change;
	}

	private String dialogMessage() {
		// Reads the latest alert dialog; this throws NullPointerException when no dialog has been
		// shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newPasswordIsStoredWhenConfirmed() {
		ChangePWDActivity change = setPassword(new int[] { 12, 1, 6, 9 }, new int[] { 12, 1, 6, 9 });

		assertEquals("12,1,6,9,", Pref.getPassword(app));
		assertTrue(Pref.isLockEnabled(app));
		assertEquals("Password Changed Successful", dialogMessage());
		// The dismissal and finish run through the main looper, so it is idled before isFinishing
		// is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(change.isFinishing());
	}

	@Test
	public void shortOrMismatchedPasswordIsRefused() {
		setPassword(new int[] { 1, 2, 3 }, new int[] { 1, 2, 3 });
		assertEquals("Password must be of 4 digits", dialogMessage());
		// A refused save leaves the preference unset, so getPassword gives null.
		assertNull(Pref.getPassword(app));

		setPassword(new int[] { 1, 2, 3, 4 }, new int[] { 1, 2, 3, 5 });
		assertTrue(dialogMessage().startsWith("Please enter the correct password."));
		assertNull(Pref.getPassword(app));
	}

	@Test
	public void confirmKeyedInFewerPressesStoresWholeNewPassword() {
		// The confirm field gets 12, 3, 4 in three presses, yet the save is accepted and stores
		// the new field's four presses.
		setPassword(new int[] { 1, 2, 3, 4 }, new int[] { 12, 3, 4 });
		assertEquals("1,2,3,4,", Pref.getPassword(app));
	}

	/** keeps the tone generators that were made and not released */
	@Implements(ToneGenerator.class)
	public static class ShadowOpenTones {
		/**
		 * Static, so entries outlive a test; keyTonesAreReleasedWithTheScreen clears the set
		 * before it starts.
		 */
		static final Set<ToneGenerator> open = new HashSet<>();
		@RealObject private ToneGenerator tone;

		@Implementation
		protected void native_setup(int streamType, int volume, String opPackageName) {
			// Stands in for the native setup, so each ToneGenerator built registers itself here.
			open.add(tone);
		}

		@Implementation
		protected void release() {
			open.remove(tone);
		}
	}

	@Test
	@Config(shadows = ShadowOpenTones.class)
	public void keyTonesAreReleasedWithTheScreen() {
		ShadowOpenTones.open.clear();
		ActivityController<ChangePWDActivity> controller = Robolectric.buildActivity(ChangePWDActivity.class).setup();
		Keys.key(controller.get().getWindow().getDecorView(), "change", 1, 2, 3, 4);
		// Four key presses leave exactly one open generator, so the screen reuses one generator
		// for all keys.
		assertEquals(1, ShadowOpenTones.open.size());
		// Taking the screen through pause, stop and destroy must release that generator and empty
		// the set.
		controller.pause().stop().destroy();
		assertTrue(ShadowOpenTones.open.isEmpty());
	}
}
