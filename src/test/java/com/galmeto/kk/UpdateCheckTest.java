package com.galmeto.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galmeto.kk.main.MainActivity;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check of a start: the main screen asks the server for its version once a run, and a
 * newer version (the data's "version" above the app's versionCode 1) is offered in the update
 * dialog with its name and text; the app's own version offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {
    /** The launcher's data, whose version is the app's own (1). */
    static StandInServer server;
    /** A server of a newer version, where a test points the app at one. */
    StandInServer newer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close as the system would close them. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Before
    public void newRun() {
        // a new run of the app, whose check is still to come (Loading's end clears a check left open)
        AppSettings.getInstance().setVersionCheckPending(true);
        UpdateManager.getInstance().resetCheckState();
    }

    @After
    public void backToTheServer() {
        if (newer != null) {
            AppTestSupport.stopServer(newer);
            System.setProperty("server.address", server.getAddress());
        }
    }

    @Test
    public void newerVersionIsOfferedOnTheMainScreen() throws Exception {
        JSONObject data = AppTestSupport.startData();
        data.put("version", new JSONObject().put("code", 2).put("name", "2.0").put("url", "/kk-2.0.apk").put("desc", "修复了直播间的卡顿"));
        newer = AppTestSupport.startServer(data);
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        Dialog dialog = AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog());
        assertEquals("(2.0)", ((TextView) dialog.findViewById(R.id.ver)).getText().toString());
        assertEquals("修复了直播间的卡顿", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // the server's answer is taken (the run's check is done) and no dialog comes
        AppTestSupport.waitFor(() -> !AppSettings.getInstance().isVersionCheckPending());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
