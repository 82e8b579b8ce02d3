/*
 * Starts the server from the unchanged start data and, for rooms 20002 and 20003 in turn, opens
 * the room screen with userId equal to roomId and roomSource 8. Once the program fragment exists,
 * it clicks the room info panel until the application's latest popup is a showing RoomActPop, then
 * dismisses it. Each room is torn down in a finally before the next.
 */
package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.poplayout.RoomActPop;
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
 * The program room's info panel opens the room's activity list (RoomActPop), in two program rooms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomActPopTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void infoPanelOpensTheActivityList() throws Exception {
        for (long roomId : new long[]{20002, 20003}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            intent.putExtra("roomId", roomId);
            // The user id is the room id itself, not read from the room data.
            intent.putExtra("userId", roomId);
            intent.putExtra("roomSource", 8);
            ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            try {
                // controller.get() is called inside the lambda on each poll, and the fragment is
                // looked up only after the room's info has arrived.
                MeshowVertProgramFragment fragment = waitFor(() -> controller.get().getRoomInfo() != null
                        ? roomFragment(controller.get(), MeshowVertProgramFragment.class) : null);
                // Looked up once; the same view is clicked on every poll below.
                View info = fragment.getView().findViewById(R.id.base_roominfo_panel);
                // The click is inside the polled lambda, so it repeats on each poll until the
                // latest popup window is a RoomActPop that is showing.
                PopupWindow popup = waitFor(() -> {
                    info.performClick();
                    PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    return latest instanceof RoomActPop && latest.isShowing() ? latest : null;
                });
                // Dismissed before the room is torn down.
                popup.dismiss();
            } finally {
                // Pause, stop and destroy run even when waitFor fails, so the next room starts
                // with this one closed.
                controller.pause().stop().destroy();
            }
        }
    }
}
