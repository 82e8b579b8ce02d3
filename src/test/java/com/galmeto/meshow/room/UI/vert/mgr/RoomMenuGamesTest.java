/*
 * Serves start data extended with three games and per-room game ids, then enters three rooms in
 * turn and checks each room's game tab against that room's ids. The static fields carry the data
 * from the class setup into the single test. For each room the test waits for the room's info,
 * opens the landscape menu through LandscapeBarTest, then either waits for the tab to hide or taps
 * it and waits for every expected name. gameName turns each id back into the name the test looks
 * for in the menu.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;

import android.view.View;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.LandscapeBarTest;
import com.galmeto.kkcommon.activity.LandscapeTest;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The room menu's 游戏 tab: a room asks for its games (80001001), and the menu, opened as a user
 * opens it (the room turned sideways, the landscape bar's more button), lists every game the data
 * gives the room; a room with none shows no 游戏 tab. An error answer would list nothing and
 * leave the tab showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomMenuGamesTest {
    /**
     * Started once for the whole class and stopped in stopServer.
     */
    static StandInServer server;
    static JSONArray rooms;
    /**
     * The one source of game names: the served data holds this array, and gameName reads it.
     */
    static JSONArray games;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        games = new JSONArray()
                .put(new JSONObject().put("gameId", 31).put("gameName", "幸运转盘"))
                .put(new JSONObject().put("gameId", 32).put("gameName", "欢乐骰子"))
                .put(new JSONObject().put("gameId", 33).put("gameName", "猜拳大战"));
        // All edits to data happen before startServer, so the served data already has the games
        // and the rooms' ids.
        data.put("games", games);
        rooms = data.getJSONArray("rooms");
        // 20002 gets two games, the program room 20001 one; 20003 none
        rooms.getJSONObject(1).put("gameIds", new JSONArray().put(33).put(31));
        rooms.getJSONObject(0).put("gameIds", new JSONArray().put(32));
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void gamesTabListsTheRoomsGames() throws Exception {
        // 4 GiB of device memory for the whole test; the outer finally sets it back to 0.
        AppTestSupport.setDeviceMemory(4L << 30);
        try {
            // Index 1 has two games, index 0 has one, and index 2 gets no gameIds here.
            for (int i : new int[] {1, 0, 2}) {
                JSONObject room = rooms.getJSONObject(i);
                ActivityController<KKRoomActivity> controller = LandscapeTest.enter(room);
                try {
                    KKRoomActivity roomScreen = controller.get();
                    // Polls until the room info has arrived, and only then looks up the vertical
                    // program fragment.
                    MeshowVertProgramFragment vert = waitFor(() -> roomScreen.getRoomInfo() != null
                            ? AppTestSupport.roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
                    View menu = LandscapeBarTest.openMenu(LandscapeBarTest.sideways(vert)).getContentView();
                    View gameTab = menu.findViewById(R.id.game_btn);
                    // Returns null when the key is absent, which marks a room without games.
                    JSONArray gameIds = room.optJSONArray("gameIds");
                    if (gameIds == null) {
                        // continue still runs the inner finally, so the room is left before the
                        // next one is entered.
                        waitFor(() -> gameTab.getVisibility() == View.GONE);
                        continue;
                    }
                    // Names are searched anywhere in the menu, so their order on screen is not
                    // checked. For example, room 1 asks for 33 and then 31.
                    gameTab.performClick();
                    for (int g = 0; g < gameIds.length(); g++) {
                        String name = gameName(gameIds.getInt(g));
                        waitFor(() -> findText(menu, name) != null);
                    }
                } finally {
                    // Runs even when a wait fails, so the next room starts from a fresh activity.
                    AppTestSupport.leaveRoom(controller);
                }
            }
        } finally {
            AppTestSupport.setDeviceMemory(0);
        }
    }

    /** The data's name of the game. */
    static String gameName(int gameId) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("gameId") == gameId) {
                return games.getJSONObject(i).getString("gameName");
            }
        }
        // An id with no entry in games fails the test rather than searching for a null name.
        throw new AssertionError("no game " + gameId);
    }
}
