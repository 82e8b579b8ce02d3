package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.ijkplayer.VideoManager;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * Live end: the actor stops the live of the room the user watches (the data's liveEndsAfter); the
 * room's video stops and the room's managers hear of the live's end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveEndTest {
    static StandInServer server;
    static JSONObject room;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        room = data.getJSONArray("rooms").getJSONObject(3);
        room.put("liveEndsAfter", 2);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void liveEndStopsTheRoom() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        KKRoomActivity roomScreen = screens.closeAfterTest(Robolectric.buildActivity(KKRoomActivity.class, intent).setup()).get();
        waitFor(() -> roomScreen.getRoomInfo() != null ? roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
        boolean[] heard = new boolean[1];
        new BaseManager() {
            @Override
            public void onLiveEnd() {
                heard[0] = true;
            }
        };
        waitFor(() -> heard[0]);
        assertFalse(VideoManager.getInstance().isPlaying());
        assertFalse(roomScreen.isFinishing());
    }
}
