package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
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

/**
 * Entering a room shows no error toast, as a guest and signed in: each request the start and the
 * room send with a toast for an error (the actor's represent ranking, the config keys of PK videos
 * and voices and of the chat's quick replies, and for a signed-in user the horn tickets and the
 * nobility medal) gets an answer the app takes. An unknown request's answer toasts 未知错误.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomEntryToastTest {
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
    public void enteringRoomsShowsNoErrorToast() throws Exception {
        for (boolean signedIn : new boolean[] {false, true}) {
            if (signedIn) {
                AppTestSupport.logIn(AppTestSupport.account(data, "xingye01"));
            }
            // 20002 and 20006
            for (int i : new int[] {1, 5}) {
                JSONObject room = data.getJSONArray("rooms").getJSONObject(i);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
                intent.putExtra("roomId", room.getLong("roomId"));
                intent.putExtra("userId", room.getLong("userId"));
                intent.putExtra("roomSource", room.getInt("roomSource"));
                ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
                try {
                    KKRoomActivity roomScreen = controller.get();
                    String nickname = room.getString("nickname");
                    // the room's info and, with it, the chat, whose panel asks for its quick replies and horn tickets
                    waitFor(() -> roomScreen.getRoomInfo() != null && nickname.equals(roomScreen.getRoomInfo().getNickname())
                            && roomScreen.findViewById(R.id.real_chat_view) != null);
                    AppTestSupport.waitForRequests();
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals("room " + nickname + (signedIn ? " signed in" : "") + " toasted " + ShadowToast.getTextOfLatestToast(),
                            0, ShadowToast.shownToastCount());
                } finally {
                    AppTestSupport.leaveRoom(controller);
                }
            }
        }
    }
}
