/*
 * Reacts to any broadcast it receives by reading the current network type through CommonUtil and
 * dispatching it as a single Integer through RequestDispatcher under code -65467, without looking
 * at the intent's action or extras.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

public class NetWorkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int state = CommonUtil.getNetworkType(context);
		Logger.info("NetWorkStateReceiver", "state => " + state);
		RequestDispatcher.getInstance().sendRequest(-65467, new Integer[]{state});
	}

}
