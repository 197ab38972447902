/*
 * Shows the clock as a lock screen whose twelve dial positions act as a keypad, and opens
 * SettingActivity when the stored code is entered. init builds the ClockDrawingView with the
 * twelve wraps. onClick turns each press into a number from 1 to 12, records up to four in
 * password and checks them in upDatePassField; btn_del steps back one digit. A Timer started in
 * onResume and stopped in onPause hands a fresh Calendar to the view twice a second through the
 * main-thread Handler.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockPwd extends Activity implements View.OnClickListener {

	private TextView tvPassword, tvHint;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the Timer
	 * thread run where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds digits 1 to 12 in press order. index counts how many are entered and is reset to 0
	 * after four digits that do not match.
	 */
	private int password[] = new int[4];
	private int index = 0;
	private Button btnDelete;
	private String savedPWD;
	private ClockDrawingView clockDrawingView;
	private Timer timer;
	private TimerTask timerTask;
	private ToneGenerator toneG;
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_pwd);
		init();
	}

	private void init() {
		savedPWD = Pref.getPassword(ClockPwd.this);

		//to display clock
		LinearLayout clockDrawLayout = (LinearLayout) findViewById(R.id.save_clockview);
		
		RelativeLayout[] button = {(RelativeLayout) findViewById(R.id.save_button1_wrap),
						(RelativeLayout) findViewById(R.id.save_button2_wrap),
						(RelativeLayout) findViewById(R.id.save_button3_wrap),
						(RelativeLayout) findViewById(R.id.save_button4_wrap),
						(RelativeLayout) findViewById(R.id.save_button5_wrap),
						(RelativeLayout) findViewById(R.id.save_button6_wrap),
						(RelativeLayout) findViewById(R.id.save_button7_wrap),
						(RelativeLayout) findViewById(R.id.save_button8_wrap),
						(RelativeLayout) findViewById(R.id.save_button9_wrap),
						(RelativeLayout) findViewById(R.id.save_button10_wrap),
						(RelativeLayout) findViewById(R.id.save_button11_wrap),
						(RelativeLayout) findViewById(R.id.save_button12_wrap)
						};
		tvPassword = (TextView) findViewById(R.id.tv_password);
		// Runs before the view is built, because the ClockDrawingView constructor loads its
		// bitmaps from the same BitmapManager.
		BitmapManager.getInstance(getBaseContext()).recycleBitmaps();
		// The stored "no" preference, 0 by default, selects the clock design.
		clockDrawingView = new ClockDrawingView(this, Pref.getPref(ClockPwd.this).getInt("no", 0), button);
		clockDrawLayout.addView(clockDrawingView);

		//set KeyPad
		findViewById(R.id.save_button1).setOnClickListener(this);
		findViewById(R.id.save_button2).setOnClickListener(this);
		findViewById(R.id.save_button3).setOnClickListener(this);
		findViewById(R.id.save_button4).setOnClickListener(this);
		findViewById(R.id.save_button5).setOnClickListener(this);
		findViewById(R.id.save_button6).setOnClickListener(this);
		findViewById(R.id.save_button7).setOnClickListener(this);
		findViewById(R.id.save_button8).setOnClickListener(this);
		findViewById(R.id.save_button9).setOnClickListener(this);
		findViewById(R.id.save_button10).setOnClickListener(this);
		findViewById(R.id.save_button11).setOnClickListener(this);
		findViewById(R.id.save_button12).setOnClickListener(this);

		btnDelete = (Button) findViewById(R.id.btn_del);
		btnDelete.setOnClickListener(this);

		tvHint = (TextView) findViewById(R.id.tv_hint);

		//button back to exit
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int level = 0;

		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			// fall through: each case adds one, so button N yields N
			case R.id.save_button12:
				level++;
			case R.id.save_button11:
				level++;
			case R.id.save_button10:
				level++;
			case R.id.save_button9:
				level++;
			case R.id.save_button8:
				level++;
			case R.id.save_button7:
				level++;
			case R.id.save_button6:
				level++;
			case R.id.save_button5:
				level++;
			case R.id.save_button4:
				level++;
			case R.id.save_button3:
				level++;
			case R.id.save_button2:
				level++;
			case R.id.save_button1:
				beepPlay();
				// The last one-step is added, shown and stored only while fewer than four digits
				// are held. index still advances, and upDatePassField still runs, on every digit
				// press.
				if (index < 4) {
					level++;
					display(level);
					password[index] = level;
				}

				index++;
				upDatePassField();
				break;

			case R.id.btn_del:
				try {
					// Deleting only lowers index and redraws one masked star per remaining digit.
					// The old value in password stays until the next press overwrites it.
					if (index > 0) {
						index--;
						String passStr = "";

						for (int i = 0; i < index; i++) {
							passStr += "  *";
						}

						tvPassword.setText(passStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopTimerTasks does nothing when already stopped, so calling it again from onDestroy
		// after onPause has no effect.
		stopTimerTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimerTasks();
		// toneG exists only after the first beep.
		if (toneG != null) toneG.release();
		clockDrawingView = null;
		Runtime.getRuntime().gc();
	}

	/**
	 * A new Timer and task are made on each call, because a cancelled Timer cannot be scheduled
	 * again. The first tick fires immediately, then every 500 ms.
	 */
	public void startTimer() {
		// set a new timer
		timer = new Timer();
		// initialize the TimerTask's job
		initializeTimerTask();
		// schedule the timer, update every half second 
		timer.schedule(timerTask, 0, 500);
	}

	public void stopTimerTasks() {
		// stop the timer, if it's not already null
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the view update is posted to the
				// main thread. Any exception raised there is swallowed.
				handler.post(new Runnable() {
					public void run() {
						try {
							calendar = Calendar.getInstance();
						    clockDrawingView.calendar = calendar;
						    clockDrawingView.invalidate();
						} catch (Exception e) {}
					}
				});
			}
		};
	}

	void upDatePassField() {
		String enterPass = "";

		// Builds the entry as each digit followed by a comma; for example, presses 3 then 12 give
		// "3,12,", which must equal the stored string exactly.
		for (int i = 0; i < index; i++) {
			enterPass = enterPass + password[i] + ",";
		}

		if (savedPWD.equals(enterPass)) {
			Intent mIntent = new Intent(ClockPwd.this,
					SettingActivity.class);
			mIntent.putExtra("no", Pref.getPref(ClockPwd.this).getInt("no", 0));
			startActivity(mIntent);
			Runtime.getRuntime().gc();
			finish();
		} else if (index > 3) {
			index = 0;
			tvPassword.setText("");
		}
	}

	void beepPlay() {//click button "beep"
		try {
			// The tone generator is created once on the alarm stream at volume 30 of 100 and then
			// reused; each press plays a 200 ms tone.
			if (toneG == null) toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 30);
			toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//display press  numbers on passwordfield
	private void display(int num) {
		String string = "" + num;
		string = "  " + string;

		tvPassword.append(string);

		// display hint
		tvHint.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.VISIBLE);

		// After 100 ms the shown digit is masked. The runnable reads index at that moment, after
		// onClick has advanced it, so it draws one star per entered digit, or nothing if the entry
		// was just reset.
		tvPassword.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					String passStr = "";
					for(int i=0;i<index;i++) {
						passStr += "  *";
					}
					tvPassword.setText(passStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
}
