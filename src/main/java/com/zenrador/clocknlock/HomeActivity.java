/*
 * Shows the nine clock styles in a grid and puts a point on the one whose index Pref holds as the
 * lock style. A tapped cell opens SaveActivity with its grid position as the "no" extra, and this
 * screen then finishes. The settings button opens SettingActivity or ClockPwd, depending on
 * whether a password is stored. Creating the screen also starts a background POST for the latest
 * release, and a dialog appears when the answer compares greater than Config.VERSION_NO.
 */
package com.zenrador.clocknlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenrador.clocknlock.utils.Config;
import com.zenrador.clocknlock.utils.Util;
import com.zenrador.clocknlock.utils.WebPost;

import java.util.ArrayList;

public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// entry N is the dial of clock style N
	private static final int[] CLOCKS = { R.drawable.number_clock1, R.drawable.number_clock2,
			R.drawable.number_clock3, R.drawable.number_clock4, R.drawable.number_clock5,
			R.drawable.number_clock6, R.drawable.number_clock7, R.drawable.number_clock8,
			R.drawable.number_clock9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen);

		// Only the cell whose position equals this stored index is marked selected; an index
		// outside 0..8 marks none.
		int lockIndex = Pref.getLockIndex(this);
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < CLOCKS.length; i++) {
			items.add(new Item(CLOCKS[i], i == lockIndex));
		}
		GridView grid = (GridView) findViewById(R.id.grid_clock);
		// The adapter gets the Item list in CLOCKS order, so grid position N is clock style N and
		// is the number passed on in onItemClick.
		grid.setAdapter(new GridAdapter(this, R.layout.list_header, items));
		grid.setOnItemClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);

		checkLatestVersion();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent(this, SaveActivity.class);
		// The position goes out under the key "no", which SaveActivity reads as the style to
		// apply.
		mIntent.putExtra("no", position);
		startActivity(mIntent);
		// Finishing takes the home screen off the back stack once SaveActivity has been started.
		finish();
	}

	@Override
	public void onClick(View v) {
		// ClockPwd needs a stored password, so without one settings open directly
		if (Pref.isPasswordUnset(this)) {
			startActivity(new Intent(this, SettingActivity.class));
		} else {
			startActivity(new Intent(this, ClockPwd.class));
		}
	}

	private void checkLatestVersion() {
		WebPost post = new WebPost(new WebPost.OnResponseListener() {

			@Override
			public void onResponse(String result) {
				// result is null when the request failed. isFinishing stops a dialog from opening
				// on a screen that is closing, for example after a grid tap finished it. In
				// HomeActivityTest a served "0.2.0" shows the dialog, while "0.1.1" does not.
				if (result != null && !isFinishing() && Util.compareVersion(result, Config.VERSION_NO) > 0) {
					new AlertDialog.Builder(HomeActivity.this).setTitle("Update")
							.setMessage("Version " + result + " of ClockNLock is out.")
							.setPositiveButton("OK", null).show();
				}
			}
		});
		// The URL goes in as the only execute parameter, which doInBackground reads as params[0].
		post.execute(Config.API_LATEST_RELEASE);
	}
}
