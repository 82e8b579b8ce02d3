package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.LandscapeBarTest;
import com.galmeto.kkcommon.activity.LandscapeTest;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The room menu's 更多 tab, the menu opened from the landscape bar: an actor with a level and points
 * has its 隐身 entry, which turns stealth on and then off; an account without a level has nothing
 * there.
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

    @Before
    public void phoneMemory() throws Exception {
        AppTestSupport.setDeviceMemory(4L << 30);
    }

    @After
    public void memoryBack() throws Exception {
        AppTestSupport.setDeviceMemory(0);
    }

    @Test
    public void anActorTurnsStealthOnAndOff() throws Exception {
        AppTestSupport.logIn(AppTestSupport.account(data, "juzi02"));
        ActivityController<KKRoomActivity> controller = LandscapeTest.enter(data.getJSONArray("rooms").getJSONObject(2));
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
        ActivityController<KKRoomActivity> controller = LandscapeTest.enter(data.getJSONArray("rooms").getJSONObject(2));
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
     * The room's menu as a user opens it: the room turned sideways and the landscape bar's more
     * button tapped, with its 更多 tab tapped.
     */
    static View openMoreTab(KKRoomActivity room) throws Exception {
        MeshowVertProgramFragment vert = waitFor(() -> room.getRoomInfo() != null
                ? AppTestSupport.roomFragment(room, MeshowVertProgramFragment.class) : null);
        View menu = LandscapeBarTest.openMenu(LandscapeBarTest.sideways(vert)).getContentView();
        menu.findViewById(R.id.more_btn).performClick();
        return menu;
    }
}
