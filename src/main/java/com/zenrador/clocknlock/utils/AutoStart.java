/*
 * Starts the lock screen through LockscreenUtils.lockDevice whenever its broadcast arrives,
 * subject to the lock preference.
 */
package com.zenrador.clocknlock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		LockscreenUtils.lockDevice(context);
	}
	

}
