package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.compservice.meshowfragment.callback.MeshowFragmentCallback;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The room menu's 更多 tab: an actor with a level and points has its 隐身 entry, which turns stealth
 * on and then off; an account without a level has nothing there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomStealthTest {
    static StandInServer server;
    static JSONObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void anActorTurnsStealthOnAndOff() throws Exception {
        AppTestSupport.logIn(AppTestSupport.account(data, "juzi02"));
        ActivityController<KKRoomActivity> controller = enter(data.getJSONArray("rooms").getJSONObject(2));
        try {
            View menu = openMoreTab(controller.get());
            // the own card's level and points bring the entry
            clickItem(waitFor(() -> findText(menu, "隐身")));
            // the switch's toast (a later one may have taken its place), and the entry turned
            waitFor(() -> ShadowToast.showedToast("已开启隐身"));
            clickItem(waitFor(() -> findText(menu, "取消隐身")));
            waitFor(() -> ShadowToast.showedToast("已关闭隐身"));
            waitFor(() -> findText(menu, "隐身") != null);
        } finally {
            AppTestSupport.leaveRoom(controller);
            CommonSetting.getInstance().logout();
        }
    }

    @Test
    public void anAccountWithoutALevelHasNoEntry() throws Exception {
        AppTestSupport.logIn(AppTestSupport.account(data, "xingye01"));
        ActivityController<KKRoomActivity> controller = enter(data.getJSONArray("rooms").getJSONObject(2));
        try {
            View menu = openMoreTab(controller.get());
            waitFor(() -> findText(menu, "暂无内容"));
            assertNull(findText(menu, "隐身"));
        } finally {
            AppTestSupport.leaveRoom(controller);
            CommonSetting.getInstance().logout();
        }
    }

    /**
     * The room's menu as the room opens it (its fragment callback's showMenu), once the own card has
     * come back, with its 更多 tab tapped.
     */
    static View openMoreTab(KKRoomActivity room) throws Exception {
        BaseMeshowFragment fragment = waitFor(() -> room.getRoomInfo() != null ? AppTestSupport.roomFragment(room, BaseMeshowFragment.class) : null);
        Field callback = BaseMeshowFragment.class.getDeclaredField("fragmentCallback");
        callback.setAccessible(true);
        ((MeshowFragmentCallback) callback.get(fragment)).showMenu();
        PopupWindow popup = waitFor(() -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.more_btn) != null ? latest : null;
        });
        View menu = popup.getContentView();
        menu.findViewById(R.id.more_btn).performClick();
        return menu;
    }

    static ActivityController<KKRoomActivity> enter(JSONObject room) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        return Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
    }
}
