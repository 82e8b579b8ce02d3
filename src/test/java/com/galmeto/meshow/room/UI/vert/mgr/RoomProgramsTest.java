package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.LandscapeTest;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A program room's 活动 popup, opened from the top bar's info: the data's programs of 20001, the
 * one on now and the one to come (starting within the minute here, so that its time left shows in
 * seconds), each by its actor's name, the coming one's time left counting down; a tap on a
 * program opens its actor's card. 20003, with no programs, shows 暂无节目.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomProgramsTest {
    static StandInServer server;
    static JSONArray rooms;
    static JSONArray programs;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        programs = data.getJSONArray("programs");
        programs.getJSONObject(1).put("startsIn", 55);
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
    public void popupListsTheRoomsPrograms() throws Exception {
        String onNow = actorName(programs.getJSONObject(0).getLong("actorId"));
        String coming = actorName(programs.getJSONObject(1).getLong("actorId"));
        ActivityController<KKRoomActivity> room = LandscapeTest.enter(rooms.getJSONObject(0));
        try {
            View list = openPrograms(room.get());
            waitFor(() -> findText(list, onNow) != null);
            TextView name = waitFor(() -> findText(list, coming));
            TextView left = ((View) name.getParent()).findViewById(R.id.timeView);
            // the rows may show before the answer that gives the popup its server time
            int first = waitFor(() -> left.length() > 0 ? secondsLeft(left) : null);
            waitFor(() -> secondsLeft(left) < first);
            clickItem(name);
            waitFor(() -> {
                PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return card.getContentView() != list && card.isShowing() && findText(card.getContentView(), coming) != null;
            });
        } finally {
            AppTestSupport.leaveRoom(room);
        }
        room = LandscapeTest.enter(rooms.getJSONObject(2));
        try {
            View none = openPrograms(room.get());
            waitFor(() -> findText(none, "暂无节目") != null);
        } finally {
            AppTestSupport.leaveRoom(room);
        }
    }

    /** Taps the room's top bar info until the 活动 popup shows: its view. */
    static View openPrograms(KKRoomActivity roomScreen) throws Exception {
        MeshowVertProgramFragment vert = waitFor(() -> roomScreen.getRoomInfo() != null
                ? AppTestSupport.roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
        View info = vert.getView().findViewById(R.id.base_roominfo_panel);
        return waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (shown != null && shown.isShowing() && findText(shown.getContentView(), "活动") != null) {
                return shown.getContentView();
            }
            // a tap before the room's info has reached the popup's manager opens nothing: tap again
            info.performClick();
            return null;
        });
    }

    /** The seconds the row's 剩余N秒 shows. */
    static int secondsLeft(TextView left) {
        return Integer.parseInt(left.getText().toString().replaceFirst("^剩余(\\d+)秒$", "$1"));
    }

    /** The name of the data's actor: the nickname of the room the actor owns. */
    static String actorName(long actorId) throws Exception {
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getLong("userId") == actorId) {
                return rooms.getJSONObject(i).getString("nickname");
            }
        }
        throw new AssertionError("no actor " + actorId);
    }
}
