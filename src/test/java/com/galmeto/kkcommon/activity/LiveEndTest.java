/*
 * Starts one server from the start data, with rooms 2 and 3 used as they come except that room 2
 * gets a liveEndsAfter value. One test enters room 2 and waits until a BaseManager hears
 * onLiveEnd. It then checks that the video is not playing, that the no-video text appears and that
 * the screen stays open. The other test enters room 3 and checks that the no-video view exists but
 * is hidden and shows no such text. enter() builds the intent from a room's fields, without
 * screenType.
 */
package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Live end: the actor stops the live of the room the user watches (the data's liveEndsAfter); the
 * room's video stops, the room's managers hear of the live's end and the room shows 暂无视频. In a
 * room whose live goes on the notice stays away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveEndTest {
    static StandInServer server;
    static JSONObject room;
    static JSONObject liveRoom;
    static final String NO_VIDEO = "暂无视频";

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        room = data.getJSONArray("rooms").getJSONObject(2);
        // Set before startServer so the served room data carries it; room 3 gets no such field.
        room.put("liveEndsAfter", 2);
        liveRoom = data.getJSONArray("rooms").getJSONObject(3);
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
        ActivityController<KKRoomActivity> controller = enter(room);
        try {
            KKRoomActivity roomScreen = controller.get();
            MeshowVertProgramFragment fragment = waitFor(() -> roomScreen.getRoomInfo() != null ? roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
            // A one-element array lets the anonymous class set a flag that the waitFor lambda
            // reads, since captured locals must be effectively final.
            boolean[] heard = new boolean[1];
            // The instance is not kept; the test only relies on its onLiveEnd override being
            // called.
            new BaseManager() {
                @Override
                public void onLiveEnd() {
                    heard[0] = true;
                }
            };
            waitFor(() -> heard[0]);
            // Checked only after the live end was heard, so the video must already be stopped.
            assertFalse(VideoManager.getInstance().isPlaying());
            // findText polls the fragment's view tree until the no-video text appears.
            waitFor(() -> findText(fragment.getView(), NO_VIDEO));
            assertFalse(roomScreen.isFinishing());
        } finally {
            AppTestSupport.leaveRoom(controller);
        }
    }

    /** Another program room, whose live goes on: no 暂无视频 covers it. */
    @Test
    public void liveGoingOnShowsNoNotice() throws Exception {
        ActivityController<KKRoomActivity> controller = enter(liveRoom);
        try {
            KKRoomActivity roomScreen = controller.get();
            MeshowVertProgramFragment fragment = waitFor(() -> roomScreen.getRoomInfo() != null ? roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
            // the room's live mode heard: the no-video view is there, hidden
            View noVideo = waitFor(() -> fragment.getView().findViewById(com.galmeto.meshow.room.R.id.no_video_data_root));
            // Runs every pending main-looper task, so later work cannot reveal the view after the
            // assertions.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(noVideo.isShown());
            assertNull(findText(fragment.getView(), NO_VIDEO));
        } finally {
            AppTestSupport.leaveRoom(controller);
        }
    }

    /**
     * Same as the intent in the other room tests, with no screenType extra.
     */
    static ActivityController<KKRoomActivity> enter(JSONObject room) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        return Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
    }
}
