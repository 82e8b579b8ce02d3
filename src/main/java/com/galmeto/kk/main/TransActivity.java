/*
 * Routes a tapped push notification to its target screen, then finishes itself on every path.
 * onCreate runs loadNotifyInfo before routeNotify, so routing sees the NotifyInfo from the
 * launching intent. When MainActivity is active or Loading has launched, room types and IM types
 * open their screens directly, and anything else falls through to MainActivity. Otherwise Loading
 * is started, and the notification is handed on under the same "mesObject" extra, except for the
 * "launch" type.
 */
package com.galmeto.kk.main;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.im.MeshowIMDetailActivity;

import java.io.Serializable;

public class TransActivity extends BaseActivity {

    /**
     * Stays null when the launching intent has no "mesObject" extra; routeNotify and openRoom both
     * handle that case.
     */
    private NotifyInfo notifyInfo;

    private final static String TAG = TransActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_trans_layout);
        loadNotifyInfo();
        routeNotify();
    }

    private void loadNotifyInfo() {
        Serializable extra = getIntent().getSerializableExtra("mesObject");
        if (null != extra) {
            notifyInfo = (NotifyInfo) extra;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void routeNotify() {
        Intent i = null;

        // Treats the app as running if either flag is set. When neither is set, every notification
        // type goes through the Loading screen instead of opening a screen directly.
        if (MainActivity.active || Loading.isLaunched) {
            if (null == notifyInfo || null == notifyInfo.type) {
                // no notification to route, open the main screen below
            } else if ("playing".equals(notifyInfo.type) || "new".equals(notifyInfo.type) || "star".equals(notifyInfo.type) || "peer".equals(notifyInfo.type)) {
                openRoom();
                finish();
                return;
            } else if (notifyInfo.type.equals("dynamic")) {
                openDynamic();
                finish();
                return;
            } else if (notifyInfo.type.equals("topic")) {
                openTopic();
                finish();
                return;
            } else if (notifyInfo.type.equals("meshow_im_notify") || notifyInfo.type.equals("immsg")) {
                openIMDetail();
                finish();
                return;
            }

            // Reached when the notification is null, has no type, or has an unmatched type.
            // "dynamic" and "topic" also finish here without starting anything, because their open
            // methods have empty bodies.
            i = new Intent(this, MainActivity.class);
        } else {
            i = new Intent(this, Loading.class);
        }

        // A null notification and the "launch" type both start the target screen without a
        // "mesObject" extra.
        if (null != notifyInfo && !"launch".equals(notifyInfo.type)) {
            i.putExtra("mesObject", notifyInfo);
        }

        i.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, "Push"));
        i.putExtra("networkTip", true);
        startActivity(i);
        finish();
    }

    private void openIMDetail() {
        MeshowIMDetailActivity.startChat(this, BangImUtils.toImId(notifyInfo.j), BaseImDetailView.DisplayMode.NAMECARD, false);
    }

    private void openTopic() {
    }

    private void openDynamic() {
    }

    private void openRoom() {
        if (null == notifyInfo) {
            return;
        }

        // The room id is passed as both id arguments of buildRoomIntent. A value of zero or less
        // logs an error and opens nothing, but routeNotify still finishes the activity.
        long userId = notifyInfo.roomId;
        if (userId <= 0) {
            Logger.error(TAG, "push message has an error no roomid");
            return;
        }

        try {
            // Sets the global to 1 for "playing" and to 2 for the other room types, which are
            // "new", "star" and "peer".
            AppEnvironment.versionCode = notifyInfo.type.equals("playing") ? 1 : 2;

            String url = CommonUtil.buildChannelUrl(null, "Push");
            Intent intent = CommonUtil.buildRoomIntent(this, userId, userId, notifyInfo.roomType, notifyInfo.roomMode, url);
            intent.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, "Push"));

            // AppEnvironment.cacheTimeout holds the room id last opened here, and 0 means no flag
            // is added and nothing is recorded. For example, if it holds 500, a push for room 500
            // adds REORDER_TO_FRONT, while a push for room 600 adds SINGLE_TOP and stores 600.
            if (AppEnvironment.cacheTimeout != 0) {
                if (AppEnvironment.cacheTimeout == userId) {
                    AppEnvironment.cacheTimeout = userId;
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (AppEnvironment.cacheTimeout != userId) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AppEnvironment.cacheTimeout = userId;
                }
            }

            CommonUtil.openRoomFromIntent(this, intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


}
