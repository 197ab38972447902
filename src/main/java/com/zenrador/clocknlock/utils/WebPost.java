/*
 * Runs one HTTP POST with an empty body off the main thread. The lines of the response are joined
 * and handed to the listener on the main thread. The listener must be non-null, since
 * onPostExecute calls it without a check.
 */
package com.zenrador.clocknlock.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs to the URL given to execute in the background, then hands the listener the response body,
 * or null when the request fails.
 */
public class WebPost extends AsyncTask<String, Void, String> {

	public interface OnResponseListener {
		void onResponse(String result);
	}

	private OnResponseListener listener;

	public WebPost(OnResponseListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Only the first URL passed to execute is used; any others are ignored.
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// setDoOutput together with closing the output stream sends the POST with an empty
			// body before the response is read.
			conn.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so a multi-line body comes back joined with no
				// separators; "0.2.0\n" becomes "0.2.0".
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResponse(result);
	}
}
