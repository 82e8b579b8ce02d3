/*
 * Job service that, when the scheduler runs its job, starts PushService from a handler and then
 * reports the job done. onStartJob passes the parameters to the handler and returns true, so the
 * job stays open until the handler calls jobFinished and asks for no reschedule.
 */
package com.galmeto.kk.pushserver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService{

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d("JobSchedulerService", "schedule task");
			startService(new Intent(JobSchedulerService.this, PushService.class));
			jobFinished((JobParameters) msg.obj, false);
			return true;
		}
	});

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Message m = Message.obtain();
		m.obj = params;
		handler.sendMessage(m);
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Drops any job message not yet handled; returning false asks the scheduler not to retry.
		handler.removeCallbacksAndMessages(null);
		return false;
	}
}
