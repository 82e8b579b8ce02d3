/*
 * Runs one test over three rooms in turn, all served from a single server built from the shared
 * start data, with room 20004 marked as screenType 2 before the server starts. For each room the
 * test waits for its upright fragment and calls toggleOrientation on the room's action. For the
 * audio room it checks that nothing changed. For the others it waits for the sideways fragment,
 * opens the gift panel, presses back and waits for the upright fragment. The rooms array is shared
 * by the setup, room() and the test, and enter() turns a room's fields into the activity intent.
 */
package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.hori.HoriFragment;
import com.galmeto.meshow.room.UI.vert.AudioVertFragment;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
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

/**
 * Landscape: on a device with a phone's memory, a program room with a portrait video (20001) and
 * one with a landscape video (20004, screenType 2) turn sideways to the landscape fragment, whose
 * gift button opens the landscape gift panel, and back turns them upright again with the room
 * open; the audio room (20008) has no landscape fragment and stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeTest {
    static StandInServer server;
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        // The change is made before startServer, so the server serves it; enter() reads the same
        // field, so only this room gets a screenType other than the default 1.
        room(20004).put("screenType", 2);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void roomsTurnSidewaysAndBack() throws Exception {
        // 4L << 30 is 4,294,967,296 bytes (4 GiB); the outer finally sets it back to 0 so later
        // tests do not inherit it.
        AppTestSupport.setDeviceMemory(4L << 30);
        try {
            // Rooms run in this order, and each is left in the inner finally before the next is
            // entered, even when its checks fail.
            for (long roomId : new long[]{20001, 20004, 20008}) {
                ActivityController<KKRoomActivity> controller = enter(room(roomId));
                try {
                    KKRoomActivity roomScreen = controller.get();
                    // Only room 20008 is expected to open the audio fragment; the other two open
                    // the program fragment.
                    Class<? extends Fragment> kind = roomId == 20008 ? AudioVertFragment.class : MeshowVertProgramFragment.class;
                    // getRoomInfo stays null until the room's info arrives, so the lambda returns
                    // null and waitFor keeps polling until the fragment can be looked up.
                    Fragment vert = waitFor(() -> roomScreen.getRoomInfo() != null ? roomFragment(roomScreen, kind) : null);
                    // Only rooms whose data names an actorId wait for the gift target; the same
                    // test decides the receiver check after the panel opens.
                    if (room(roomId).has("actorId")) {
                        // the actor on stage has come over the room's socket: the room's gifts go to it
                        String actor = room(room(roomId).getLong("actorId")).getString("nickname");
                        waitFor(() -> actor.equals(GiftSelection.getInstance().giftExtra.getUserName()));
                    }
                    // what the room's rotate (switchOrientation, the landscape bar's onRotate) asks of the room
                    ((MeshowRoomAction) ((BaseMeshowFragment<?>) vert).getRoom()).toggleOrientation();
                    // For the audio room there is no fragment at index 2 and the orientation stays
                    // portrait; continue skips the rest, but the finally still leaves the room.
                    if (roomId == 20008) {
                        assertNull(RoomFragmentManager.getInstance().getFragment(2));
                        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, roomScreen.getRequestedOrientation());
                        continue;
                    }
                    // The current fragment is polled first, and only then is the HoriFragment
                    // looked up on the screen.
                    HoriFragment hori = waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() instanceof HoriFragment
                            ? roomFragment(roomScreen, HoriFragment.class) : null);
                    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, roomScreen.getRequestedOrientation());
                    hori.getView().findViewById(R.id.btn_gift).performClick();
                    // Polls until the landscape fragment's room listener reports its popup as
                    // showing, then keeps that PopupWindow.
                    PopupWindow gifts = waitFor(() -> hori.roomListener.isShowing() ? hori.roomListener.getPopupWindow() : null);
                    // The panel must be anchored on the fragment's room_root view.
                    assertEquals(hori.getView().findViewById(R.id.room_root), hori.roomListener.getAnchorView());
                    if (room(roomId).has("actorId")) {
                        // the actor on stage is the receiver, by name
                        TextView receiver = gifts.getContentView().findViewById(R.id.selected_name);
                        assertEquals(room(room(roomId).getLong("actorId")).getString("nickname"), receiver.getText().toString());
                    }
                    gifts.dismiss();
                    // back turns the room upright and leaves it open
                    roomScreen.onBackPressed();
                    // Waits until the current fragment is once more the exact vert instance found
                    // before the toggle.
                    waitFor(() -> RoomFragmentManager.getInstance().getCurrentFragment() == vert);
                    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, roomScreen.getRequestedOrientation());
                    assertFalse(roomScreen.isFinishing());
                } finally {
                    AppTestSupport.leaveRoom(controller);
                }
            }
        } finally {
            AppTestSupport.setDeviceMemory(0);
        }
    }

    /**
     * Linear search of the shared array that returns the first entry with the id; an unknown id
     * throws AssertionError and fails the test with that id.
     */
    static JSONObject room(long roomId) throws Exception {
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getLong("roomId") == roomId) {
                return rooms.getJSONObject(i);
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    /**
     * setup() drives the activity through create, start and resume; getLong and getInt throw
     * JSONException when a field is missing, but screenType falls back to 1.
     */
    public static ActivityController<KKRoomActivity> enter(JSONObject room) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        intent.putExtra("screenType", room.optInt("screenType", 1));
        return Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
    }
}
