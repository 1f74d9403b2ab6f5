/*
 * Turns the screen on when a broadcast arrives, by acquiring a screen-on wake lock in onReceive
 * and releasing it before onReceive returns.
 */
package com.app.impossibletosleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class WakeupTelefono extends BroadcastReceiver {
	public Context context;
	public PowerManager powerManager;
	public PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(final Context context, Intent alarmIntent) {
		this.context = context;

		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		if (powerManager!=null)
			wakeLock = powerManager.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "mytag: INFO");
		wakeLock.acquire();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);		//attesa di 4 secondi
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// Released in the same call that acquired it, so the lock is held only while onReceive
		// runs.
		wakeLock.release();
	}
}
