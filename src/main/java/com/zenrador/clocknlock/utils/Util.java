/*
 * Static helpers that set lock screen text colors and compare dotted version strings.
 */
package com.zenrador.clocknlock.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.zenrador.clocknlock.Pref;
import com.zenrador.clocknlock.R;

public class Util {

	public static void updateColor(Context mContext, Button btn0, TextView tvPassword, TextView tvText,Button btn) {
		// Lock styles 0, 3, 5 and 6 get white text and every other index gets black. This overload
		// reads the "no" preference directly, while the next one goes through Pref.getLockIndex.
		int lockNo = Pref.getPref(mContext).getInt("no", 0);
		int color;
		if (lockNo == 0 || lockNo == 3 || lockNo == 5 || lockNo == 6) {
			color = mContext.getResources().getColor(R.color.white);
		} else {
			color = mContext.getResources().getColor(R.color.black);
		}
		btn0.setTextColor(color);
		tvPassword.setTextColor(color);
		tvText.setTextColor(color);
		btn.setTextColor(color);
	}

	public static void updateColor(Context mContext, Button btn0, TextView tvPassword, TextView tvText, TextView tvDate,Button btn) {
		int lockNo = Pref.getLockIndex(mContext);
		int color;
		if (lockNo == 0 || lockNo == 3 || lockNo == 5 || lockNo == 6) {
			color = mContext.getResources().getColor(R.color.white);
		} else {
			color = mContext.getResources().getColor(R.color.black);
		}

		btn0.setTextColor(color);
		tvPassword.setTextColor(color);
		tvText.setTextColor(color);
		tvDate.setTextColor(color);
		btn.setTextColor(color);
	}

	/**
	 * Compares the numeric dot-separated parts from left to right and returns -1, 0 or 1 at the
	 * first difference. Extra parts on the longer string count only when they are nonzero. For
	 * example, 1.10 against 1.9 gives 1 since 10 > 9, and 1.2 against 1.2.0 gives 0. A non-numeric
	 * or empty part throws NumberFormatException.
	 */
	public static int compareVersion(final String version1, final String version2) {
		// The dot is escaped because split takes a regular expression.
		String verArray1[] = version1.split("\\.");
		String verArray2[] = version2.split("\\.");

		int i;
		int ret;
		for (i = 0, ret = 0; i < verArray1.length || i < verArray2.length; i++) {
			if (i < verArray1.length && i < verArray2.length) {
				if (Integer.parseInt(verArray1[i]) < Integer.parseInt(verArray2[i])) {
					ret = -1;
					break;
				} else if (Integer.parseInt(verArray1[i]) > Integer.parseInt(verArray2[i])) {
					ret = 1;
					break;
				}
			} else if (i < verArray1.length) {
				if (Integer.parseInt(verArray1[i]) != 0) {
					ret = 1;
					break;
				}
			} else if (i < verArray2.length) {
				if (Integer.parseInt(verArray2[i]) != 0) {
					ret = -1;
					break;
				}
			}
		}

		return ret;
	}
}
