/*
 * Tests the lock overlay. LockscreenUtils.lockDevice and the broadcast receivers send intents to
 * LockscreenService, and the test replays each one through a single ServiceController, as the
 * system would. The overlay views held by the shadow window manager are then checked. The tests
 * cover unlocking, the Forgot button after wrong tries, text colour per style, when locking is
 * skipped, and how screen, call, alarm and boot events stop or restart the foreground overlay.
 * setUp resets the static alarm flag and stores password 1,2,3,4.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zenrador.clocknlock.utils.LockscreenService;
import com.zenrador.clocknlock.utils.LockscreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockscreenServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LockscreenService> controller;

	@Before
	public void setUp() {
		// isAlarmRinging is static, so an alarm left ringing by another test would change this
		// test's outcome.
		LockscreenService.isAlarmRinging = false;
		Keys.storePassword("1,2,3,4,");
	}

	/** the intent that the app sent to the service next */
	private Intent nextStart() {
		// Idling first lets broadcasts and posted work send their intents; the result is null when
		// nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	/** runs an intent that the app sent, as the system would */
	private LockscreenService run(Intent intent) {
		// Each test gets a new instance, so the controller is built from that test's first intent.
		// Later intents reach the same service, which keeps its overlay and keyguard lock.
		if (controller == null) {
			controller = Robolectric.buildService(LockscreenService.class, intent).create();
		}
		return controller.withIntent(intent).startCommand(0, 1).get();
	}

	private List<View> overlays() {
		// The views added to the window manager are the lock overlays the service shows.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private LockView lockDevice() {
		LockscreenUtils.lockDevice(app);
		LockscreenService service = run(nextStart());
		// 7777 is the notification id the service uses when it goes into the foreground.
		assertEquals(7777, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(1, overlays().size());
		return (LockView) overlays().get(0);
	}

	private void assertSent(String extra) {
		Intent intent = nextStart();
		assertTrue(intent.hasExtra(extra));
		run(intent);
	}

	@Test
	public void rightPasswordUnlocks() {
		LockView lock = lockDevice();
		// Keys on the overlay have ids lock_buttonN.
		Keys.key(lock, "lock", 1, 2, 3, 4);
		LockscreenService service = run(nextStart());

		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(service).isForegroundStopped());
		// mKL is private, so the keyguard lock is read by reflection; after an unlock it must be
		// disabled.
		KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(service, "mKL");
		assertFalse(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void threeWrongTriesShowForgot() {
		LockView lock = lockDevice();
		View forgot = lock.findViewById(R.id.lock_forgotBtn);
		// Eight numbers are two wrong tries of four and keep Forgot hidden. The third wrong try,
		// 1,2,3,5, shows it while the overlay stays and no intent is sent.
		Keys.key(lock, "lock", 4, 3, 2, 1, 1, 1, 1, 1);
		assertEquals(View.GONE, forgot.getVisibility());
		Keys.key(lock, "lock", 1, 2, 3, 5);
		assertEquals(View.VISIBLE, forgot.getVisibility());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, overlays().size());
	}

	@Test
	public void textIsWhiteOnDarkStylesAndBlackOnLightOnes() {
		// Style 3 gives white text and style 1 gives black; locking again rebuilds the overlay
		// with the newly stored style.
		Pref.getPref(app).edit().putInt("no", 3).commit();
		TextView date = (TextView) lockDevice().findViewById(R.id.tv_date);
		assertEquals(Color.WHITE, date.getCurrentTextColor());

		Pref.getPref(app).edit().putInt("no", 1).commit();
		LockscreenUtils.lockDevice(app);
		run(nextStart());
		date = (TextView) overlays().get(0).findViewById(R.id.tv_date);
		assertEquals(Color.BLACK, date.getCurrentTextColor());
	}

	@Test
	public void lockTurnedOffOrNoPasswordDoesNothing() {
		// With lock_enabled false no intent is sent; clearing every preference also removes the
		// password, which again sends nothing.
		Pref.getPref(app).edit().putBoolean("lock_enabled", false).commit();
		LockscreenUtils.lockDevice(app);
		assertNull(shadowOf(app).getNextStartedService());

		Pref.getPref(app).edit().clear().commit();
		LockscreenUtils.lockDevice(app);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void screenCallsAndAlarmsUnlockAndRelock() {
		lockDevice();
		// Each event sends an intent carrying a stop or start extra. assertSent checks the extra
		// and runs the intent, so the overlay is removed or added again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertSent(LockscreenService.EXTRA_STOP_FORGROUND);
		assertTrue(overlays().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertSent(LockscreenService.EXTRA_START_FORGROUND);
		assertEquals(1, overlays().size());

		TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		// The service reacts to call state changes: ringing stops the overlay and idle starts it
		// again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertSent(LockscreenService.EXTRA_STOP_FORGROUND);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertSent(LockscreenService.EXTRA_START_FORGROUND);

		app.sendBroadcast(new Intent(LockscreenService.ALARM_ALERT_ACTION));
		assertSent(LockscreenService.EXTRA_STOP_FORGROUND);
		app.sendBroadcast(new Intent(LockscreenService.ALARM_DISMISS_ACTION));
		assertSent(LockscreenService.EXTRA_START_FORGROUND);
		assertEquals(1, overlays().size());
	}

	@Test
	public void bootLocks() {
		// A boot broadcast with a stored password starts the lock with the start extra and shows
		// one overlay.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertSent(LockscreenService.EXTRA_START_FORGROUND);
		assertEquals(1, overlays().size());
	}
}
