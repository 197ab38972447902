/*
 * Keeps the lock screen overlay up and takes it down as screen, phone call and alarm events
 * arrive. onCreate registers a screen on/off receiver, a call-state listener and an alarm
 * receiver. Each of these calls LockscreenUtils.lockDevice or unlock, which come back to
 * onStartCommand with a start or stop extra. The start path posts foreground notification 7777 and
 * adds a system overlay view; the stop path disables the keyguard, drops the notification and
 * removes the view. The static isAlarmRinging flag, shared by all three listeners, keeps the lock
 * from reappearing during a call or alarm.
 */
package com.zenrador.clocknlock.utils;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zenrador.clocknlock.LockView;
import com.zenrador.clocknlock.Pref;
import com.zenrador.clocknlock.R;

public class LockscreenService extends Service {

	/**
	 * Set by a ringing or answered call and by a first alarm alert. Cleared when the call goes
	 * idle or a second alert arrives.
	 */
	public static boolean isAlarmRinging;

	/**
	 * Tracks the last screen broadcast; it stays true until a screen-off arrives.
	 */
	public static boolean isScreenLightOn = true;

	public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";

	public static final String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";

	// HTC alarm intent

	public static final String ALARM_HTC_ALERT_ACTION = "com.htc.android.worldclock.ALARM_ALERT";

	// moto alarm intent

	public static final String ALARM_MOTO_ALERT_ACTION = "com.motorola.blur.alarmclock.ALARM_ALERT";

	// Samsung alarm intent

	public static final String ALARM_SAMSUNG_ALERT_ACTION = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";

	// Sony alarm intent

	public static final String ALARM_SONY_ALERT_ACTION = "com.sonyericsson.alarm.ALARM_ALERT";

	public static final String ALARM_ZTE_ALERT_ACTION = "zte.com.cn.alarmclock.ALARM_ALERT";

	public static final String EXTRA_START_FORGROUND = "start_forground";

	public static final String EXTRA_STOP_FORGROUND = "stop_forground";
	
	/**
	 * The inflated lock layout added to the window manager. onStartCommand removes it before
	 * adding a fresh one, so repeated locks don't stack overlays.
	 */
	private View mLockView;
	
	/**
	 * Created in onCreate, so disableKeyguard and enableKeyguard rely on onCreate having run,
	 * which the service lifecycle ensures before any onStartCommand.
	 */
	private KeyguardManager.KeyguardLock mKL;

	// BroadcastReceiver that listens for screen on/off
	BroadcastReceiver intentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// ACTION_SCREEN_ON locks unless a call or alarm holds the flag. Any other action
			// reaching this receiver is screen off, which unlocks when the lock preference is on.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				isScreenLightOn = true;

