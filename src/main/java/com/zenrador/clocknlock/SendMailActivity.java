/*
 * Recovery screen shown over the keyguard that emails the stored password to the saved address.
 * The send button shows a progress dialog and starts SendMail, whose background step runs
 * sendEmail off the main thread and sets successFlag. onPostExecute then dismisses the dialog, and
 * showAlert reports the result. Leaving by back, cancel or any pause locks the device again and
 * closes the screen.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zenrador.clocknlock.utils.LockscreenUtils;
import com.zenrador.clocknlock.utils.Mail;

public class SendMailActivity extends Activity  implements View.OnClickListener{

	private boolean successFlag;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);		
		
		setContentView(R.layout.sendmailscreen);
		
		successFlag = false;
		
	    findViewById(R.id.send_forgotBtn).setOnClickListener(this);
	    findViewById(R.id.btn_back).setOnClickListener(this);
	    findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_forgotBtn:
			mDialog = ProgressDialog.show(SendMailActivity.this, "", "Please wait....");
			new SendMail().execute("");
			break;
		case R.id.btn_back:
		case R.id.btn_cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LockscreenUtils.lockDevice(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Switching away from this screen relocks the device and finishes the activity, so it does
		// not stay open behind other apps.
		LockscreenUtils.lockDevice(SendMailActivity.this);
	    finish();	
	}
	
    public void sendEmail() {
        String userid = "lock.sender@mail.example"; // userid of sender
        String password = "YOUR_MAIL_PASSWORD";   // password of sender account

        // Turns the stored comma-terminated form into dashes and drops the trailing one; for
        // example "3,7,12,1," becomes "3-7-12-1-" and then "3-7-12-1".
        String pwd = Pref.getPassword(this).replaceAll(",", "-");
        pwd = pwd.substring( 0, pwd.length()-1 );
        
        String body = "Dear Customer,\n"
        			+ "The password for your ClockNLock screen lock application is "+pwd;

        Mail m = new Mail(userid, password);
        SharedPreferences sp = Pref.getPref(this);
        // A single recipient: the address saved under KEY_EMAIL, or an empty string when none is
        // stored.
        String[] toArr = { sp.getString(Pref.KEY_EMAIL, "")};
        m.setTo(toArr); 
        m.setFrom(userid);
        m.setSubject("ClockNLock Screen Lock Application- Password");
        m.setBody(body);
        // successFlag stays false both when send returns false and when it throws; the exception
        // is only logged.
        try {
            if (m.send()) {
            	Log.e("successful", "ok");
            	successFlag = true;
            } else {
            	Log.e("fail", "bad");
            }
        }catch (Exception e) {
            Log.e("MailApp", "Could not send email", e);
        }
    }

	private class SendMail extends AsyncTask<String, Integer, Void>{

		@Override
		protected Void doInBackground(String... params) {
			sendEmail();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				mDialog.dismiss();
			}catch(Exception e){
			}
			showAlert();
		}
	}
    
    private void showAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this);
		builder.setMessage(successFlag ? "Password sent on registered Email Id" : "Password could not be sent. Please try again.");
		// On success the user cannot dismiss the dialog, and two seconds later onBackPressed
		// closes the screen and relocks. After a failure the dialog can be cancelled and the
		// screen stays open for a retry.
		builder.setCancelable(!successFlag);
		AlertDialog dialog = builder.create();
		dialog.show();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(successFlag)
					onBackPressed();				
			}
		}, 2000);
    } 
    
}
