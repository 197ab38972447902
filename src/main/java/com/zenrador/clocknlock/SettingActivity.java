/*
 * Lets the user edit an email address and turn the lock on or off, with both values kept in the
 * shared preferences from Pref. onCreate fills the views from those preferences, and onClick
 * routes the buttons. checkValid gates both Save and Back, so the screen can't be left while the
 * email is empty. A successful save commits the preferences and then updateProfile sends a
 * registration request. A password change that returns RESULT_OK closes this screen too.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrador.clocknlock.utils.Config;
import com.zenrador.clocknlock.utils.WebPost;

public class SettingActivity extends Activity implements View.OnClickListener, TextWatcher {

	/**
	 * Tags the ChangePWDActivity launch so onActivityResult can tell its result apart from others.
	 */
	private final static int REQUEST_CODE_CHANGE_PWD = 123;

	private CheckBox cbLock;

	private TextView tvError;

	private TextView tvLock;

	public EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingscreen);

		email = (EditText) findViewById(R.id.setting_Email_EditText);
		tvError = (TextView) findViewById(R.id.tv_error);
		tvLock = (TextView) findViewById(R.id.tv_lock);
		cbLock = (CheckBox) findViewById(R.id.cb_lock);

		SharedPreferences sp = Pref.getPref(this);
		email.setText(sp.getString("email", ""));
		// With nothing saved yet, the lock counts as enabled. The label names the action a tap
		// would take, so a checked box shows the disable text.
		if (sp.getBoolean("lock_enabled", true)) {
			tvLock.setText(getString(R.string.disable_lock));
			cbLock.setChecked(true);
		} else {
			tvLock.setText(getString(R.string.enable_lock));
			cbLock.setChecked(false);
		}
		TextView tvChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
		tvChangePwd.setText(Pref.isPasswordUnset(this) ? "Set Password" : "Change Password");
		findViewById(R.id.btn_change_password).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.ll_lock).setOnClickListener(this);

		email.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_password:
			Intent intent = new Intent(this, ChangePWDActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		// The whole row acts as the toggle: it flips the checkbox and swaps the label to match,
		// but nothing is stored until Save.
		case R.id.ll_lock:
			if (cbLock.isChecked()) {
				tvLock.setText(getString(R.string.enable_lock));
				cbLock.setChecked(false);
			} else {
				tvLock.setText(getString(R.string.disable_lock));
				cbLock.setChecked(true);
			}
			break;
		case R.id.btn_save:
			if (checkValid()) {
				SharedPreferences.Editor editor = Pref.getPref(this).edit();
				editor.putString("email", email.getText().toString());
				editor.putBoolean("lock_enabled", cbLock.isChecked());
				// commit writes synchronously, so the new values are stored before updateProfile
				// runs.
				editor.commit();
				Toast.makeText(this, "Profile Saved", Toast.LENGTH_SHORT).show();
				updateProfile();
				finish();
			}
			break;
		}
	}

	/**
	 * Only an empty email fails. The error text stays until afterTextChanged clears it on the next
	 * edit.
	 */
	private boolean checkValid() {
		boolean iResult = true;
		String body = null;

		if (email.getText().toString().length() == 0) {
			iResult = false;
			body = getString(R.string.error_email);
		}
		if (!iResult) {
			tvError.setText(body);
		}
		return iResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CHANGE_PWD) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the email is empty, leaving the error shown instead of closing.
		if (checkValid()) {
			super.onBackPressed();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		tvError.setText("");
	}

	/**
	 * The local email shadows the EditText field and holds the stored value. The method returns
	 * early once the profile counts as complete. Otherwise it reports the app version, falling
	 * back to "1.0" if the package lookup fails.
	 */
	private void updateProfile() {
		String email = Pref.getEmail(this);
		if (Pref.isProfileComplete(this)) {
			return;
		}
		if (email != null) {
			String version = "1.0";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			WebPost post = new WebPost(new WebPost.OnResponseListener() {

				@Override
				public void onResponse(String result) {
					// Only a non-null response sets the updated flag in preferences; a null
					// response leaves it unset.
					if (result != null) {
						try {
							SharedPreferences.Editor editor = Pref.getPref(SettingActivity.this).edit();
							editor.putBoolean("is_profile_udpated", true);
							editor.commit();
						} catch (Exception e) {
						}
					}
				}
			});
			// Only the email is URL-encoded; the version string goes in as it is.
			String url = Config.API_REGISTER + "?userLoginId=" + Uri.encode(email) + "&appVersion=" + version
					+ "&_versionNo=" + Config.VERSION_NO;
			post.execute(url);
		}
	}
}
