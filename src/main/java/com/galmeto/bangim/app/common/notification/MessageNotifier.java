/*
 * Posts a system notification for incoming chat messages while the app is not in the foreground.
 * The constructor registers the instance with MessageEvent, and update passes each TIMMessage to
 * onNewMessage. onNewMessage checks the notify switch and conversation type, builds a ChatMessage,
 * loads the sender's profile asynchronously and then calls showNotification. isMessageValid and
 * shouldShow are hooks for subclasses. iconProvider must be set before a notification is shown,
 * because its icon is read without a check.
 */
package com.galmeto.bangim.app.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.support.ForegroundTracker;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

//推送
public class MessageNotifier implements Observer {

    private HashMap<Long, Long> lastNotified = new HashMap<>();

    /**
     * Supplies the small-icon resource used in every notification.
     */
    public abstract static class IconProvider {
        public abstract int getIconRes();
    }

    /**
     * Registering here means the instance receives messages as soon as it exists, even before any
     * subclass constructor body runs.
     */
    protected MessageNotifier() {
        MessageEvent.getInstance().addObserver(this);
    }

    protected void onNewMessage(final TIMMessage message) {
        if (!isMessageValid(message)) {
            return;
        }
        // Skips messages while ForegroundTracker reports a resumed screen, messages from other
        // conversation types, and messages the user sent.
        if (message != null
                && !ForegroundTracker.getInstance().isResumed()
                && (message.getConversation().getType() == TIMConversationType.Group || message.getConversation().getType() == TIMConversationType.C2C)
                && !message.isSelf()) {

            final ChatMessage chatMessage = MessageFactory.create(message);
            if (chatMessage != null) {
                String userId = chatMessage.getSender();
                // The notification is built only after the sender's profile arrives, because its
                // nickname becomes the title and its id the notification slot.
                UserInfoCache.getInstance().getUserInfo(userId, new UserInfoCache.UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(final ImUserInfo userInfo) {
                        if (shouldShow(userInfo)) {
                            showNotification(chatMessage, userInfo);
                        }
                    }
                });
            }
        }
    }

    protected boolean isMessageValid(TIMMessage message) {
        return BangImUtils.isNotifyEnabled();
    }

    protected boolean shouldShow(ImUserInfo userInfo) {
        return true;
    }

    private void showNotification(final ChatMessage message, final ImUserInfo userInfo) {
        try {
            final String title = userInfo.getNickname();
            // buildSummary may return styled text; toString keeps only the characters.
            final String content = message.buildSummary().toString();
            KKCommonApplication.getInstance().getTopActivity(activity -> {

                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent tmpIntent = null;
                try {
                    // The target activity is looked up by name. When it exists it receives a
                    // NotifyInfo carrying the sender id; otherwise the intent relaunches the
                    // current top activity's class in a new task.
                    tmpIntent = new Intent(activity, Class.forName("com.galmeto.kk.main.TransActivity"));
                    // 透传消息
                    NotifyInfo notiInfo = new NotifyInfo();
                    notiInfo.type = "meshow_im_notify";
                    notiInfo.j = userInfo.getUserId();
                    tmpIntent.putExtra("mesObject", notiInfo);
                } catch (ClassNotFoundException e1) {
                    tmpIntent = new Intent();
                    tmpIntent.setClass(activity, activity.getClass());
                    tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                // The request code follows the notification slot, so each sender gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of that sender's one.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, (int) (userInfo.getUserId() % Integer.MAX_VALUE), tmpIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder builder = new Notification.Builder(activity)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(iconProvider.getIconRes())
                        .setTicker(title + ":" + content)
                        .setWhen(System.currentTimeMillis());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id is the package name. Android keeps one channel per id, so
                    // creating it on each notification reuses the existing one.
                    NotificationChannel channel = new NotificationChannel(activity.getPackageName(), "KKIM", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                    builder.setChannelId(activity.getPackageName());
                }

                Notification notification = builder.getNotification();
                // Assigning FLAG_NO_CLEAR keeps the notification from being dismissed by a
                // clear-all action.
                notification.flags = Notification.FLAG_NO_CLEAR;

                // The tag and id together identify the notification, so a later message from the
                // same sender replaces the earlier one. Ids above Integer.MAX_VALUE wrap, so user
                // 2147483650 maps to 3.
                mNotificationManager.notify("activity", (int) (userInfo.getUserId() % Integer.MAX_VALUE), notification);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IconProvider iconProvider;

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent) {
            // MessageEvent is expected to pass a TIMMessage; any other argument type fails this
            // cast.
            TIMMessage message = (TIMMessage) arg;
            if (message != null) {
                onNewMessage(message);
            }
        }
    }
}
