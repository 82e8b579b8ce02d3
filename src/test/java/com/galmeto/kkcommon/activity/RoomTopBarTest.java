package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.userreport.UserReport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.GuestVertFragment;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.poplayout.LoginPop;
import com.galmeto.meshow.room.rank.RankDialog;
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
 * The room's top bar: rank_layout opens the room's contribution rank in a program room and in a
 * guest room; report and share are in the top bar, and report opens the report screen for the
 * room's owner (a visitor is asked to log in first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTopBarTest {
    /**
     * Shared by every test of the class: started once in startServer and stopped once in
     * stopServer.
     */
    static StandInServer server;
    /**
     * The same object the server is started with, so the room ids, owners and nicknames the tests
     * expect are the ones the server answers with.
     */
    static JSONObject data;
    /**
     * The data's room list, which enter searches by roomId and the report test reads the expected
     * owner nickname from.
     */
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        server = AppTestSupport.startServer(data);
    }

    /**
     * Runs after all tests, even when one has failed, so the server never outlives the class.
     */
    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void rankLayoutOpensTheContributionRank() throws Exception {
        // Per the choice of fragment kind below, 20002 is a program room and 20009 a guest room,
        // so both room layouts are covered.
        for (long roomId : new long[]{20002, 20009}) {
            ActivityController<KKRoomActivity> controller = enter(roomId);
            try {
                Class<? extends Fragment> kind = roomId == 20002 ? MeshowVertProgramFragment.class : GuestVertFragment.class;
                // The room info is null until the room has loaded, so the lambda returns null and
                // waitFor keeps polling until the fragment of that kind can be looked up.
                Fragment fragment = waitFor(() -> controller.get().getRoomInfo() != null ? roomFragment(controller.get(), kind) : null);
                // isShown is true only when the view and all its ancestors are visible. A wait
                // that ends with null is caught by the assertion below, whose message names the
                // room.
                View rank = waitUpTo(WAIT_MS, () -> {
                    View view = fragment.getView().findViewById(R.id.rank_layout);
                    return view != null && view.isShown() ? view : null;
                });
                assertTrue("no rank_layout in room " + roomId, rank != null);
                rank.performClick();
                // Polls the latest popup window recorded by the application's shadow until it is a
                // RankDialog that is showing, so an older popup cannot satisfy the wait.
                PopupWindow popup = waitFor(() -> {
                    PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    return latest instanceof RankDialog && latest.isShowing() ? latest : null;
                });
                // Closes the rank before the room is left in the finally block.
                popup.dismiss();
            } finally {
                // one room at a time, as the user leaves a room before entering the next
                AppTestSupport.leaveRoom(controller);
            }
        }
    }

    @Test
    public void topBarReportOpensTheReportScreenForTheRoomsOwner() throws Exception {
        // Room 20002, the program room, whose fragment holds the report and share buttons.
        ActivityController<KKRoomActivity> controller = enter(20002);
        try {
            MeshowVertProgramFragment fragment = waitFor(() -> controller.get().getRoomInfo() != null ? roomFragment(controller.get(), MeshowVertProgramFragment.class) : null);
            View report = fragment.getView().findViewById(R.id.btn_report);
            View share = fragment.getView().findViewById(R.id.btn_share);
            assertTrue(report.isShown() && share.isShown());
            // a visitor is asked to log in first
            report.performClick();
            // As a visitor, the tap is expected to show a LoginPop through the fragment's room
            // listener rather than start any screen.
            waitFor(() -> fragment.roomListener.getHost() instanceof LoginPop && fragment.roomListener.isShowing());
            // The login popup is closed first, so it is not still up when the second tap is made.
            fragment.roomListener.dismissPopup();
            // Logs in the data's account named "xingye01", so the second tap is made as a
            // logged-in user.
            AppTestSupport.logIn(AppTestSupport.account(data, "xingye01"));
            // Drains the started-activity queue so that the read after the next tap returns the
            // report screen and not a screen started earlier.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // the screens started before the tap
            }
            report.performClick();
            Intent opened = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(UserReport.class.getName(), opened.getComponent().getClassName());
            // The report target is expected to be 20002; the default of 0 makes a missing extra
            // fail the assertion.
            assertEquals(20002, opened.getLongExtra(UserReport.KEY_TO_USER_ID, 0));
            // The target name is expected to be the nickname of the data's second room entry.
            assertEquals(rooms.getJSONObject(1).getString("nickname"), opened.getStringExtra(UserReport.KEY_TO_USER_NAME));
        } finally {
            // Takes the room screen through pause, stop and destroy, then logs out so later tests
            // start as a visitor.
            controller.pause().stop().destroy();
            CommonSetting.getInstance().logout();
        }
    }

    /**
     * Linear search of the data's rooms by roomId. A match builds the room screen and runs it
     * through setup, which drives create, start and resume. No match fails the test with an
     * AssertionError.
     */
    ActivityController<KKRoomActivity> enter(long roomId) throws Exception {
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (room.getLong("roomId") == roomId) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("userId", room.getLong("userId"));
                intent.putExtra("roomSource", room.getInt("roomSource"));
                return Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            }
        }
        throw new AssertionError("no room " + roomId);
    }
}
