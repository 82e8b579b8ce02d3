/*
 * Service that cannot be bound, since onBind returns null, and START_NOT_STICKY asks the system
 * not to recreate it after it is killed.
 */
package com.galmeto.kk.pushserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushAssistService extends Service {
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
