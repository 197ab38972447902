/*
 * Runs the forgot-password mail path against an in-process GreenMail SMTP server, which Config's
 * host and port are pointed at before each test. The first test builds the lock overlay through
 * LockscreenService and keys wrong tries until Forgot appears. SendMailActivity's button then
 * mails the stored password to the saved email. The second test stops the server first and checks
 * the failure dialog.
 */
package com.zenrador.clocknlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zenrador.clocknlock.utils.Config;
import com.zenrador.clocknlock.utils.LockscreenService;
import com.zenrador.clocknlock.utils.LockscreenUtils;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SendMailActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A dynamic port avoids clashing with anything else already bound on the fixed test port.
	 */
	private final GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@Before
	public void setUp() {
		mailServer.start();
		// the sender account that SendMailActivity logs in as
		mailServer.setUser("lock.sender@mail.example", "YOUR_MAIL_PASSWORD");
		// Mail reads these static fields on each send, so the mail goes to the local server.
		Config.SMTP_HOST = "localhost";
		Config.SMTP_PORT = mailServer.getSmtp().getPort();
	}

	@After
	public void tearDown() {
		mailServer.stop();
	}

	@Test
	public void forgotPasswordIsMailedToSavedEmail() throws Exception {
		Keys.storePassword("1,2,3,4,");
		Pref.getPref(app).edit().putString("email", "owner@mail.example").commit();
		LockscreenUtils.lockDevice(app);
		Robolectric.buildService(LockscreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		View lock = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);

		// Twelve numbers are three wrong tries of four, the point where Forgot becomes visible.
		Keys.key(lock, "lock", 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
		lock.findViewById(R.id.lock_forgotBtn).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SendMailActivity.class.getName(), open.getComponent().getClassName());

		SendMailActivity send = Robolectric.buildActivity(SendMailActivity.class, open).setup().get();
		// Setting the inline executor before the click runs the send's background work right away;
		// idling then delivers its result on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		send.findViewById(R.id.send_forgotBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MimeMessage[] mails = mailServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("owner@mail.example", mails[0].getAllRecipients()[0].toString());
		// The stored form "1,2,3,4," is sent in the mail as 1-2-3-4.
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("is 1-2-3-4"));
		assertEquals("Password sent on registered Email Id",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Finishing happens after a delay, so two seconds of looper time are idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(send.isFinishing());
	}

	@Test
	public void failedSendIsToldAndCanBeClosed() {
		Keys.storePassword("1,2,3,4,");
		// With the server stopped before the click, the SMTP connection fails and the failure path
		// runs.
		mailServer.stop();
		SendMailActivity send = Robolectric.buildActivity(SendMailActivity.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		send.findViewById(R.id.send_forgotBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Password could not be sent. Please try again.", shadowOf(dialog).getMessage().toString());
		// Back closes the failure dialog, so the user is never stuck behind it.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}
}
