package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.hori.HoriFragment;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The landscape bar, in a program room with a portrait video (20001) and one with a landscape
 * video (20004, screenType 2): its danmaku switch turns danmaku off and on again with a toast each
 * time, its more button opens the room menu, its rotate button turns the room upright and its exit
 * button leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeBarTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // Set first; the next line looks the room up through LandscapeTest.
        LandscapeTest.rooms = data.getJSONArray("rooms");
        // Changed before the data goes to startServer.
        LandscapeTest.room(20004).put("screenType", 2);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void barTurnsBackSwitchesDanmakuOpensTheMenuAndLeaves() throws Exception {
        // 4L << 30 is 4,294,967,296 bytes, 4 GiB; the outer finally sets it back to 0 whatever
        // happens in the rooms.
        AppTestSupport.setDeviceMemory(4L << 30);
        try {
            for (long roomId : new long[]{20001, 20004}) {
                ActivityController<KKRoomActivity> controller = LandscapeTest.enter(LandscapeTest.room(roomId));
                try {
                    KKRoomActivity roomScreen = controller.get();
                    // The lambda yields null until room info exists, and waitFor keeps polling on
                    // null, so the fragment is looked up only in a loaded room.
                    MeshowVertProgramFragment vert = waitFor(() -> roomScreen.getRoomInfo() != null
                            ? roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
                    HoriFragment hori = sideways(vert);
                    View danmaku = hori.getView().findViewById(R.id.sv_danmaku);
                    // The same button toggles: the first click turns danmaku off, the second back
                    // on, and the toast and the danmaku view's visibility are checked after each.
                    hori.getView().findViewById(R.id.btn_danmaku).performClick();
                    assertEquals("弹幕礼物已关闭", ShadowToast.getTextOfLatestToast());
                    assertEquals(View.GONE, danmaku.getVisibility());
                    hori.getView().findViewById(R.id.btn_danmaku).performClick();
                    assertEquals("弹幕礼物已开启", ShadowToast.getTextOfLatestToast());
                    assertEquals(View.VISIBLE, danmaku.getVisibility());

                    // Only the menu's appearance is checked here, so it is dismissed at once.
                    openMenu(hori).dismiss();

                    hori.getView().findViewById(R.id.btn_rotate).performClick();
                    // Rotating back must bring back the very same portrait fragment instance,
                    // compared with ==.
                    waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() == vert);
                    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, roomScreen.getRequestedOrientation());
                    assertFalse(roomScreen.isFinishing());

                    // The rotate button left the room upright, so it is turned sideways again to
                    // reach the exit button on the bar.
                    sideways(vert).getView().findViewById(R.id.btn_close).performClick();
                    assertTrue(roomScreen.isFinishing());
                } finally {
                    // Runs even when an assertion fails, so the next room is entered only after
                    // this one is left.
                    AppTestSupport.leaveRoom(controller);
                }
            }
        } finally {
            AppTestSupport.setDeviceMemory(0);
        }
    }

    /** Turns the room sideways as its rotate asks (see LandscapeTest) and returns the landscape fragment. */
    public static HoriFragment sideways(MeshowVertProgramFragment vert) throws Exception {
        ((MeshowRoomAction) vert.getRoom()).toggleOrientation();
        // Polls until RoomFragmentManager's current fragment is a HoriFragment, then returns it
        // cast.
        HoriFragment hori = waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() instanceof HoriFragment
                ? (HoriFragment) RoomFragmentManager.getInstance().getCurrentFragment() : null);
        // Checked only once the landscape fragment is current.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vert.getActivity().getRequestedOrientation());
        return hori;
    }

    /** Taps the landscape bar's more button and returns the room menu it opens. */
    public static PopupWindow openMenu(HoriFragment hori) throws Exception {
        hori.getView().findViewById(R.id.btn_more).performClick();
        return waitFor(() -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A showing popup that holds more_btn is taken as the room menu; any other latest
            // popup keeps the wait going.
            return latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.more_btn) != null ? latest : null;
        });
    }
}
