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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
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
    /** The test's server: the launcher's data, whose version is the app's own (1), or a newer version. */
    StandInServer server;

    public final AppTestSupport screens = new AppTestSupport();

    /**
     * A server of its own for each test, in place before the app's start work (which asks the
     * server's version too, and whose request stands for the main screen's while it is on its way):
     * the newer-version test's server gives version 2.
     */
    @Rule
    public final RuleChain serverAndScreens = RuleChain.outerRule(new TestWatcher() {
        @Override
        protected void starting(Description test) {
            try {
                JSONObject data = AppTestSupport.startData();
                if (test.getMethodName().startsWith("newerVersion")) {
                    data.put("version", new JSONObject().put("code", 2).put("name", "2.0").put("url", "/kk-2.0.apk").put("desc", "修复了直播间的卡顿"));
                }
                server = AppTestSupport.startServer(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void finished(Description test) {
            AppTestSupport.stopServer(server);
        }
    }).around(screens);

    @Before
    public void newRun() {
        // a new run of the app, whose check is still to come (Loading's end clears a check left open)
        AppSettings.getInstance().setVersionCheckPending(true);
        UpdateManager.getInstance().resetCheckState();
    }

    @Test
    public void newerVersionIsOfferedOnTheMainScreen() throws Exception {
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
