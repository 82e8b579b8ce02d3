/*
 * Static helpers for the IM module: converting numeric user ids to IM account ids of the form
 * bang_<uid> and back, clipboard and keyboard shortcuts, message-time formatting, and a
 * do-not-disturb check driven by CommonSetting. None of them keeps state, so they can be called in
 * any order.
 */
package com.galmeto.bangim.app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class BangImUtils {
	public static String toImId(long uid) {
		return "bang_" + uid;
	}

	/**
	 * imId转换为id
	 * @param imId im用户id: bang_104552
	 * @return id: 104552
	 */
	public static long parseImId (String imId) {
		long id = -1;
		try {
			// Only NumberFormatException is caught, so an id whose remainder is not a number, such
			// as bang_abc, gives -1.
			id = Long.parseLong(imId.replaceAll("bang_", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	
	public static void copyToClipboard(Context context, String str) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text", str);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 隐藏键盘
	 * @param context
	 * @param edit
	 */
	public static void hideKeyboard(Context context, EditText edit) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr == null || edit == null)
			return;
		try {
			mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String formatTime(long timestamp)
	{
		String time;
		// IM消息列表的发送时间取当前消息发送时间13s以前
		if(timestamp == 0){
			time = "";
		}else{
			// The timestamp is read as seconds: 1,000 becomes 1,000,000 ms, and subtracting 13,000
			// gives 987,000 ms. A null result from the formatter becomes an empty string.
			time = CommonUtil.formatRelativeTime(1 * 1000L * timestamp - (1 * 1000L * 13));
			if(time == null){
				time = "";
			}
		}
		return time;
	}

	/**
	 * 推送通知是否允许：不在免打扰时段内
	 */
	public static boolean isNotifyEnabled() {
		return !isInDoNotDisturb();
	}

	public static boolean isInDoNotDisturb() {
		boolean isInDNDTime = false;

		// If this setting is off, the result is false. If it is on and the period switch is off,
		// notifications are blocked all the time. If the period switch is on, start..end is the
		// allowed window with both ends inclusive, and true means the time is outside it. Example
		// with 09:00 to 18:00: at 20:30 hour > endH gives true, and at 18:00 the result is false.
		if(CommonSetting.getInstance().isNotifyState()){
			//开启免打扰模式
			Calendar now = Calendar.getInstance(TimeZone.getDefault());
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			if(!CommonSetting.getInstance().isNotifyTimeSwitch()){
				//时间段开关为关闭状态
				isInDNDTime = true;
			}
			else {
				int startH = CommonSetting.getInstance().getNotifyStartH();
				int startM = CommonSetting.getInstance().getNotifyStartM();
				int endH = CommonSetting.getInstance().getNotifyEndH();
				int endM = CommonSetting.getInstance().getNotifyEndM();
				if (startH == endH && startM == endM) {
					//开始与结束相同的实际情况就是全天开启
					isInDNDTime = false;
				} else if (startH < endH || (startH == endH && startM < endM)) {
					//未设置跨天的
					if (hour < startH) {
						isInDNDTime = true;
					} else if (hour == startH && minute < startM) {
						isInDNDTime = true;
					} else if (hour > endH) {
						isInDNDTime = true;
					} else if (hour == endH && minute > endM) {
						isInDNDTime = true;
					}
				} else {
					//设置成了跨天的
					if (startH == endH) {
						if (hour == startH && minute > endM && minute < startM) {
							isInDNDTime = true;
						}
					} else if (hour == startH && minute < startM) {
						isInDNDTime = true;
					} else if (hour == endH && minute > endM) {
						isInDNDTime = true;
					} else if (hour > endH && hour < startH) {
						isInDNDTime = true;
					}
				}
			}
		}
		return isInDNDTime;
	}
}
