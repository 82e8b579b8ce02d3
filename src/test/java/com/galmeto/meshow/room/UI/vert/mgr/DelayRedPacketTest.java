package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.LandscapeTest;
import com.galmeto.meshow.room.R;
import com.galmeto.stubserver.StandInServer;

import java.util.ArrayList;
import java.util.List;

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
 * A room's delayed red packets (51011303): entering a room whose data holds a waiting packet shows
 * the countdown panel, its time left going down each second, and the panel goes when the time is
 * up; of two packets the one that opens first counts down, then the other (the time shown goes up
 * once); a room with none shows no panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DelayRedPacketTest {
    static StandInServer server;
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        // 20002 one packet, 20003 two (the later one listed first), 20004 none
        rooms.getJSONObject(1).put("delayRedPackets", new JSONArray().put(packet("20002-d1", 4)));
        rooms.getJSONObject(2).put("delayRedPackets", new JSONArray().put(packet("20003-d2", 6)).put(packet("20003-d1", 3)));
        server = AppTestSupport.startServer(data);
    }

    static JSONObject packet(String sendId, int opensAfter) throws Exception {
        return new JSONObject().put("sendId", sendId).put("nickname", "红包达人").put("redName", "延时红包")
                .put("amount", 1000).put("opensAfter", opensAfter);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void waitingPacketsCountDown() throws Exception {
        // Index 3 gets no delayRedPackets key, so optJSONArray returns null there and that room
        // takes the no-panel branch.
        for (int i : new int[] {1, 2, 3}) {
            JSONObject room = rooms.getJSONObject(i);
            ActivityController<KKRoomActivity> controller = LandscapeTest.enter(room);
            try {
                KKRoomActivity roomScreen = controller.get();
                JSONArray packets = room.optJSONArray("delayRedPackets");
                if (packets == null) {
                    // With no panel to wait for, the check first lets the room info, pending
                    // requests and queued main-looper work finish, so a panel that would appear
                    // has had its chance.
                    waitFor(() -> roomScreen.getRoomInfo() != null);
                    AppTestSupport.waitForRequests();
                    shadowOf(Looper.getMainLooper()).idle();
                    View countDown = roomScreen.findViewById(R.id.count_down);
                    assertTrue(countDown == null || !countDown.isShown());
                    continue;
                }
                // Waits for a shown panel with non-empty text, so the first parse below has a
                // minutes:seconds value.
                TextView countDown = waitFor(() -> {
                    TextView view = roomScreen.findViewById(R.id.count_down);
                    return view != null && view.isShown() && view.length() > 0 ? view : null;
                });
                // the seconds shown, each change, until the panel goes
                List<Integer> seconds = new ArrayList<>();
                waitFor(() -> {
                    if (!countDown.isShown()) {
                        return true;
                    }
                    String[] shown = countDown.getText().toString().split(":");
                    // For example, 01:05 gives 1*60+5 = 65.
                    int left = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
                    // The poll runs many times per shown second, so a value is added only when it
                    // differs from the last one; 3,3,2,2,1 is stored as 3,2,1.
                    if (seconds.isEmpty() || seconds.get(seconds.size() - 1) != left) {
                        seconds.add(left);
                    }
                    return false;
                });
                int rises = 0;
                for (int s = 1; s < seconds.size(); s++) {
                    rises += seconds.get(s) > seconds.get(s - 1) ? 1 : 0;
                }
                // More values than packets shows the time went down, and a rise count of one less
                // than the packets shows each later packet took over once; for example, two
                // packets shown as 3,2,1,3,2,1 give 6 > 2 and 1 rise.
                assertTrue(room.getString("nickname") + " showed " + seconds, seconds.size() > packets.length());
                assertEquals(room.getString("nickname") + " showed " + seconds, packets.length() - 1, rises);
            } finally {
                // Leaving in finally keeps a failed room's screen from staying open while the next
                // room is entered.
                AppTestSupport.leaveRoom(controller);
            }
        }
    }
}
