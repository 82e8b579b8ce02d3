/*
 * Serves the unchanged start data and enters three rooms one after another. Each room is entered
 * by building KKRoomActivity directly from an intent that carries the room's ids. For each room
 * the test waits until the info belongs to that room, then waits for the ranking answer to set
 * pageIndex. It drains outstanding requests and the main looper, and only then asserts that no
 * toast was shown and that the place and representer count match the table.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.R;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The actor's represent ranking a room asks for on entering (51020101): the room keeps the actor's
 * place and how many represent it (pageIndex, count) and shows no error toast, for an actor with a
 * place (the data's 20001 and 20003, places 1 and 2) and one without (20002). Read as an error, a
 * place would toast 未知错误 and leave the room's place unset (-1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomRepresentTest {
    static StandInServer server;
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void roomKeepsTheActorsPlace() throws Exception {
        // room index, place, representers: 20001 has two, 20003 one, 20002 none
        for (int[] expected : new int[][] {{0, 1, 2}, {2, 2, 1}, {1, 0, 0}}) {
            // expected[0] picks the room, and the other two entries are the expected pageIndex and
            // count.
            JSONObject room = rooms.getJSONObject(expected[0]);
            // The extras copy the room's roomId, userId and roomSource from the data.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            intent.putExtra("roomId", room.getLong("roomId"));
            intent.putExtra("userId", room.getLong("userId"));
            intent.putExtra("roomSource", room.getInt("roomSource"));
            // setup() drives the activity through create, start and resume before the waits begin.
            ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            try {
                KKRoomActivity roomScreen = controller.get();
                String nickname = room.getString("nickname");
                // Matching the nickname ties the info to this room, and the chat view must be
                // present as well.
                waitFor(() -> roomScreen.getRoomInfo() != null && nickname.equals(roomScreen.getRoomInfo().getNickname())
                        && roomScreen.findViewById(R.id.real_chat_view) != null);
                // Returns null while pageIndex is still the unset -1. For 20002 the expected place
                // is 0, so it must also change from -1.
                waitUpTo(AppTestSupport.WAIT_MS, () -> roomScreen.getRoomInfo().pageIndex != -1 ? true : null);
                AppTestSupport.waitForRequests();
                // Idling after the requests lets a toast that is posted late still be counted.
                shadowOf(Looper.getMainLooper()).idle();
                GiftListInfo info = roomScreen.getRoomInfo();
                // The message carries the latest toast's text, so a failure shows what was
                // toasted.
                assertEquals("room " + nickname + " toasted " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
                assertEquals(nickname + "'s place", expected[1], info.pageIndex);
                assertEquals(nickname + "'s representers", expected[2], info.count);
            } finally {
                // Each room is left before the next intent is built, even when an assertion fails.
                AppTestSupport.leaveRoom(controller);
            }
        }
    }
}
