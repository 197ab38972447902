/*
 * Sends LockscreenService a start or stop extra through startService. Only locking checks the lock
 * preference; unlocking always goes through. Either call creates the service if it isn't running.
 */
package com.zenrador.clocknlock.utils;

import android.content.Context;
import android.content.Intent;

import com.zenrador.clocknlock.Pref;

public class LockscreenUtils {
		
    public static void lockDevice(Context context){
    	if(Pref.isLockEnabled(context)){
    		Intent i = new Intent(context, LockscreenService.class);
            i.putExtra(LockscreenService.EXTRA_START_FORGROUND, true);
            context.startService(i);
    	}
    }
    
    public static void unlock (Context context){
    	Intent i = new Intent(context, LockscreenService.class);
        i.putExtra(LockscreenService.EXTRA_STOP_FORGROUND, true);
        context.startService(i);
    }


}
