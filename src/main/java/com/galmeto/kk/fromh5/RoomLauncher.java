/*
 * Takes the launch Intent and hands it on. A non-empty "route" query parameter opens through
 * UIRouter at once if MainActivity is active; otherwise it is stored on the application object and
 * the Loading screen starts. This route path finishes without the login step. Otherwise a room id,
 * screen type and room source come from the Intent extras or, failing that, from the URI query,
 * and a positive room id either opens the room directly or is stored as a map for the Loading
 * screen. Then a login starts when the user is neither logged in nor holds a token.
 */
package com.galmeto.kk.fromh5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.complib.router.ui.UIRouter;
import com.galmeto.kk.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;

import java.util.HashMap;

/**
 * Dummy activity to process router url.
 */
public class RoomLauncher extends BaseActivity {
    private static final String TAG = RoomLauncher.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose(TAG, ">>>onCreate RoomLauncher");

        setContentView(R.layout.kk_room_launcher);

        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (null != uri) {
            final String sRouter = uri.getQueryParameter("route");
            if (!TextUtils.isEmpty(sRouter)) {
                if (MainActivity.active) {
                    UIRouter.getInstance().openUri(this, sRouter, null);
                } else {
                    Logger.verbose(TAG, ">>>onCreate RoomLauncher " + KKCommonApplication.getInstance());

                    KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.launcherRouter, sRouter);
                    openLoadingActivity();
                }

                finish();
                return;
            }
        }


        // -1 means no room id; screen type and room source fall back to 1.
        long roomId = intent.getLongExtra("roomId", -1);
        int mode = intent.getIntExtra("screenType", 1);
        int channel = intent.getIntExtra("roomSource", 1);

        if (roomId <= 0) {
            Uri roomUri = getIntent().getData();
            if (roomUri != null) {

                // In debug builds the launch URI is kept in ConfigMap, and it is removed again
                // below when it yields no room id.
                if (KKCommonApplication.debugEnabled) {
                    ConfigMap.getInstance().putValue("LaunchUri", roomUri.toString());
                }

                String sRoomId = roomUri.getQueryParameter("roomId");
                String sRoomMode = roomUri.getQueryParameter("screenType");
                String sRoomChannel = roomUri.getQueryParameter("roomSource");
                roomUri.getQueryParameter("channel");

                Logger.verbose(TAG, ">>>roomId = " + sRoomId);
                // One try covers all three parses, so the first failure stops the rest, e.g.
                // roomId=5 with no screenType sets roomId to 5, then parseInt(null) throws and
                // mode and channel keep their earlier values.
                try {
                    roomId = Long.parseLong(sRoomId);
                    mode = Integer.parseInt(sRoomMode);
                    channel = Integer.parseInt(sRoomChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (roomId <= 0 && KKCommonApplication.debugEnabled) {
                    ConfigMap.getInstance().deleteKey("LaunchUri");
                }

            }
        }


        if (roomId > 0) {
            if (MainActivity.active) {
                // mainactivity is running
                Logger.verbose(TAG, ">>>>>>>>>roomId openRoom = " + roomId);
                // Room source and screen type pass through the BasicLibUtils normalizers before
                // the room opens.
                CommonUtil.openRoomWithFrom(this, roomId, roomId, BasicLibUtils.TypeUtils.normalizeType(channel), BasicLibUtils.ModeUtils.normalizeMode(mode), CommonUtil.buildChannelUrl(null, "scheme"));

            } else {
                // Keys use the same names as the Intent extras; values go in boxed as Long and
                // Integer.
                HashMap<String, Object> map = new HashMap<>();
                map.put("roomId", roomId);
                map.put("roomSource", channel);
                map.put("screenType", mode);
                KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.launcherInroom, map);
                openLoadingActivity();
            }
        } else {
            // start loading activity
            openLoadingActivity();
        }

        String token = AppSettings.getInstance().getToken();
        Logger.verbose(TAG, ">>>>>>>>>start");
        // The log shows only whether a token exists, masked as "***".
        Logger.info(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));

        if (!AppSettings.getInstance().isLoggedIn() && TextUtils.isEmpty(token)) {
            // A stored login type other than -1 reuses the saved uid, token and extra info;
            // otherwise login goes by the stored account name.
            if (AppSettings.getInstance().getLoginType() != -1) {// 已登录过的用户
                int type = AppSettings.getInstance().getLoginType();
                LoginManager.getInstance().loginByToken(type, AppSettings.getInstance().getLoginUid(), AppSettings.getInstance().getLoginToken(), AppSettings.getInstance().getLoginExtraInfo());
            } else
                LoginManager.getInstance().loginByAccountName(AppSettings.getInstance().getAccountName());
        }

        finish();
    }

    private void openLoadingActivity() {
        try {
            Intent intent = new Intent();
            // The class is loaded by name; if it is absent the exception is printed and nothing
            // starts.
            intent.setClass(this, Class.forName("com.galmeto.kk.main.Loading"));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
