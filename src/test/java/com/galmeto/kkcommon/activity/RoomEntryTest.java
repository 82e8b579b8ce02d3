package com.galmeto.kkcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = RoomEntryTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            room = data.getJSONArray("rooms").getJSONObject(0);
            room.put("nickname", ROOM_NAME);
            server = StandInServer.fromStream(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8))).start(0);
        }
        System.setProperty("server.address", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.address");
        server.stop();
    }

    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The start work that Loading has the app do once its permissions are granted. */
    @Before
    public void initializeApp() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
    }

    /** The screens close as the system would close them. */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void feedTapEntersTheRoom() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(mainController);
        Activity main = mainController.get();

        // the home feed shows the room once the server has answered; the user taps it
        View name = null;
        for (long end = System.currentTimeMillis() + 10_000; name == null && System.currentTimeMillis() < end; ) {
            runFor(100);
            name = findText(main.getWindow().getDecorView(), room.getString("nickname"));
        }
        assertNotNull("no room " + room.getString("nickname") + " in the home feed", name);
        View item = name;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opened no screen", intent);
        assertEquals(KKRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(room.getLong("roomId"), intent.getLongExtra("roomId", -1));
        assertEquals(room.getLong("userId"), intent.getLongExtra("userId", -1));
        assertEquals(room.getInt("roomSource"), intent.getIntExtra("roomSource", -1));

        ActivityController<KKRoomActivity> roomController = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
        started.add(roomController);
        KKRoomActivity roomScreen = roomController.get();
        // the room adds its fragments after a delay that depends on the device tier
        MeshowVertProgramFragment fragment = null;
        for (long end = System.currentTimeMillis() + 5_000; (fragment == null || fragment.getView() == null) && System.currentTimeMillis() < end; ) {
            runFor(100);
            for (Fragment each : roomScreen.getSupportFragmentManager().getFragments()) {
                if (each instanceof MeshowVertProgramFragment) {
                    fragment = (MeshowVertProgramFragment) each;
                }
            }
        }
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
        for (long end = System.currentTimeMillis() + 10_000; !ROOM_NAME.contentEquals(actorName.getText()) && System.currentTimeMillis() < end; ) {
            runFor(100);
        }
        assertEquals(ROOM_NAME, actorName.getText().toString());
        assertShown(root, com.galmeto.meshow.room.R.id.name);
        // the room's info keeps the room's source, also when the room's type was remembered from the tap
        assertEquals(room.getInt("roomSource"), roomScreen.getRoomInfo().getRoomSource());
        // and, with the room's info, the chat
        runFor(500);
        assertShown(root, com.galmeto.meshow.room.R.id.real_chat_view);
        assertFalse(roomScreen.isFinishing());
    }

    static void assertShown(View root, int viewId) {
        View view = root.findViewById(viewId);
        String name = root.getResources().getResourceEntryName(viewId);
        assertTrue(name + " missing", view != null);
        assertTrue(name + " not shown", view.isShown());
    }

    /** Idles the main looper for about realMillis of real time, so that answers from other threads reach it. */
    static void runFor(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
