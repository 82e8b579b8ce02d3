package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.meshow.room.UI.vert.AudioVertFragment;
import com.galmeto.meshow.room.UI.vert.GuestVertFragment;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.UI.vert.MicVertFragment;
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

import java.util.Map;

/**
 * Entering a live room: a tap on a room of the home feed opens the room screen with that room's
 * extras, and the room screen shows its fragment (the program room's, for the data's roomSource 8)
 * with the top bar and the room info panel; the room's info arrives over the room's socket and
 * the room shows its actor's name and the chat.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomEntryTest {
    static StandInServer server;
    /** The first room of the data file, renamed: the name the room shows can only come from here. */
    static JSONObject room;
    static final String ROOM_NAME = "测试房间七";
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        room = rooms.getJSONObject(0);
        room.put("nickname", ROOM_NAME);
        // no actor on stage (GiftSendTest enters it with one): the info panel keeps the room's own name
        room.remove("actorId");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close as the system would close them. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void feedTapEntersTheRoom() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // the home feed shows the room once the server has answered; the user taps it
        String roomName = room.getString("nickname");
        View name = waitUpTo(WAIT_MS, () -> findText(main.getWindow().getDecorView(), roomName));
        assertNotNull("no room " + room.getString("nickname") + " in the home feed", name);
        clickItem(name);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opened no screen", intent);
        assertEquals(KKRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(room.getLong("roomId"), intent.getLongExtra("roomId", -1));
        assertEquals(room.getLong("userId"), intent.getLongExtra("userId", -1));
        assertEquals(room.getInt("roomSource"), intent.getIntExtra("roomSource", -1));

        KKRoomActivity roomScreen = (KKRoomActivity) screens.start(intent);
        // the room adds its fragments after a delay that depends on the device tier
        MeshowVertProgramFragment fragment = waitUpTo(5_000, () -> roomFragment(roomScreen, MeshowVertProgramFragment.class));
        assertNotNull("no room fragment", fragment);
        assertEquals(room.getLong("roomId"), roomScreen.getRoomId());
        assertTrue(roomScreen.findViewById(R.id.video_view) instanceof IjkVideoView);
        View root = fragment.getView();
        assertTrue("room fragment not shown", root != null && root.isShown());
        assertTrue(((ViewGroup) roomScreen.findViewById(R.id.frag_layout)).indexOfChild(root) >= 0);
        assertShown(root, com.galmeto.meshow.room.R.id.top_layout);
        assertShown(root, com.galmeto.meshow.room.R.id.btn_exit);
        assertShown(root, com.galmeto.meshow.room.R.id.base_roominfo_panel);
        assertShown(root, com.galmeto.meshow.room.R.id.name);
        assertFalse(roomScreen.isFinishing());

        // the room's info comes over the room's socket: the actor's name in the info panel
        TextView actorName = root.findViewById(com.galmeto.meshow.room.R.id.name);
        waitUpTo(WAIT_MS, () -> ROOM_NAME.contentEquals(actorName.getText()) ? actorName : null);
        assertEquals(ROOM_NAME, actorName.getText().toString());
        assertShown(root, com.galmeto.meshow.room.R.id.name);
        // the room's info keeps the room's source, also when the room's type was remembered from the tap
        assertEquals(room.getInt("roomSource"), roomScreen.getRoomInfo().getRoomSource());
        // and, with the room's info, the chat
        waitUpTo(WAIT_MS, () -> root.findViewById(com.galmeto.meshow.room.R.id.real_chat_view));
        assertShown(root, com.galmeto.meshow.room.R.id.real_chat_view);
        assertFalse(roomScreen.isFinishing());
    }

    /** A mic room (roomSource 1), an audio room (14) and a guest room (7) open their own fragments, each with the top bar and the owner's name. */
    @Test
    public void otherKindsOfRoomShowTheirFragments() throws Exception {
        Map<Integer, Class<? extends Fragment>> kinds = Map.of(1, MicVertFragment.class, 14, AudioVertFragment.class, 7, GuestVertFragment.class);
        int entered = 0;
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject each = rooms.getJSONObject(i);
            Class<? extends Fragment> kind = kinds.get(each.getInt("roomSource"));
            if (kind == null) {
                continue;
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            intent.putExtra("roomId", each.getLong("roomId"));
            intent.putExtra("userId", each.getLong("userId"));
            intent.putExtra("roomSource", each.getInt("roomSource"));
            ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            try {
                KKRoomActivity roomScreen = controller.get();
                String nickname = each.getString("nickname");
                Fragment fragment = waitUpTo(WAIT_MS, () -> roomScreen.getRoomInfo() != null && nickname.equals(roomScreen.getRoomInfo().getNickname())
                        ? roomFragment(roomScreen, kind) : null);
                assertNotNull("no " + kind.getSimpleName() + " for room " + nickname, fragment);
                assertTrue(fragment.getView().isShown());
                assertShown(fragment.getView(), com.galmeto.meshow.room.R.id.top_layout);
                assertShown(fragment.getView(), com.galmeto.meshow.room.R.id.btn_exit);
                // the owner's name, from the room's info
                TextView ownerName = fragment.getView().findViewById(com.galmeto.meshow.room.R.id.name);
                assertNotNull("no owner's name in room " + nickname, waitUpTo(WAIT_MS, () -> nickname.contentEquals(ownerName.getText()) ? ownerName : null));
                assertShown(fragment.getView(), com.galmeto.meshow.room.R.id.name);
                assertFalse(roomScreen.isFinishing());
            } finally {
                // the user leaves the room before entering the next (also when this one failed: a room
                // never closed keeps its fragments in RoomFragmentManager, and the next room, also of a
                // later test, removes them through its own fragment manager, which throws)
                AppTestSupport.leaveRoom(controller);
            }
            entered++;
        }
        assertEquals(kinds.size(), entered);
    }

    static void assertShown(View root, int viewId) {
        View view = root.findViewById(viewId);
        String name = root.getResources().getResourceEntryName(viewId);
        assertTrue(name + " missing", view != null);
        assertTrue(name + " not shown", view.isShown());
    }
}
