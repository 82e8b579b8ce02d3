package com.galmeto.kk.fromh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A link from outside (a web page's kkcomp: link) reaches RoomLauncher through its intent filter:
 * with the app running it opens the link's room; a link without a room number goes to the start.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomLauncherTest {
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

    /** The screen a browser's tap on the link starts: the one the system resolves it to. */
    private Intent tap(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes " + link, handler);
        return view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    @Test
    public void linkOpensItsRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.start(new Intent(app, MainActivity.class));
        for (long roomId : new long[]{20003, 20004}) {
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what the main screen started before the link
            }
            Intent launcher = tap("kkcomp://room?roomId=" + roomId + "&roomSource=8&screenType=1");
            assertEquals(RoomLauncher.class.getName(), launcher.getComponent().getClassName());
            screens.start(launcher);
            Intent room = shadowOf(app).getNextStartedActivity();
            assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
            assertEquals(roomId, room.getLongExtra("roomId", -1));
        }
        // a link whose room number isn't one goes to the app's start
        screens.start(tap("kkcomp://room?roomId=abc"));
        assertEquals(Loading.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
