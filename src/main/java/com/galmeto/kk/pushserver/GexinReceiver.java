/*
 * Receives push SDK callbacks, turns pass-through payloads into system notifications or an in-app
 * broadcast, and records the client id. onReceiveMessageData first checks the push switch and the
 * quiet-hour window, then parses the payload into the notifyInfo field and clears the older
 * notification of the same kind. It then either broadcasts the parsed object or builds a
 * notification through showNotification. cancelNotification and showNotification both read that
 * shared field and use one tag-and-id scheme per type, so a type's cancel targets the id it was
 * posted under. The system managers come from initSystemServices, which the callbacks run before
 * any notification work.
 */
package com.galmeto.kk.pushserver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.main.TransActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.chat.EmojiParser;
import com.galmeto.kkcommon.sns.parser.NotifyParser;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GexinReceiver extends GTIntentService {
	/**
	 * Types are used by position: 0 activity, 1 private, 2 playing, 3 immsg, 4 dynamic, 5 topic
	 * and 6 signin; index 0 is also the tag for any type not listed.
	 */
	private final String[] notifyTypes = { "activity", "private", "playing",
			"immsg", "dynamic", "topic", "signin" };
	private NotifyInfo notifyInfo = new NotifyInfo();
	/**
	 * Static, so it is shared by every instance; showNotification keeps it cycling through 0..100
	 * to give each content PendingIntent its own request code.
	 */
	private static int requestCode;
	private AudioManager audioManager;
	private NotificationManager notificationManager;
	private boolean soundEnabled = true;
	private long lastNotifyTime = AppSettings.getInstance().getNotifyTime();
	private final String brand;
	private String clientIdKey = "clientid";
	/**
	 * A fixed id for "private" notifications, so each new one replaces the previous one.
	 */
	private int notifyId = 2536;
	/**
	 * Ids of posted immsg notifications, oldest first, capped at five by cancelNotification.
	 */
	private ArrayList<Integer> notifyIds = new ArrayList<Integer>();

	public GexinReceiver() {
		brand = "Xiaomi";
	}

	/**
	 * Fetches each manager only when it is still null, so later calls keep the cached instances.
	 */
	private void initSystemServices(Context context) {
		if (notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.v("GexinReceiver", "onReceiveServicePid -> pid = " + pid);
		initSystemServices(context);
	}

	/**
	 * 此方法用于接收和处理透传消息
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		Logger.error("GexinReceiver",
				">>123===onReceiveMessageData -> GTTransmitMessage msg = "
						+ msg.toString());
		initSystemServices(context);
		// Despite its name, the method returns true when notifications are allowed, so this drops
		// the message while push is off or inside the quiet window, before the payload is even
		// read.
		if(!isInQuietHours()){
			Logger.info("GexinReceiver", "can't notify.");
			return;
		}
		byte[] payload = msg.getPayload();

		if (payload != null) {
			String strData = new String(payload);
			Logger.info("GexinReceiver", "onReceive data:" + strData);
			NotifyParser notifyParser = new NotifyParser();
			notifyParser.parse(strData);
			// Overwrites the shared field that cancelNotification and showNotification read, so
			// both use the new message's type, room id and content.
			notifyInfo = notifyParser.getInfo();
			if (notifyInfo == null) {
				Logger.error("GexinReceiver", "can't notify..data has error");
				return;
			}
			if(TextUtils.isEmpty(notifyInfo.type)){
				Logger.error("GexinReceiver", "message type is empty");
				return;
			}
			// 取消同类型的旧通知
			cancelNotification(notifyInfo.type);
			String type = notifyInfo.type;
			// A launch message is dropped while this app's task is on top; otherwise it goes on
			// like any other type.
			if (type.equals("launch") && isAppInForeground(context))
				return;

			// The check lets this callback run when the application has not been initialized yet,
			// before anything that relies on it is used.
			if (!((MeshowApp) this.getApplication()).isInitialized()) {
				((MeshowApp) this.getApplication())
						.initialize(this.getApplication());
			}

			if (notifyInfo.isBackground) { // 后台服务
				// Background messages get no notification: the parsed object goes out as a
				// broadcast under extra "mesObject", with an action made of the package name
				// directly followed by the suffix.
				Intent i = new Intent(getPackageName() + "meshow.TransReceiver");
				i.putExtra("mesObject", notifyInfo);
				context.sendBroadcast(i);
			} else {
				Intent intent;
				intent = new Intent(context, TransActivity.class);
				intent.putExtra("mesObject", notifyInfo);
				String text = notifyInfo.content;
				// For immsg the body becomes sender name, colon, message with emoji turned into
				// text, e.g. sender A and content hi give "A:hi". EmojiParser is initialized
				// before convertToText.
				if (notifyTypes[3].equals(notifyInfo.type)) {
					//私信
					EmojiParser.init(context);
					text = notifyInfo.senderName + ":" + EmojiParser.convertToText(notifyInfo.messageContent);
				}
				String title;
				// immsg takes its title from messageTitle; every other type uses title.
				if (notifyTypes[3].equals(notifyInfo.type)) {
					title = notifyInfo.messageTitle;
				} else {
					title = notifyInfo.title;
				}
				showNotification(context, intent, title, text);
			}
		}
	}


	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.v("GexinReceiver", "onReceiveClientId -> pid = " + clientid);
		initSystemServices(context);
		Logger.error("GexinReceiver", "client id="+clientid);
		// The id is stored first, so it is kept even if no KKService is registered with the
		// Router; when one is registered, the id is sent right away.
		CommonSetting.getInstance().setSendClientId(clientid);
		KKService service = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
		if(service != null) {
			service.sendClientId(CommonSetting.getInstance().getSendClientId());
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Logger.error("GexinReceiver", "onReceiveOnlineState -> online = "
				+ online);
		initSystemServices(context);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Logger.error("GexinReceiver", "onReceiveCommandResult -> GTCmdMessage msg = "
						+ cmdMessage.toString());
	}

	/**
	 * 是否在前台
	 */
	private boolean isAppInForeground(Context context) {
		// Only the first of up to three running tasks is checked: the app counts as foreground
		// when that task's base activity belongs to this package. A null context or an empty task
		// list gives false.
		boolean isForegound = false;
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
					.getRunningTasks(3);
			if (appProcesses != null && appProcesses.size() > 0) {
				ActivityManager.RunningTaskInfo ti = appProcesses.get(0);
				if (ti != null) {
					if (ti.baseActivity.getPackageName()
							.equals(context.getPackageName())) {
						isForegound = true;
					}
				}
			}
		}
		return isForegound;
	}

	/**
	 * 判断当前是否允许通知（推送开关及勿扰时间）
	 * 
	 * @return true:允许通知 false:不允许通知
	 */
	private boolean isInQuietHours() {
		// With push off the result is false, and with quiet mode off it is true. Otherwise the
		// current local hour and minute are compared with the saved start and end times.
		boolean allow;
		allow = false;
		if (!AppSettings.getInstance().isPushEnabled()) {
			allow = false;
		} else {
			if (!AppSettings.getInstance().isQuietModeEnabled()) {
				allow = true;
			} else {
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentMinute = calendar.get(Calendar.MINUTE);
				int startHour = AppSettings.getInstance().getQuietStartHour();
				int startMinute = AppSettings.getInstance().getQuietStartMinute();
				int endHour = AppSettings.getInstance().getQuietEndHour();
				int endMinute = AppSettings.getInstance().getQuietEndMinute();

				// Equal start and end times block the whole day.
				if (startHour == endHour && startMinute == endMinute) {
					allow = false;
				}else if (startHour < endHour || (startHour==endHour&&startMinute<endMinute)) {
					if ((currentHour < startHour)
							|| (currentHour == startHour && currentMinute < startMinute)
							|| (currentHour > endHour)
							|| (currentHour == endHour && currentMinute > endMinute)) {
						allow = true;
					} else {
						allow = false;
					}
				} else if (startHour > endHour||(startHour==endHour&&startMinute>endMinute)) {
					if ((currentHour > startHour)
							|| (currentHour == startHour && currentMinute >= startMinute)
							|| (currentHour < endHour)
							|| (currentHour == endHour && currentMinute <= endMinute)) {
						allow = false;
					} else {
						allow = true;
					}
				}
			}
		}
		return allow;
	}

	/**
	 * 设置通知震动和声音
	 */
	private void applyVibrationAndSound(Notification notification,
			boolean notifyWhenSilient) {
		// With the vibrate setting on, the pattern is wait 100 ms, vibrate 250, pause 100, vibrate
		// 500; with it off, the builder's defaults are left as they are.
		if (AppSettings.getInstance().isVibrateEnabled()) {
			if (soundEnabled) {
				notification.vibrate = new long[] { 100, 250, 100, 500};
			} else {
				notification.vibrate = null;
			}
		}
		// Sound needs both the sound setting and this flag, which callers pass as true only in
		// normal ringer mode, so silent and vibrate modes get no cached notification.aac.
		if (AppSettings.getInstance().isSoundEnabled()&&notifyWhenSilient) {
			if (soundEnabled) {
				notification.sound = Uri.fromFile(new File(
                        AppEnvironment.soundCacheDir + "notification.aac"));
			} else {
				notification.sound = null;
			}
		}
	}

	private void cancelNotification(String type) {
		// Does nothing before initSystemServices has run or for a null type, and types outside
		// these branches clear nothing.
		if(notificationManager == null || type == null )return;
		if (type.equals(notifyTypes[1])) {
			// Each branch mirrors the tag and id used when posting: the fixed id for private,
			// roomId for playing, and the content hash for activity.
			notificationManager.cancel(notifyTypes[1], notifyId);
		} else if (type.equals(notifyTypes[2])&& notifyInfo!=null) {
			notificationManager.cancel(notifyTypes[2],
					(int) notifyInfo.roomId);
		} else if (type.equals(notifyTypes[0])&& notifyInfo!=null) {
			notificationManager.cancel(notifyTypes[0], notifyInfo.content.hashCode());
		} else if (notifyTypes[3].equals(type)) {
			// With five tracked, the oldest is cancelled before the new one is posted; a repeated
			// sender id keeps a single slot.
			if (notifyIds.size() >= 5) {
				notificationManager.cancel(notifyTypes[3], notifyIds.get(0));
				notifyIds.remove(0);
			}
		}
	}

	protected void showNotification(Context context, Intent notificationIntent,
			String title, String text) {
		// The check happens before the post-increment, so codes run 0..100 and the call after 100
		// starts at 0 again. Distinct codes keep the PendingIntents apart, so FLAG_UPDATE_CURRENT
		// cannot overwrite the extras of an earlier notification's intent.
		if (requestCode > 100) {
			requestCode = 0;
		}

		// An empty title, or that one fixed title string, is shown as the app name.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.kk_app_name);
		} else if (TextUtils.equals("KK\u5531\u54cd", title)) {
			title = context.getString(R.string.kk_app_name);
		}
		// 第二参数重要
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				requestCode++, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setContentTitle(title).setContentText(text)
						.setSmallIcon(R.drawable.app_icon)
				.setContentIntent(contentIntent).build();
		// Reset before every post, so sound and vibration depend only on the settings and the
		// ringer mode.
		soundEnabled = true;
		applyVibrationAndSound(
				notification,audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		// Plain assignment replaces any flags the builder set and leaves only auto-cancel, so a
		// tap removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Posts under the type as tag and a type-specific id, matching cancelNotification; posting
		// with an existing tag and id replaces that notification.
		if (notifyInfo.type.equals(notifyTypes[1])) {
			notificationManager.notify(notifyTypes[1], notifyId, notification);
		} else if (notifyInfo.type.equals(notifyTypes[2])) {
			// Playing notifications get a delete intent aimed back at this service, with action
			// clear_all_notify and extra action -101, and their post time is saved in AppSettings.
			Intent deleteIntent = new Intent(context, GexinReceiver.class);
			deleteIntent.setAction("clear_all_notify");
			deleteIntent.putExtra("action", -101);
			notification.deleteIntent = PendingIntent.getService(context,0, deleteIntent, 0);
			lastNotifyTime = System.currentTimeMillis();
			AppSettings.getInstance().setNotifyTime(lastNotifyTime);
			applyVibrationAndSound(notification,
					audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
			notificationManager.notify(notifyTypes[2], (int) notifyInfo.roomId,
					notification);

		} else if (notifyTypes[3].equals(notifyInfo.type)) {
			// 如果收到的是私信
			String idstr = String.valueOf(notifyInfo.senderId);
			Logger.info("GexinReceiver", "idstr = " + idstr);
			// The id is the hash of the sender id's decimal string, e.g. senderId 123 gives
			// "123".hashCode() = 48690. Removing before adding moves a repeat sender to the newest
			// end of notifyIds.
			int id = idstr.hashCode();
			Logger.info("GexinReceiver", "id = " + id);
			notificationManager.notify(notifyTypes[3], id, notification);
			notifyIds.remove(Integer.valueOf(id));
			notifyIds.add(Integer.valueOf(id));
		} else if(notifyTypes[4].equals(notifyInfo.type)) {

			notificationManager.notify(notifyTypes[4], (int) notifyInfo.dynamicId,
					notification);

		} else if(notifyTypes[5].equals(notifyInfo.type)){

			notificationManager.notify(notifyTypes[5], (int) notifyInfo.topicId,
					notification);

		} else if(notifyTypes[6].equals(notifyInfo.type)) {

			// Signin and unmatched types use the text hash as id, so identical text replaces and
			// different text stacks; unmatched types are filed under the activity tag.
			notificationManager.notify(notifyTypes[6], text.hashCode(),
					notification);

		} else {
			notificationManager.notify(notifyTypes[0], text.hashCode(),
					notification);
		}

	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

	}

}
