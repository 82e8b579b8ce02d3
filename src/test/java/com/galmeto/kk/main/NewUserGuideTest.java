package com.galmeto.kk.main;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.meshow.AppSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The new user guide lists the data's categories, and a category picked leads to a live room of it. */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserGuideTest {
    /**
     * Shared by every test of the class: set in startServer and stopped in stopServer.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // and a city category (type 2)
        JSONObject data = AppTestSupport.startData();
        // Appended after the start data's own guide entries, so the list shows it beside them; its
        // title is the text the second test clicks.
        data.getJSONArray("newUserGuide").put(new JSONObject().put("cataId", 42).put("type", 2).put("title", "同城")
                .put("desc", "身边的主播").put("posterPath", "/guide42.jpg"));
        // Started with the altered data, so the guide's categories request returns the added entry
        // too.
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void categoryLeadsToItsLiveRoom() throws Exception {
        Activity guide = screens.start(new Intent(RuntimeEnvironment.getApplication(), NewUserGuideActivity.class));
        // Seeing one title first means the list has loaded, so the lookup of 舞蹈 on the next line
        // can run once without a wait.
        assertNotNull(waitFor(() -> findText(guide.findViewById(R.id.recycler_view), "颜值")));
        clickItem(findText(guide.findViewById(R.id.recycler_view), "舞蹈"));
        // getNextStartedActivity stays null until the click has started a screen, so the lookup is
        // handed to waitFor to be retried.
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the dance channel's one live room
        assertEquals(20004, ((RoomNode) next.getSerializableExtra("newUserGuideRoom")).roomId);
    }

    @Test
    public void cityCategoryWithNoCityKnownLeadsToANearbyRoom() throws Exception {
        // no location found and no area picked
        KKCommonApplication.getInstance().locationInfo = null;
        AppSettings.getInstance().setAreaSelected(false);
        Activity guide = screens.start(new Intent(RuntimeEnvironment.getApplication(), NewUserGuideActivity.class));
        clickItem(waitFor(() -> findText(guide.findViewById(R.id.recycler_view), "同城")));
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the room's presence is checked; which nearby room is picked is not fixed by this
        // test.
        assertNotNull(next.getSerializableExtra("newUserGuideRoom"));
    }
}
