package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.hori.HoriFragment;
import com.galmeto.stubserver.StandInServer;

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
 * The landscape room's anchor info: the program room 20001 shows its actor on stage (not the
 * room's owner), the room 20012 its own actor, as the portrait top bar does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeInfoTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        LandscapeTest.rooms = data.getJSONArray("rooms");
        // a live room of an actor of its own, no program room
        LandscapeTest.rooms.put(new JSONObject(LandscapeTest.room(20006).toString())
                .put("roomId", 20012).put("userId", 20012).put("nickname", "晚风电台"));
        // Room 20012 is a copy of 20006 made through its JSON text, so the copy's new roomId,
        // userId and nickname leave 20006 unchanged; it is added before the data goes to the
        // server.
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void landscapeShowsTheRoomsActor() throws Exception {
        // 4L << 30 bytes is 4 GiB; reset to 0 in the outer finally.
        AppTestSupport.setDeviceMemory(4L << 30);
        try {
            for (long roomId : new long[]{20001, 20012}) {
                JSONObject room = LandscapeTest.room(roomId);
                // With actorId, the expected name is the nickname of the room whose id equals that
                // actorId; without it, the room's own nickname.
                String actor = room.has("actorId") ? LandscapeTest.room(room.getLong("actorId")).getString("nickname") : room.getString("nickname");
                ActivityController<KKRoomActivity> controller = LandscapeTest.enter(room);
                try {
                    KKRoomActivity roomScreen = controller.get();
                    // Whatever fragment is current once room info is loaded; it is cast to
                    // BaseMeshowFragment to reach its room and turn it sideways.
                    Fragment vert = waitFor(() -> roomScreen.getRoomInfo() != null ? RoomFragmentManager.getInstance().getCurrentFragment() : null);
                    ((MeshowRoomAction) ((BaseMeshowFragment<?>) vert).getRoom()).toggleOrientation();
                    // Polls until the current fragment is landscape, then fetches it through
                    // roomFragment.
                    HoriFragment hori = waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() instanceof HoriFragment
                            ? roomFragment(roomScreen, HoriFragment.class) : null);
                    TextView name = hori.getView().findViewById(R.id.hori_actor_name);
                    // the landscape fragment is shown once the room's fragment transaction has run
                    waitFor(() -> actor.contentEquals(name.getText()) && name.isShown());
                } finally {
                    // Leaves the room even after a failed wait, before the next room is entered.
                    AppTestSupport.leaveRoom(controller);
                }
            }
        } finally {
            AppTestSupport.setDeviceMemory(0);
        }
    }
}
