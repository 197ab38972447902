/*
 * Lock-screen view that unlocks only when the user taps the saved sequence of clock-face number
 * buttons. init() loads the stored password string and style index from the "Privacy" preferences,
 * picks the background, builds a ClockDrawingView around twelve numbered buttons and wires every
 * button to onClick. Each tap stores its number (1 to 12) in a four-slot buffer, and
 * upDatePassField rebuilds a comma-terminated string to compare with the stored one. While the
 * view is attached, a Timer ticks every 500 ms and posts a clock redraw through the handler;
 * detaching stops the timer and releases the tone generator.
 */
package com.zenrador.clocknlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrador.clocknlock.utils.LockscreenUtils;
import com.zenrador.clocknlock.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LockView extends LinearLayout implements View.OnClickListener {

	private ClockDrawingView 	clockDrawingView;
	private Calendar 			calendar;
	private Timer 				timer;
	private TimerTask 			timerTask;
	/**
	 * Created on the thread that builds the view, so redraws and masking runnables posted to it
	 * run there and not on the Timer thread.
	 */
	final Handler 				handler = new Handler();
	private TextView 			tvPassword, tvHint;
	private Button 				btnDelete,forgotBtn;
	private String 				savedPWD;
	/**
	 * no is the clock style index; cnt counts failed four-entry attempts and goes back to 0 at
	 * three.
	 */
	private int 				no = 0,cnt;
	/**
	 * Button numbers of the current attempt; only slots below index count, because delete moves
	 * index back without clearing the slot.
	 */
	private int[] 				password;
	private int[] 				confirm;
	private int 				index;
	private boolean 			btnFlag;
	private ImageView			iv_background;
	private ToneGenerator		tg;

	public LockView(Context context) {
		super(context);
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Ticks start on attach and the first fires at once, so init() must already have run,
		// since each tick uses clockDrawingView.
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimerTasks();
		if (tg != null) {
			tg.release();
			tg = null;
		}
	}

	public void init() {
		password = new int[4];
		confirm = new int[4];
		index = 0;
		btnFlag = false;

		SharedPreferences sharedPref = Pref.getPref(getContext());
		// The fallback "fail" has no comma, so it can never equal a string built by
		// upDatePassField, which is either empty or ends in a comma; with no stored password,
		// nothing unlocks.
		savedPWD = sharedPref.getString(Pref.KEY_PASSWORD, "fail");
		no = Pref.getLockIndex(getContext());
		cnt=0;
		
		Bitmap bmp = null;
		BitmapManager manager = BitmapManager.getInstance(getContext());
		
		// Indices 0 to 8 map to the nine backgrounds; any other value leaves bmp null and clears
		// the image. Pref returns 5 when nothing is stored, which gives clockbg6.
		if (no == 0) {
			bmp = manager.getBitmap(R.drawable.clockbg1);
		} else if (no == 1) {
			bmp = manager.getBitmap(R.drawable.clockbg2);
		} else if (no == 2) {
			bmp = manager.getBitmap(R.drawable.clockbg3);
		} else if (no == 3) {
			bmp = manager.getBitmap(R.drawable.clockbg4);
		} else if (no == 4) {
			bmp = manager.getBitmap(R.drawable.clockbg5);
		} else if (no == 5) {
			bmp = manager.getBitmap(R.drawable.clockbg6);
		} else if (no == 6) {
			bmp = manager.getBitmap(R.drawable.clockbg7);
		} else if (no == 7) {
			bmp = manager.getBitmap(R.drawable.clockbg8);
		} else if (no == 8) {
			bmp = manager.getBitmap(R.drawable.clockbg9);
		}
		
		iv_background = (ImageView)findViewById(R.id.lock_background);
		iv_background.setImageBitmap(bmp);

		// Full weekday, day and month name, formatted once here, so the date is not refreshed by
		// the timer.
		SimpleDateFormat format = new SimpleDateFormat("EEEE,dd MMMM");
		TextView tvDate = (TextView)findViewById(R.id.tv_date);
		tvDate.setText(format.format(new Date()));

		LinearLayout clockDrawLayout = (LinearLayout)findViewById(R.id.lock_clockview);
		// Wrappers are passed in order, so layout[k] surrounds the button that enters k + 1.
		RelativeLayout[] layout = new RelativeLayout[12];
		layout[0] = (RelativeLayout)findViewById(R.id.lock_button1_wrap);
		layout[1] = (RelativeLayout)findViewById(R.id.lock_button2_wrap);
		layout[2] = (RelativeLayout)findViewById(R.id.lock_button3_wrap);
		layout[3] = (RelativeLayout)findViewById(R.id.lock_button4_wrap);
		layout[4] = (RelativeLayout)findViewById(R.id.lock_button5_wrap);
		layout[5] = (RelativeLayout)findViewById(R.id.lock_button6_wrap);
		layout[6] = (RelativeLayout)findViewById(R.id.lock_button7_wrap);
		layout[7] = (RelativeLayout)findViewById(R.id.lock_button8_wrap);
		layout[8] = (RelativeLayout)findViewById(R.id.lock_button9_wrap);
		layout[9] = (RelativeLayout)findViewById(R.id.lock_button10_wrap);
		layout[10] = (RelativeLayout)findViewById(R.id.lock_button11_wrap);
		layout[11] = (RelativeLayout)findViewById(R.id.lock_button12_wrap);

		clockDrawingView = new ClockDrawingView(getContext(), no, layout);
		calendar = Calendar.getInstance();
		clockDrawingView.calendar = calendar;
		clockDrawLayout.addView(clockDrawingView);

		Button button1 = (Button)findViewById(R.id.lock_button1);
		button1.setOnClickListener(this);

		Button button2 = (Button)findViewById(R.id.lock_button2);
		button2.setOnClickListener(this);

		Button button3 = (Button)findViewById(R.id.lock_button3);
		button3.setOnClickListener(this);

		Button button4 = (Button)findViewById(R.id.lock_button4);
		button4.setOnClickListener(this);

		Button button5 = (Button)findViewById(R.id.lock_button5);
		button5.setOnClickListener(this);

		Button button6 = (Button)findViewById(R.id.lock_button6);
		button6.setOnClickListener(this);

		Button button7 = (Button)findViewById(R.id.lock_button7);
		button7.setOnClickListener(this);

		Button button8 = (Button)findViewById(R.id.lock_button8);
		button8.setOnClickListener(this);

		Button button9 = (Button)findViewById(R.id.lock_button9);
		button9.setOnClickListener(this);

		Button button10 = (Button)findViewById(R.id.lock_button10);
		button10.setOnClickListener(this);

		Button button11 = (Button)findViewById(R.id.lock_button11);
		button11.setOnClickListener(this);

		Button button12 = (Button)findViewById(R.id.lock_button12);
		button12.setOnClickListener(this);

		btnDelete = (Button)findViewById(R.id.btn_del);
		btnDelete.setOnClickListener(this);

		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvPassword = (TextView) findViewById(R.id.tv_password);

		forgotBtn = (Button)findViewById(R.id.lock_forgotBtn);
		forgotBtn.setOnClickListener(this);
		forgotBtn.setVisibility(View.GONE);
		
		Util.updateColor(getContext(), btnDelete,tvPassword, tvHint, tvDate, forgotBtn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_button1:
			beepPlay();
			// This guard keeps writes inside the four slots. For example, taps 3, 7, 12, 1 fill
			// password with {3,7,12,1} and bring index to 4.
			if (index < 4) {
				display(1);
				password[index] = 1;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button2:
			beepPlay();
			if (index < 4) {
				display(2);
				password[index] = 2;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button3:
			beepPlay();
			if (index < 4) {
				display(3);
				password[index] = 3;
			}			
			index++;
			upDatePassField();

			break;
		case R.id.lock_button4:
			beepPlay();
			if (index < 4) {
				display(4);
				password[index] = 4;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button5:
			beepPlay();
			if (index < 4) {
				display(5);
				password[index] = 5;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button6:
			beepPlay();
			if (index < 4) {
				display(6);
				password[index] = 6;
			}

			index++;
			upDatePassField();

			break;
		case R.id.lock_button7:
			beepPlay();
			if (index < 4) {
				display(7);
				password[index] = 7;
			}
			index++;
			upDatePassField();

			break;
		case R.id.lock_button8:
			beepPlay();
			if (index < 4) {
				display(8);
				password[index] = 8;
			}
			index++;
			upDatePassField();

			break;
		case R.id.lock_button9:
			beepPlay();
			if (index < 4) {
				display(9);
				password[index] = 9;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button10:
			beepPlay();
			if (index < 4) {
				display(10);
				password[index] = 10;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button11:
			beepPlay();
			if (index < 4) {
				display(11);
				password[index] = 11;
			}	
			index++;
			upDatePassField();

			break;
		case R.id.lock_button12:
			beepPlay();
			if (index < 4) {
				display(12);
				password[index] = 12;
			}
			index++;		
			upDatePassField();

			break;
		case R.id.btn_del:
			try {
				// Delete steps back one entry and redraws one asterisk per remaining entry; no
				// match check runs here.
				if (index > 0) {
					index--;
					
					String newPwd = "";
					for (int i = 0; i < index; i++) {
						newPwd = newPwd + "  *";
					}
					tvPassword.setText(newPwd);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.lock_forgotBtn:
			// The device is unlocked before the recovery screen opens. NEW_TASK is needed because
			// a view's context need not be an Activity.
			LockscreenUtils.unlock(getContext());
			Intent mIntent = new Intent(getContext(), SendMailActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs after every tap, so a stored password shorter than four entries unlocks as soon as
	 * those entries are typed. Example: stored "3,7,12,1," and taps 3, 7, 12, 1 build "3,7,12,1,"
	 * and unlock. A fourth non-matching entry instead resets index to 0, clears the field and
	 * increments cnt; on the third failure cnt returns to 0 and the forgot button appears.
	 */
	void upDatePassField() {
		String showstr = "";
		for (int i = 0; i < index; i++) {
			showstr = showstr + password[i] + ",";
		}
		
		if(savedPWD.equals(showstr)){
			LockscreenUtils.unlock(getContext());		
		}else if(index > 3){
			index = 0;
			cnt++;
			if(cnt == 3){
				cnt=0;
				forgotBtn.setVisibility(View.VISIBLE);
			}
			tvPassword.setText("");
		}
	}

	/**
	 * Created once on the alarm stream at volume 30 and then reused; a failure to create or play
	 * it is only logged, so input continues without sound.
	 */
	void beepPlay() {
		try {
			if (tg == null) tg = new ToneGenerator(AudioManager.STREAM_ALARM, 30);
			tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new Timer and TimerTask are built on each start, because a cancelled Timer cannot schedule
	 * again and a TimerTask can be scheduled only once.
	 */
	public void startTimer() {
		// set a new Timer
		timer = new Timer();
		// initialize the TimerTask's job
		initializeTimerTask();
		// schedule the timer, to wake up every half second
		timer.schedule(timerTask, 0, 500);
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						calendar = Calendar.getInstance();
						clockDrawingView.calendar = calendar;
						clockDrawingView.invalidate();
					}
				});
			}
		};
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
	
	/**
	 * The number shows briefly, then after 100 ms the field is redrawn as one asterisk per entry.
	 * The runnable reads index when it fires, so a tap that ends a failed attempt (index reset to
	 * 0) leaves the field empty.
	 */
	private void display(int number) {
		String text = "  "+number;
		tvPassword.append(text);		
		tvHint.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.VISIBLE);

		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				try {
					String newPwd = "";
					for (int i = 0; i < index; i++) {
						newPwd = newPwd + "  *";
					}
					tvPassword.setText(newPwd);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}}, 100);
	}
}
