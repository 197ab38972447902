/*
 * Tests SaveActivity, which is opened with a style index under "no". The stored password has to be
 * keyed on its dial before save applies the style. A successful save stores the index, starts
 * LockscreenService with the start extra and finishes. A wrong password only shows a dialog. The
 * file also checks the back button, where ClockDrawingView places its keys, and that the clock
 * Timer is cancelled on pause.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrador.clocknlock.utils.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SaveActivity open(int no) {
		// Each screen opened here expects password 1,2,3,12.
		Keys.storePassword("1,2,3,12,");
		return Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("no", no))
				.setup().get();
	}

	@Test
	public void rightPasswordAppliesStyleAndTurnsLockOn() {
		SaveActivity save = open(7);
		View root = save.getWindow().getDecorView();
		// the dial places key 12 above key 6 and key 3 right of key 9
		assertTrue(root.findViewById(R.id.save_button12_wrap).getY() < root.findViewById(R.id.save_button6_wrap).getY());
		assertTrue(root.findViewById(R.id.save_button3_wrap).getX() > root.findViewById(R.id.save_button9_wrap).getX());

		Keys.key(root, "save", 1, 2, 3, 12);
		save.findViewById(R.id.save_save_Button).performClick();

		assertEquals(7, Pref.getLockIndex(app));
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals(LockscreenService.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.hasExtra(LockscreenService.EXTRA_START_FORGROUND));
		assertTrue(save.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() {
		SaveActivity save = open(7);
		Keys.key(save.getWindow().getDecorView(), "save", 1, 2, 3, 4);
		save.findViewById(R.id.save_save_Button).performClick();

		assertEquals("Incorrect Password.Please try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With nothing saved getLockIndex gives 5, and the refused save leaves it at 5.
		assertEquals(5, Pref.getLockIndex(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void backReturnsToHome() {
		SaveActivity save = open(2);
		save.findViewById(R.id.btn_back).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void squareDialPlacesItsKeys() {
		RelativeLayout[] wraps = new RelativeLayout[12];
		// Plain layouts the dial positions; index 11 is checked above index 5, as key 12 sits
		// above key 6 on the screen.
		for (int i = 0; i < 12; i++) wraps[i] = new RelativeLayout(app);
		ClockDrawingView dial = new ClockDrawingView(app, 0, wraps);
		// a square view: the scaled dial already fits it at once
		dial.layout(0, 0, 670, 670);
		assertTrue(wraps[11].getY() < wraps[5].getY());
	}

	@Test
	public void clockTimerStopsWhilePaused() {
		Keys.storePassword("1,2,3,12,");
		ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class).setup();
		// timer is a field the test can read from the same package.
		Timer first = controller.get().timer;
		controller.pause().resume();
		// Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
		// pausing cancelled the first one.
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}
}
