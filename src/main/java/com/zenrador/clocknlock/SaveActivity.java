/*
 * Confirms a clock style. It previews the style index passed in the "no" intent extra on a
 * ClockDrawingView with twelve number buttons, and saves that index only after the user re-enters
 * the stored password. Taps fill a four-slot buffer as on the lock screen, but nothing is checked
 * until the save button builds the comma-terminated string and compares it with the stored one. On
 * a match the index is committed, the device is locked and the activity finishes; otherwise an
 * error dialog appears and the entry is cleared. The clock is redrawn every 500 ms only between
 * onResume and onPause.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrador.clocknlock.utils.LockscreenUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SaveActivity extends Activity implements View.OnClickListener{

	public Calendar 			calendar;
	public Timer 				timer;
	public TimerTask 			timerTask;
	public TextView 			tvPassword, tvHint;
	public ClockDrawingView 	clockDrawingView;
	private ToneGenerator 		tg;
	final Handler 				handler = new Handler();
	public int 					no = 0, index = 0;
	public String 				savedPWD;
	public int[] 				password;
	private Button 				btnDel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		password = new int[4];
		// Reads the same file and key that Pref.getPref and Pref.KEY_PASSWORD name. "fail" never
		// equals a built string, so without a stored password saving always fails.
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Privacy", Context.MODE_PRIVATE);
		savedPWD = sharedPref.getString("password","fail");
		
		Intent mIntent = getIntent();
		// The style being previewed; it is 0 when the extra is absent.
		no = mIntent.getIntExtra("no", 0);
		
		setContentView(R.layout.savescreen);
		LinearLayout clockDrawLayout = (LinearLayout)findViewById(R.id.save_clockview);
		RelativeLayout[] layout = new RelativeLayout[12];
		layout[0] = (RelativeLayout)findViewById(R.id.save_button1_wrap);
		layout[1] = (RelativeLayout)findViewById(R.id.save_button2_wrap);
		layout[2] = (RelativeLayout)findViewById(R.id.save_button3_wrap);
		layout[3] = (RelativeLayout)findViewById(R.id.save_button4_wrap);
		layout[4] = (RelativeLayout)findViewById(R.id.save_button5_wrap);
		layout[5] = (RelativeLayout)findViewById(R.id.save_button6_wrap);
		layout[6] = (RelativeLayout)findViewById(R.id.save_button7_wrap);
		layout[7] = (RelativeLayout)findViewById(R.id.save_button8_wrap);
		layout[8] = (RelativeLayout)findViewById(R.id.save_button9_wrap);
		layout[9] = (RelativeLayout)findViewById(R.id.save_button10_wrap);
		layout[10] = (RelativeLayout)findViewById(R.id.save_button11_wrap);	
		layout[11] = (RelativeLayout)findViewById(R.id.save_button12_wrap);
		
		BitmapManager.getInstance(getBaseContext()).recycleBitmaps();
		clockDrawingView = new ClockDrawingView(this,no,layout);
		clockDrawLayout.addView(clockDrawingView);
		
    	Button button1 = (Button)findViewById(R.id.save_button1);
    	button1.setOnClickListener(this); 
	        
	    Button button2 = (Button)findViewById(R.id.save_button2);
	    button2.setOnClickListener(this); 
	        
	    Button button3 = (Button)findViewById(R.id.save_button3);
	    button3.setOnClickListener(this); 
	    
	    Button button4 = (Button)findViewById(R.id.save_button4);
	    button4.setOnClickListener(this); 
	        
	    Button button5 = (Button)findViewById(R.id.save_button5);
	    button5.setOnClickListener(this); 
	        
	    Button button6 = (Button)findViewById(R.id.save_button6);
	    button6.setOnClickListener(this);   
	        
	    Button button7 = (Button)findViewById(R.id.save_button7);
	    button7.setOnClickListener(this); 
	        
	    Button button8 = (Button)findViewById(R.id.save_button8);
	    button8.setOnClickListener(this); 
	        
	    Button button9 = (Button)findViewById(R.id.save_button9);
	    button9.setOnClickListener(this);   
	    
	    Button button10 = (Button)findViewById(R.id.save_button10);
	    button10.setOnClickListener(this); 
	        
	    Button button11 = (Button)findViewById(R.id.save_button11);
	    button11.setOnClickListener(this); 
	        
	    Button button12 = (Button)findViewById(R.id.save_button12);
	    button12.setOnClickListener(this);
	    
	    Button saveButton = (Button)findViewById(R.id.save_save_Button);
	    saveButton.setOnClickListener(this); 
	    
	    tvPassword = (TextView)findViewById(R.id.tv_password);
	    
	    findViewById(R.id.btn_back).setOnClickListener(this);
	    
	    tvHint = (TextView)findViewById(R.id.tv_hint);
	    btnDel = (Button)findViewById(R.id.btn_del);
	    btnDel.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Redraws run only in the foreground: resume starts a new Timer and TimerTask, and pause
        // cancels them, since cancelled ones cannot be reused.
        startTimer();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        stopTimerTasks();
    }
	
	@Override
	public void onBackPressed() {
		// super finishes this activity, and then the home screen is started; the layout's back
		// button takes the same path.
		super.onBackPressed();
		Intent mIntent = new Intent(this, HomeActivity.class);
		startActivity(mIntent);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is normally already gone after onPause; repeating the call is harmless because
        // stopTimerTasks checks for null.
        stopTimerTasks();
        if (tg != null) tg.release();
        clockDrawingView = null;
        Runtime.getRuntime().gc();
    }
	
	 public void startTimer() {
	        //set a new Timer
	        timer = new Timer();
	 
	        //initialize the TimerTask's job
	        initializeTimerTask();
	 
	        //schedule the timer, to wake up every half second
	        timer.schedule(timerTask, 0, 500);
	    }
	 
	    public void stopTimerTasks() {
	        //stop the timer, if it's not already null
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
	            public void run() {
	 
	                // The update is posted off the Timer thread to the handler's thread. A tick
	                // already posted can still run after onDestroy nulls clockDrawingView, and the
	                // empty catch absorbs that.
	                handler.post(new Runnable() {
	                    public void run() {
							try{
								calendar = Calendar.getInstance();
								clockDrawingView.calendar = calendar;
								clockDrawingView.invalidate();
							}catch(Exception e){}
	                    }
	                });
	            }
	        };
	    }
	    
	    @Override
	    public void onClick(View v) {	    	
	    	switch(v.getId()){
	    	case R.id.btn_back:
	    		onBackPressed();
	    		break;
	    	case R.id.save_button1:
	    		beepPlay();
	    		// Unlike the lock screen, display runs before the bounds check, so a fifth tap
	    		// still flashes its number; the guard only blocks writes past the four slots.
	    		display(1);
	    		if(index < 4)
	    			password[index] = 1;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button2:
	    		beepPlay();
	    		display(2);
	    		if(index < 4)
	    			password[index] = 2;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button3:
	    		beepPlay();
	    		display(3);
	    		
	    		if(index < 4)
	    			password[index] = 3;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button4:
	    		beepPlay();
	    		display(4);
	    		
	    		if(index < 4)
	    			password[index] = 4;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button5:
	    		beepPlay();
	    		display(5);
	    		
	    		if(index < 4)
	    			password[index] = 5;
	    		
	    		index++;	
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button6:
	    		beepPlay();
	    		display(6);
	    		
	    		if(index < 4)
	    			password[index] = 6;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button7:
	    		beepPlay();
	    		display(7);
	    		
	    		if(index < 4)
	    			password[index] = 7;
	    		
	    		index++;	
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button8:
	    		beepPlay();
	    		display(8);
	    		
	    		if(index < 4)
	    			password[index] = 8;
	    		
	    		index++;	
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button9:
	    		beepPlay();
	    		display(9);
	    		
	    		if(index < 4)
	    			password[index] = 9;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button10:
	    		beepPlay();
	    		display(10);
	    		
	    		if(index < 4)
	    			password[index] = 10;	    		

	    		index++;	    		
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button11:
	    		beepPlay();
	    		display(11);
	    		
	    		if(index < 4)
	    			password[index] = 11;	    		
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.save_button12:
	    		beepPlay();
	    		display(12);
	    		
	    		if(index < 4)
	    			password[index] = 12;
	    		
	    		index++;
				upDatePassField();
	    		
	    		break;
	    	case R.id.btn_del:
				try {
					// Steps back one entry and redraws the asterisks; the stale slot is
					// overwritten by the next tap.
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
	    	case R.id.save_save_Button:
	    		
	    		// Example: taps 3, 7, 12, 1 build "3,7,12,1,", which must equal the stored string
	    		// exactly, so typing only part of the password fails here.
	    		String str ="";
	    		for(int i = 0; i < index; i++){
	    			str = str + password[i] + ",";	    	
	    		}
	    		
	    		if(savedPWD.equals(str)){
	    			Log.e("call","    Goto LockScreen");
	    			// Saved under "no", the key Pref.getLockIndex reads, so the lock screen uses
	    			// this style. commit writes synchronously before the device is locked.
	    			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Privacy", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("no", no);
					editor.commit();
					
					LockscreenUtils.lockDevice(this);
					finish();
	        		Runtime.getRuntime().gc();
	    		}else{
	    			AlertDialog.Builder builder = new AlertDialog.Builder(SaveActivity.this);
					builder.setTitle("Error").setMessage("Incorrect Password.Please try again.")
					.setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					tvPassword.setText("");
	    		}
	    		// Both outcomes start the next attempt from an empty buffer.
	    		index= 0;
	    		break;
	    	}
	    }

		private void upDatePassField() {
			// Only a fifth tap reaches this: index 5 resets to 0 and clears the field, so the
			// delayed mask from display then draws nothing.
			if(index > 4){
				index = 0;
				tvPassword.setText("");
			}
		}
		
		private void beepPlay(){
			try {
				// Lazily created on the alarm stream at volume 30; failures are only logged.
				if (tg == null) tg = new ToneGenerator(AudioManager.STREAM_ALARM,30);
				tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
	    /**
	     * The mask runnable reads index 100 ms later, after onClick has advanced it, so it draws
	     * one asterisk per entry, including the one just tapped.
	     */
	    private void display(int number) {
			String text = "  "+number;
			tvPassword.append(text);		
			tvHint.setVisibility(View.VISIBLE);
			btnDel.setVisibility(View.VISIBLE);

			tvPassword.postDelayed(new Runnable(){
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
