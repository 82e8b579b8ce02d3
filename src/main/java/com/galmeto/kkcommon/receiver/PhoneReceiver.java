/*
 * Turns phone and connectivity broadcasts into RequestDispatcher requests. Outgoing-call
 * broadcasts are ignored, a connectivity change sends the current network type under -65419, and
 * any other action registers the call-state listener with TelephonyManager. After that
 * registration, each call-state change is sent under -65514 with the state as a single Integer.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

public class PhoneReceiver extends BroadcastReceiver {
	public static final String TAG = PhoneReceiver.class.getSimpleName();

	private int netState = 0; 

	/**
	 * Created once with the receiver, so every registration in onReceive hands TelephonyManager
	 * this same listener object.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			RequestDispatcher.getInstance().sendRequest(-65514, new Integer[]{state});
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.debug(TAG, "receive action = " + intent.getAction());
		if (!intent.getAction().equals(
				"android.intent.action.NEW_OUTGOING_CALL")) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				int state = CommonUtil.getNetworkType(context);
				Logger.debug(TAG, "netState change : " + state);
				notifyNetState(state);
			} else {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephony
						.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}
	
	private void notifyNetState(int state) {
		RequestDispatcher.getInstance().sendRequest(-65419, new Integer[]{state});		
	}

	private static boolean registered = false;

}
