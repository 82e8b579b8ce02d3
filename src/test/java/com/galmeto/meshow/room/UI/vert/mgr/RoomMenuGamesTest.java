package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.compservice.meshowfragment.callback.MeshowFragmentCallback;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONArray;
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

import java.lang.reflect.Field;

/**
 * The room menu's 游戏 tab: entering a room asks for the room's games (80001001), and the menu,
 * opened as the room's own opener opens it (the fragment's callback showMenu), lists every game the
 * data gives the room; a room with none shows no 游戏 tab. An error answer would list nothing and
 * leave the tab showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomMenuGamesTest {
    static StandInServer server;
    static JSONArray rooms;
    static JSONArray games;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        games = new JSONArray()
                .put(new JSONObject().put("gameId", 31).put("gameName", "幸运转盘"))
                .put(new JSONObject().put("gameId", 32).put("gameName", "欢乐骰子"))
                .put(new JSONObject().put("gameId", 33).put("gameName", "猜拳大战"));
        data.put("games", games);
        rooms = data.getJSONArray("rooms");
        // 20002 gets two games, the program room 20001 one; 20006 none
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
        for (int i : new int[] {1, 0, 5}) {
            JSONObject room = rooms.getJSONObject(i);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            intent.putExtra("roomId", room.getLong("roomId"));
            intent.putExtra("userId", room.getLong("userId"));
            intent.putExtra("roomSource", room.getInt("roomSource"));
            ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            try {
                KKRoomActivity roomScreen = controller.get();
                BaseMeshowFragment<?> fragment = waitFor(() -> AppTestSupport.roomFragment(roomScreen, BaseMeshowFragment.class));
                Field callback = BaseMeshowFragment.class.getDeclaredField("fragmentCallback");
                callback.setAccessible(true);
                ((MeshowFragmentCallback) callback.get(fragment)).showMenu();
                View menu = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView();
                View gameTab = menu.findViewById(R.id.game_btn);
                JSONArray gameIds = room.optJSONArray("gameIds");
                if (gameIds == null) {
                    waitFor(() -> gameTab.getVisibility() == View.GONE);
                    continue;
                }
                gameTab.performClick();
                for (int g = 0; g < gameIds.length(); g++) {
                    String name = gameName(gameIds.getInt(g));
                    waitFor(() -> findText(menu, name) != null);
                }
            } finally {
                AppTestSupport.leaveRoom(controller);
            }
        }
    }

    /** The data's name of the game. */
    static String gameName(int gameId) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("gameId") == gameId) {
                return games.getJSONObject(i).getString("gameName");
            }
        }
        throw new AssertionError("no game " + gameId);
    }
}
