/*
 * Tests that a game picked in the landscape room menu closes the menu and starts the right screen,
 * on its own StandInServer started from the start data. The single test sets device memory, signs
 * in as juzi02, enters rooms[8] and switches its vertical fragment to the horizontal one. It
 * registers a launcher activity for the third-party game's package and drains the screens already
 * started. For each of the first four games it opens the menu and the game tab, picks the game,
 * and checks the next started intent by gameType. In finally it leaves the room and resets device
 * memory to 0.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.PopupWindow;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.homeFrag.BannerLinkTest;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.LandscapeBarTest;
import com.galmeto.kkcommon.activity.LandscapeTest;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.widget.ActionWebview;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.hori.HoriFragment;
import com.galmeto.meshow.room.UI.vert.GuestVertFragment;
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

/**
 * A game picked in the room menu's 游戏 tab (20009, signed in as juzi02) closes the menu and opens
 * the game: the 网页 and the 活动页 game each its own gameUrl in the web screen, the 第三方 game
 * its app (installed on the phone) by the app's launch intent, and the 进入房间 game the room its
 * link names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomMenuGamePickTest {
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
    public void pickedGameOpensItsPageAndClosesTheMenu() throws Exception {
        // 4L << 30 is 4,294,967,296 bytes, 4 GiB.
        AppTestSupport.setDeviceMemory(4L << 30);
        AppTestSupport.logIn(AppTestSupport.account(data, "juzi02"));
        // Index 8 of the data's rooms is entered.
        ActivityController<KKRoomActivity> controller = LandscapeTest.enter(data.getJSONArray("rooms").getJSONObject(8));
        try {
            KKRoomActivity roomScreen = controller.get();
            // The fragment is looked up only once the room info has arrived; until then the lambda
            // returns null.
            GuestVertFragment vert = waitFor(() -> roomScreen.getRoomInfo() != null
                    ? AppTestSupport.roomFragment(roomScreen, GuestVertFragment.class) : null);
            ((MeshowRoomAction) vert.getRoom()).toggleOrientation();
            HoriFragment hori = waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() instanceof HoriFragment
                    ? (HoriFragment) RoomFragmentManager.getInstance().getCurrentFragment() : null);
            // the 第三方 game's app, installed on the phone
            ComponentName fishing = new ComponentName("org.example.fishing", "org.example.fishing.MainActivity");
            // A MAIN intent filter with the LAUNCHER category lets the package manager resolve the
            // app's launch intent to the fishing activity.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(fishing);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(fishing, launcher);
            // Empties the queue of started screens, so the first screen taken after a pick is that
            // pick's.
            while (BannerLinkTest.nextScreen() != null) {
                // the screens started before the picks
            }
            // Only games 0 to 3 are picked, so the data's games array needs at least four entries.
            // The menu is reopened for each pick because a pick closes it.
            for (int g = 0; g < 4; g++) {
                JSONObject game = data.getJSONArray("games").getJSONObject(g);
                PopupWindow menu = LandscapeBarTest.openMenu(hori);
                menu.getContentView().findViewById(R.id.game_btn).performClick();
                clickItem(waitFor(() -> findText(menu.getContentView(), game.optString("gameName"))));
                // The menu must be closed by the time the game's screen has started.
                Intent opened = waitFor(BannerLinkTest::nextScreen);
                assertFalse(menu.isShowing());
                // gameType 3 should start the installed app's activity, and 1 a room screen whose
                // roomId extra is 20001; -1 shows up when the extra is absent. Every other type
                // should open the web screen with the game's gameUrl.
                if (game.getInt("gameType") == 3) {
                    assertEquals(fishing, opened.getComponent());
                } else if (game.getInt("gameType") == 1) {
                    assertEquals(KKRoomActivity.class.getName(), opened.getComponent().getClassName());
                    assertEquals(20001, opened.getLongExtra("roomId", -1));
                } else {
                    assertEquals(ActionWebview.class.getName(), opened.getComponent().getClassName());
                    assertEquals(game.getString("gameUrl"), opened.getStringExtra("ActionWebview.url"));
                }
            }
        } finally {
            // Runs in finally so the room is left and device memory reset to 0 even when an
            // assertion fails.
            AppTestSupport.leaveRoom(controller);
            AppTestSupport.setDeviceMemory(0);
        }
    }
}
