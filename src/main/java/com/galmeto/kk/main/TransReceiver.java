/*
 * Receives notification broadcasts while the process is alive and chooses where to send the user.
 * The constructor registers the instance twice: as a broadcast receiver for the action made from
 * the package name plus "meshow.TransReceiver", and with RequestDispatcher under the key
 * "TransReceiver". release() undoes both registrations. onReceive stores the NotifyInfo and calls
 * judgeGoTo. onResult can call judgeGoTo again later with the stored value. Every path that starts
 * a screen clears notifyInfo afterwards; when nothing is started, the notification stays set for
 * such a later call.
 */
package com.galmeto.kk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.im.MeshowIMDetailActivity;

import java.io.Serializable;

public class TransReceiver extends BroadcastReceiver implements ResultCallback<ResponseParser> {

    private String registrationId;

    /**
     * Used to start every screen from this receiver. release() nulls it, so no routing may happen
     * after release.
     */
    private Context context;

    private NotifyInfo notifyInfo;

    /**
     * Compared with Build.BRAND when the app is not running, to decide whether Loading must be
     * started.
     */
    private final String brand = "Xiaomi";

    private static final String TAG = TransReceiver.class.getSimpleName();

    public TransReceiver(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        // Senders must broadcast exactly this concatenated action string, or the receiver never
        // fires.
        intentFilter.addAction(context.getPackageName() + "meshow.TransReceiver");
        this.context.registerReceiver(this, intentFilter);
        // The returned id is kept only so release() can unregister this callback.
        registrationId = RequestDispatcher.getInstance().registerForKey(this, "TransReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, ">>123=== onReceive ");
        // loadNotifyInfo only overwrites the field when the extra is present. An intent without it
        // therefore re-routes whatever notification was still stored.
        loadNotifyInfo(intent);
        judgeGoTo();
    }

    private void loadNotifyInfo(Intent intent) {
        Serializable extra = intent.getSerializableExtra("mesObject");
        if (null != extra) {
            notifyInfo = (NotifyInfo) extra;
        }
    }

    private void judgeGoTo() {
        Logger.info(TAG, ">>123=== judgeGoTo  notifyInfo = " + notifyInfo);
        if (null != notifyInfo) {
            //判断程序是否在运行，如果在运行, 直接进入直播间
            boolean isAppRunning = MainActivity.active;
            Logger.info(TAG, ">>123=== judgeGoTo  isAppRunning = " + isAppRunning);
            Intent i = null;
            String pageName = null;
            // Chooses the channel page name for the enterFrom extra: "Push" for "playing", which
            // also reports a remark carrying the room id, and "Push.New" for "new", "star" and
            // "peer". Any other type leaves the page name null.
            if (TextUtils.equals(notifyInfo.type, "playing")) {
                RemarkReporter.insertNormalRemarkPairs("600", "60001", new String[]{"roomId", String.valueOf(notifyInfo.roomId)});
                pageName = "Push";
            } else if (TextUtils.equals(notifyInfo.type, "new") || TextUtils.equals(notifyInfo.type, "star")
                    || TextUtils.equals(notifyInfo.type, "peer")) {
                pageName = "Push.New";
            }

            // In the running case no intent is built. A type outside the listed ones, including
            // "immsg", which TransActivity does handle, does nothing and keeps notifyInfo set.
            if (isAppRunning) {
                if (TextUtils.equals(notifyInfo.type, "playing") || TextUtils.equals(notifyInfo.type, "new") || TextUtils.equals(notifyInfo.type, "star")
                        || TextUtils.equals(notifyInfo.type, "peer")) {
                    openRoom(pageName);
                    return;
                } else if (TextUtils.equals(notifyInfo.type, "dynamic")) {
                    openDynamic();
                    return;
                } else if (TextUtils.equals(notifyInfo.type, "topic")) {
                    openTopic();
                    return;
                } else if (TextUtils.equals(notifyInfo.type, "meshow_im_notify")) {
                    openIMDetail();
                    return;
                }
            } else {
                // Starts Loading when launchFlag is false, or when the brand matches and Loading
                // has not launched yet. For example, launchFlag true on another brand leaves i
                // null, so nothing starts and notifyInfo is kept.
                if (!notifyInfo.launchFlag || (TextUtils.equals(Build.BRAND, brand) && !Loading.isLaunched)) {
                    i = new Intent(context, Loading.class);
                } else {
                    i = null;
                }
            }

            if (i != null) {
                if (null != notifyInfo && !"launch".equals(notifyInfo.type)) {
                    i.putExtra("mesObject", notifyInfo);
                }
                i.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, pageName));
                i.putExtra("networkTip", true);
                launchIntent(i);
            }
        }
    }

    private void launchIntent(Intent intent) {
        // Starting an activity from a receiver context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        notifyInfo = null;
    }

    private void openIMDetail() {
        MeshowIMDetailActivity.startChat(context, BangImUtils.toImId(notifyInfo.j), BaseImDetailView.DisplayMode.NAMECARD, true);
        notifyInfo = null;
    }

    private void openTopic() {
    }

    private void openDynamic() {
    }

    /**
     * Unlike TransActivity, this passes no channel URL to buildRoomIntent and adds no reorder or
     * single-top flags. It sets enterFrom from the page name chosen in judgeGoTo instead.
     */
    private void openRoom(String remark) {
        if (null == notifyInfo) {
            return;
        }

        long userId = notifyInfo.roomId;
        if (userId <= 0) {
            Logger.error(TAG, "push message has an error no roomid");
            notifyInfo = null;
            return;
        }

        try {
            AppEnvironment.versionCode = notifyInfo.type.equals("playing") ? 1 : 2;
            Intent intent = CommonUtil.buildRoomIntent(context, userId, userId, notifyInfo.roomType, notifyInfo.roomMode, null);
            intent.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, remark));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtil.openRoomFromIntent(context, intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Clearing here, and also in the room-id error branch, stops a later onResult from opening
        // the same room again.
        notifyInfo = null;
    }

    /**
     * Must be called once, when the owner is done with the receiver. After it, context is null and
     * the instance cannot route anything.
     */
    public void release() {
        if (registrationId != null) {
            RequestDispatcher.getInstance().unregister(registrationId);
            registrationId = null;
        }
        context.unregisterReceiver(this);
        context = null;
    }

    @Override
    public void onResult(ResponseParser responseParser) throws Exception {
        if (responseParser instanceof ParseResultHolder) {
            // Only ParseResultHolder results with this state re-run routing, and judgeGoTo does
            // nothing if notifyInfo was already cleared.
            if (responseParser.getState() == -65482) {
                judgeGoTo();
            }
        }
    }
}