				// Display Lockscreen if alarm is not ringing, on ringing it
				// will be unlocked
				if (!isAlarmRinging) {
					LockscreenUtils.lockDevice(context);
				}
			} else {
				isScreenLightOn = false;

				if (Pref.isLockEnabled(context)) {
					LockscreenUtils.unlock(context);
				}
			}

		}
	};

	private final IBinder binder = new LocalBinder();
	private StateListener stateListener;

	public class LocalBinder extends Binder {
		public LockscreenService getService() {

			return LockscreenService.this;
		}
	}

	/**
	 * Maps call states onto the shared flag. Ringing sets it and unlocks, and off-hook keeps it
	 * set. Idle relocks only if the flag was set, then clears it.
	 */
	private class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (isAlarmRinging)
					LockscreenUtils.lockDevice(LockscreenService.this);
				isAlarmRinging = false;
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				isAlarmRinging = true;
				LockscreenUtils.unlock(LockscreenService.this);
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				isAlarmRinging = true;
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// Registers screen, call state and alarm receivers
	@Override
	public void onCreate() {
		// Receiver screen On/Off intents
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(intentReceiver, filter);
		super.onCreate();
		if (stateListener == null)
			stateListener = new StateListener();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(stateListener, StateListener.LISTEN_CALL_STATE);
		
		//Register Deskclock Alarm Intents , if the app is running.
		IntentFilter alarmFilter = new IntentFilter();
		alarmFilter.addAction(ALARM_ALERT_ACTION);
		alarmFilter.addAction(ALARM_DISMISS_ACTION);
		alarmFilter.addAction(ALARM_HTC_ALERT_ACTION);
		alarmFilter.addAction(ALARM_MOTO_ALERT_ACTION);
		alarmFilter.addAction(ALARM_SAMSUNG_ALERT_ACTION);
		alarmFilter.addAction(ALARM_SONY_ALERT_ACTION);
		alarmFilter.addAction(ALARM_ZTE_ALERT_ACTION);
		registerReceiver(receiver, alarmFilter);
		
		KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKL = mKeyGuardManager.newKeyguardLock("IN");
	}
    
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each vendor alert action toggles the flag: the first alert unlocks and the next one
			// relocks. For example, two alerts in a row leave the flag false and the lock shown.
			// Dismiss relocks, subject to the lock preference.
			switch (intent.getAction()) {
			case ALARM_ALERT_ACTION:
			case ALARM_SAMSUNG_ALERT_ACTION:
			case ALARM_HTC_ALERT_ACTION:
			case ALARM_MOTO_ALERT_ACTION:
			case ALARM_SONY_ALERT_ACTION:
			case ALARM_ZTE_ALERT_ACTION:
				if (!isAlarmRinging) {
					isAlarmRinging = true;
					LockscreenUtils.unlock(LockscreenService.this);
				} else {
					isAlarmRinging = false;
					LockscreenUtils.lockDevice(context);
				}
				break;
			case ALARM_DISMISS_ACTION:
				LockscreenUtils.lockDevice(context);
				break;
			}
		}
	};


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts this START_STICKY service; it matches
		// neither branch and so changes nothing.
		if(intent != null && intent.hasExtra(EXTRA_START_FORGROUND)){
			try {
				// Drops any overlay left from a previous lock first. removeView throws when
				// mLockView is null or not attached, and that exception is ignored.
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mLockView);
			} catch (Exception e) {}
			
			startForeground();
		}else if(intent != null && intent.hasExtra(EXTRA_STOP_FORGROUND)){
		        
			// Undoes the start path in order: keyguard off, notification gone (cancel targets the
			// same id 7777), then the overlay removed.
			disableKeyguard();
			stopForeground(true);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(7777);
			
			try {
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mLockView);
			} catch (Exception e) {}
		}

		return START_STICKY;
	}
	
	private void startForeground(){
		Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name))
                .setContentText("Running")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(null)
                .setOngoing(true).build();
		// Foreground status with an ongoing notification keeps the service running while the
		// overlay is up.
		startForeground(7777, notification);
		
		// TYPE_SYSTEM_ERROR draws the overlay as a system-level window above apps.
		// FLAG_NOT_FOCUSABLE leaves key input to the windows below it.
		LayoutParams params = new LayoutParams(
				LayoutParams.TYPE_SYSTEM_ERROR, 
				LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT
				);
				
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		
		final LockView parent = new LockView(this);
		// With attachToRoot true, inflate attaches the layout to the LockView and returns that
		// LockView, so mLockView and parent are the same view.
		mLockView = LayoutInflater.from(this).inflate(R.layout.activity_lockscreen, parent, true);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mLockView, params);
		
		// init runs after addView, once the view is in the window.
		parent.init();

		
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_NONE);
		try {
			unregisterReceiver(intentReceiver);
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			// The null check covers an onDestroy that runs when no lock was ever shown; removal
			// errors are ignored.
			if(mLockView != null) wm.removeView(mLockView);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	public void disableKeyguard(){
		mKL.disableKeyguard();
	}
	
	@SuppressWarnings("deprecation")
	public void enableKeyguard(){
		mKL.reenableKeyguard();
	}
	

}
