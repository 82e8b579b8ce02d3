package com.galmeto.kk;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start: from Loading the app reaches its main screen, whose home feed shows the server's rooms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the refused start first: the main screen that mainScreenShowsTheServersRooms leaves open would keep a later start at Loading
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static final String ROOM_NAME = "晚风电台";
    static final String ROOM_CITY = "临安";
    static final String CHANNEL_NAME = "夜听";

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the launcher's data file, with its first room renamed and moved and its first channel renamed: the names and city can only come from here
        JSONObject data = AppTestSupport.startData();
        data.getJSONArray("rooms").getJSONObject(0).put("nickname", ROOM_NAME).put("city", ROOM_CITY);
        data.getJSONArray("channels").getJSONObject(0).put("name", CHANNEL_NAME);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void mainScreenShowsTheServersRooms() throws Exception {
        // no city picked (a pick of an earlier test stays in the app's settings)
        AppSettings.getInstance().setAreaSelected(false);
        Activity screen = AppLauncher.launch(new File("target/screens/start-test"));
        assertTrue(screen instanceof MainActivity);
        // the feed, the city tab and the home tabs fill in as the server's answers come
        waitUpTo(WAIT_MS, () -> {
            StringBuilder shown = new StringBuilder();
            collectText(screen.getWindow().getDecorView(), shown);
            return shown.indexOf(ROOM_NAME) >= 0 && shown.indexOf(ROOM_CITY + "\n") >= 0 && shown.indexOf(CHANNEL_NAME) >= 0 ? shown : null;
        });
        StringBuilder text = new StringBuilder();
        collectText(screen.getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.indexOf(ROOM_NAME) >= 0);
        // the city tab (同城), with no city known, lists the nearby rooms with their cities
        StringBuilder cityText = new StringBuilder();
        collectText(screen.findViewById(R.id.channel_list_view), cityText);
        assertTrue(cityText.toString(), cityText.indexOf(ROOM_NAME + "\n") >= 0 && cityText.indexOf(ROOM_CITY + "\n") >= 0);
        // the home tabs: the server's channels beside the recommend and city entries
        assertNotNull(findText(screen.findViewById(R.id.tabs), CHANNEL_NAME));
    }

    @Test
    public void aRefusedPhonePermissionStillLeadsOnFromLoading() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        ActivityController<Loading> loading = Robolectric.buildActivity(Loading.class).setup();
        try {
            Intent next = waitFor(() -> {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                    // the user refuses the permission
                    String[] names = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    int[] results = new int[names.length];
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    shadowOf(loading.get()).receiveResult(started, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                    return null;
                }
                return started;
            });
            String screen = next.getComponent().getClassName();
            assertTrue(screen, screen.equals(MainActivity.class.getName()) || screen.equals(UserLogin.class.getName()));
        } finally {
            loading.pause().stop().destroy();
        }
    }
}
