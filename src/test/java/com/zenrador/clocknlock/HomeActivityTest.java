/*
 * Exercises HomeActivity's grid, its settings button and its update check. Keys.serve points HTTP
 * at a local AppServer through proxy properties and runs AsyncTask work inline. tearDown undoes
 * this for the tests that called it.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenrador.clocknlock.server.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppServer server;

	@After
	public void tearDown() {
		// server stays null in tests that never call startHomeAgainst; stopping also clears the
		// proxy properties so later tests do not reach a stopped server.
		if (server != null) Keys.stopServing(server);
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void gridMarksStoredStyleAndOpensTappedOne() {
		// 3 stored under "no" is the lock index the grid reads, so the fourth cell is the one
		// marked.
		Pref.getPref(app).edit().putInt("no", 3).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.grid_clock);

		assertEquals(9, grid.getChildCount());
		for (int i = 0; i < 9; i++) {
			ImageView thumb = (ImageView) grid.getChildAt(i).findViewById(R.id.clock1_thumb);
			ImageView point = (ImageView) grid.getChildAt(i).findViewById(R.id.setting_clock1_point);
			// Relies on number_clock1 to number_clock9 having consecutive resource ids, so
			// number_clock1 + i is the dial shown at position i.
			assertEquals(R.drawable.number_clock1 + i, shadowOf(thumb.getDrawable()).getCreatedFromResId());
			assertEquals(i == 3 ? R.drawable.point_yes : R.drawable.point_no,
					shadowOf(point.getDrawable()).getCreatedFromResId());
		}

		// Goes through the grid's item click listener, so position 6 arrives in onItemClick and is
		// sent as the "no" extra.
		grid.performItemClick(grid.getChildAt(6), 6, grid.getItemIdAtPosition(6));
		Intent open = nextActivity();
		assertEquals(SaveActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(6, open.getIntExtra("no", -1));
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsAskForPasswordOnlyOnceOneIsSet() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());

		Keys.storePassword("1,2,3,4,");
		home.findViewById(R.id.btn_setting).performClick();
		assertEquals(ClockPwd.class.getName(), nextActivity().getComponent().getClassName());
	}

	private void startHomeAgainst(String latestVersion) throws Exception {
		server = Keys.serve(latestVersion);
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Idling the main looper delivers the WebPost result to the listener, which decides on the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerReleaseIsAnnounced() throws Exception {
		startHomeAgainst("0.2.0");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0.2.0"));
	}

	@Test
	public void sameReleaseShowsNothing() throws Exception {
		startHomeAgainst("0.1.1");
		// A served version equal to the app's compares as not newer, so no dialog is created at
		// all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
