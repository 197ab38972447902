/*
 * Lets the user set a new four-entry lock code by tapping twelve buttons laid around a live clock
 * face, then stores it in the "Privacy" shared preferences. Tapping the new-password or confirm
 * row picks which buffer the buttons fill, tracked by flag and index. Each tap beeps, stores the
 * button's number and appends it to the matching text field through upDatePassField. Save runs
 * checkValid on the two text fields and, if they pass, writes the new-password buffer as
 * comma-separated numbers. While the activity is resumed, a Timer posts a clock redraw to the main
 * thread every 500 ms; onPause and onDestroy cancel it.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePWDActivity extends Activity implements View.OnClickListener {

	/**
	 * Recreated on each onResume and set to null by stopTimerTasks, so null means no redraw is
	 * scheduled.
	 */
	public Timer timer;
    public TimerTask timerTask;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * timer thread run where views may be changed.
     */
    final Handler handler = new Handler();
    public Calendar calendar;
    public ClockDrawingView clockDrawingView;

    public EditText newPwd, newCnf;

    /**
     * index is the next free slot in the active buffer (0 to 4), flag picks the buffer (1 new
     * password, 2 confirm), and length counts entries typed into password and bounds the loop that
     * saves it.
     */
    public int index, flag, length;
    /**
     * Each buffer holds up to four button numbers in the range 1 to 12.
     */
    public int []password;
    public int []confirm;
    public String savedOldPwd;
    /**
     * Created lazily by beepPlay and released in onDestroy.
     */
    ToneGenerator toneG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Retrieve saved old password

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                "Privacy", Context.MODE_PRIVATE);
        // Falls back to "0000" when no password has been stored yet.
        savedOldPwd = sharedPref.getString("password", "0000");

		Log.e("chnagePWD,savedpwd", "saved password loaded");

        // Both buffers have four slots; onClick ignores taps once index passes 3.
        password = new int[4];
        confirm = new int[4];

        index = 0;
        // Input goes to the new-password buffer until the confirm row is tapped.
        flag = 1;
        getIntent();
        setContentView(R.layout.changepwdscreen);

        LinearLayout clockDrawLayout = (LinearLayout)findViewById(R.id.change_clockview);

        // The wrappers are listed in button order, so layout[i] wraps button i+1; ClockDrawingView
        // receives them with the lock index read from Pref.
        RelativeLayout layout[] = new RelativeLayout[12];

        layout[0] = (RelativeLayout)findViewById(R.id.change_button1_wrap);
        layout[1] = (RelativeLayout)findViewById(R.id.change_button2_wrap);
        layout[2] = (RelativeLayout)findViewById(R.id.change_button3_wrap);
        layout[3] = (RelativeLayout)findViewById(R.id.change_button4_wrap);
        layout[4] = (RelativeLayout)findViewById(R.id.change_button5_wrap);
        layout[5] = (RelativeLayout)findViewById(R.id.change_button6_wrap);
        layout[6] = (RelativeLayout)findViewById(R.id.change_button7_wrap);
        layout[7] = (RelativeLayout)findViewById(R.id.change_button8_wrap);
        layout[8] = (RelativeLayout)findViewById(R.id.change_button9_wrap);
        layout[9] = (RelativeLayout)findViewById(R.id.change_button10_wrap);
        layout[10] = (RelativeLayout)findViewById(R.id.change_button11_wrap);
        layout[11] = (RelativeLayout)findViewById(R.id.change_button12_wrap);

        clockDrawingView = new ClockDrawingView(this, Pref.getLockIndex(this),layout);

        clockDrawLayout.addView(clockDrawingView);

        Button button1 = (Button) findViewById(R.id.change_button1);
        button1.setOnClickListener(this);
        Button button2 = (Button) findViewById(R.id.change_button2);
        button2.setOnClickListener(this);
        Button button3 = (Button) findViewById(R.id.change_button3);
        button3.setOnClickListener(this);
        Button button4 = (Button) findViewById(R.id.change_button4);
        button4.setOnClickListener(this);
        Button button5 = (Button) findViewById(R.id.change_button5);
        button5.setOnClickListener(this);
        Button button6 = (Button) findViewById(R.id.change_button6);
        button6.setOnClickListener(this);
        Button button7 = (Button) findViewById(R.id.change_button7);
        button7.setOnClickListener(this);

        Button button8 = (Button) findViewById(R.id.change_button8);
        button8.setOnClickListener(this);
        Button button9 = (Button) findViewById(R.id.change_button9);
        button9.setOnClickListener(this);

        Button button10 = (Button) findViewById(R.id.change_button10);
        button10.setOnClickListener(this);
        Button button11 = (Button) findViewById(R.id.change_button11);
        button11.setOnClickListener(this);
        Button button12 = (Button) findViewById(R.id.change_button12);
        button12.setOnClickListener(this);

        newPwd = (EditText) findViewById(R.id.change_newPassword_EditText);
        newCnf = (EditText) findViewById(R.id.change_confirmPassword_EditText);

        Button save = (Button) findViewById(R.id.change_save_Button);
        save.setOnClickListener(this);

        // The back button and both field rows share this onClick; tapping a row switches which
        // buffer receives input.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_confirm_password).setOnClickListener(this);
        findViewById(R.id.rl_new_password).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "called");
        // Started here and stopped in onPause so redraws run only while the screen is in front.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimerTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause has run, this call does nothing because both timer fields are already
        // null.
        stopTimerTasks();
        if (toneG != null) toneG.release();
        this.clockDrawingView=null;
        Runtime.getRuntime().gc();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each call builds a fresh Timer and
     * task.
     */
    public void startTimer(){
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer to run at once and then every 500ms
        timer.schedule(timerTask, 0, 500);
    }

    /**
     * Cancels the task before its timer and nulls both, so repeated calls do nothing.
     */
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

    /**
     * Creates the task that redraws the clock with the current time.
     */
    public void initializeTimerTask() {
        // run executes on the Timer's own thread, so the redraw is posted to the main-thread
        // handler instead of touching the view directly.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Catching here keeps an exception in one tick from escaping on the main
                        // thread; the next tick tries again.
                        try{
                            calendar = Calendar.getInstance();
                            // The view is given a fresh Calendar, and invalidate makes it redraw
                            // with that time.
                            clockDrawingView.calendar = calendar;
                            clockDrawingView.invalidate();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View v) {

        // Each of the twelve button blocks follows one pattern: beep, then, if the active buffer
        // still has room, store the button's number at index, advance index and echo it. For
        // example, with flag 1 and index 2, tapping button 7 sets password[2] to 7, makes index 3
        // and appends "7" to newPwd. A fifth tap still beeps but returns before storing.
        if (v.getId() == R.id.change_button1) {
            beepPlay();
            if (flag == 1) {
                if (index > 3)
                    return;
                password[index] = 1;
                index++;
                upDatePassField();
            } else if (flag == 2)
            {
                if (index > 3)
                    return;
                confirm[index] = 1;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button2) {
            beepPlay();
            if (flag == 1) { // new password
                if (index > 3)
                    return;

                password[index] = 2;
                index++;
                upDatePassField();
            } else if (flag == 2) {

                if (index > 3) // confirm
                    return;

                confirm[index] = 2;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button3) {
            beepPlay();
            if (flag == 1) {

                if (index > 3) // new password
                    return;

                password[index] = 3;
                index++;
                upDatePassField();
            } else if (flag == 2) {
                if (index > 3) // for confirm password
                    return;

                confirm[index] = 3;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button4) {
            beepPlay();
            if (flag == 1) // new password
            {
                if (index > 3)
                    return;

                password[index] = 4;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 4;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button5) {
            beepPlay();
            if (flag == 1)
            {
                if (index > 3)
                    return;

                password[index] = 5;
                index++;
                upDatePassField();
            }
            else if (flag == 2)
            {
                if (index > 3)
                    return;
                confirm[index] = 5;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button6) {
            beepPlay();
            if (flag == 1) // new password
            {
                if (index > 3)
                    return;

                password[index] = 6;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 6;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button7)
        {
            beepPlay();
            if (flag == 1) // new password
            {
                if (index > 3)
                    return;

                password[index] = 7;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 7;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button8) {
            beepPlay();
            if (flag == 1)
            {
                if (index > 3)
                    return;

                password[index] = 8;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 8;
                index++;
                upDatePassField();
            }
        }
        if (v.getId() == R.id.change_button9) {
            beepPlay();
            if (flag == 1)
            {
                if (index > 3)
                    return;

                password[index] = 9;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 9;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button10)
        {
            beepPlay();
            if (flag == 1) { // new password
                if (index > 3)
                    return;
                // Buttons 10 to 12 append two characters, so four taps can produce five to eight
                // characters of text; checkValid only requires at least four.
                password[index] = 10;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 10;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button11) {
            beepPlay();
            if (flag == 1) {
                if (index > 3)
                    return;
                password[index] = 11;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 11;
                index++;
                upDatePassField();
            }
        }

        if (v.getId() == R.id.change_button12)
        {
            beepPlay();
            if (flag == 1) // new password
            {
                if (index > 3)
                    return;
                password[index] = 12;
                index++;
                upDatePassField();
            }
            else if (flag == 2) // confirm
            {
                if (index > 3)
                    return;
                confirm[index] = 12;
                index++;
                upDatePassField();
            }
        }

        // Restarting the new password clears the field and resets index but leaves older numbers
        // in password; new taps overwrite them and length follows index.
        if (v.getId() == R.id.rl_new_password) {
            flag = 1;
            index = 0;
            newPwd.setText("");
            newPwd.requestFocus();

        }

        // Restarting confirmation leaves length alone, so the saved count still reflects the
        // new-password taps.
        if (v.getId() == R.id.rl_confirm_password) {
            flag = 2;
            index = 0;
            newCnf.setText("");
            newCnf.requestFocus();
        }

        if (v.getId() == R.id.change_save_Button)
        {
            if (checkValid())
            {
                String n_pwd = "";

                // Only the first length entries are written, each followed by a comma, so taps 3,
                // 12, 5, 7 are saved as "3,12,5,7,".
                for (int i = 0; i < length; i++)
                {
                    n_pwd = n_pwd + password[i] + ",";
                }

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        "Privacy", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("password", n_pwd);
                editor.putString("existflag", "YES");
                // commit writes synchronously, so the new password and the existflag value of
                // "YES" are stored before the dialog appears.
                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Successful")
                        .setMessage("Password Changed Successful")
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        // RESULT_OK is set only when Pref reports the profile
                                        // complete; otherwise finish leaves the Activity's default
                                        // result, RESULT_CANCELED.
                                        if (Pref.isProfileComplete(getApplication())) {
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }

    }

    /**
     * The caller has already advanced index, so index - 1 is the entry just stored; length is
     * updated only for the new-password buffer.
     */
    void upDatePassField() {
        if (flag == 1) {
            length = index;
            newPwd.append("" + password[index - 1]);
        } else if (flag == 2) {
            newCnf.append("" + confirm[index - 1]);
        }
    }

    /**
     * One generator is reused for every tap: alarm stream at volume 30 on the 0 to 100 scale,
     * playing a 200 ms tone.
     */
    void beepPlay() {
        if (toneG == null) toneG = new ToneGenerator(
                android.media.AudioManager.STREAM_ALARM, 30);
        toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
    }

    /**
     * Validates the displayed text, not the number buffers. The length checks form one chain, but
     * the mismatch check runs after it independently, so its message replaces any earlier one. For
     * example, "1234" against an empty confirm first sets the confirm prompt, then ends with
     * "Please enter the correct password.1234  ".
     */
    boolean checkValid() {
        boolean iResult = true;
        String title = "Error";
        String body = "";//initially empty
        String pwdword = newPwd.getText().toString();
        String confirm = newCnf.getText().toString();

        if (pwdword.length() < 4) {
            body = "Password must be of 4 digits";
            iResult = false;
        } else if (pwdword.length() == 0) {
            body = "Please Enter your new password.";
            iResult = false;
        } else if (confirm.length() == 0) {
            body = "Please enter your confirm password.";
            iResult = false;
        }

        if (!pwdword.equals(confirm)) {
            body = "Please enter the correct password.";
            body += pwdword + "  " + confirm;
            iResult = false;
        }

        // Only the last message set is shown; returning false makes the save handler skip storing.
        if (!iResult) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(body)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        return iResult;
    }
}
