/*
 * Opens the main screen under Robolectric and taps the city tab twice to reach the area picker. It
 * picks a city there and hands the picker's result back to the main screen by hand. It then checks
 * the tab's new title and the rooms the city fragment lists. One server, started from the shared
 * start data before the class, serves every screen, and the AppTestSupport rule starts each
 * activity.
 */
package com.galmeto.kk.area;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.stubserver.StandInServer;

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
 * The city tab tapped again opens the area picker, which lists the cities of the data's rooms;
 * the city picked names the tab, and the tab lists that city's rooms.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaSelectTest {
    /**
     * The server is started once for the class and stopped after its last test.
     */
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
    public void pickedCityListsItsRooms() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        String cityTitle = main.getString(R.string.kk_meshow_channel_city_title);
        // The tabs fill in asynchronously, so the city tab is waited for by its title string.
        TextView cityTab = waitFor(() -> findText(main.findViewById(R.id.tabs), cityTitle));
        // The second tap, on the tab already selected, is the one that starts the picker. The test
        // reads the picker's intent from the application's queue of started activities and checks
        // its class.
        cityTab.performClick();
        cityTab.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AreaSelectActivity.class.getName(), next.getComponent().getClassName());

        // The picker is held as a controller and reached through picker.get() at each lookup.
        ActivityController<? extends Activity> picker = screens.startController(next);
        // The city rows load asynchronously, so 广州 is waited for before 杭州's absence is checked.
        TextView guangzhou = waitFor(() -> findText(picker.get().findViewById(R.id.citylist), "广州"));
        // cities with no room in the data are not offered
        assertNull(findText(picker.get().findViewById(R.id.citylist), "杭州"));
        clickItem(guangzhou);
        assertTrue(picker.get().isFinishing());
        // The picker finishes with result code 10. Robolectric delivers nothing on its own, so
        // that code is passed to main as the answer to the very intent it started, with no data.
        assertEquals(10, shadowOf(picker.get()).getResultCode());
        shadowOf(main).receiveResult(next, 10, null);

        assertNotNull(waitFor(() -> findText(main.findViewById(R.id.tabs), "广州")));
        // The fragment is looked up once the tab shows the city's name, so it is the one the pick
        // reconfigured.
        ChannelCityFragment cityRooms = cityFragment((FragmentActivity) main);
        // the nearby rooms of every city give way to Guangzhou's
        waitFor(() -> {
            StringBuilder shown = new StringBuilder();
            collectText(cityRooms.getView(), shown);
            // Both conditions must hold in the same pass, 广州's room present and the other room
            // gone, so a list still holding the old rooms does not pass.
            return shown.indexOf("橘子汽水") >= 0 && shown.indexOf("星河夜话") < 0;
        });
    }

    /**
     * Returns the first ChannelCityFragment in the support fragment manager's list, and fails the
     * test with an AssertionError when none is attached.
     */
    static ChannelCityFragment cityFragment(FragmentActivity main) {
        for (Fragment each : main.getSupportFragmentManager().getFragments()) {
            if (each instanceof ChannelCityFragment) {
                return (ChannelCityFragment) each;
            }
        }
        throw new AssertionError("no city tab");
    }
}
