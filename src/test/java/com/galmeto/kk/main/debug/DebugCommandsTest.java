package com.galmeto.kk.main.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.search.SearchActivity;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A debug command typed into the search screen: kk-showlog turns the app's log on, and again off, and says so. */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugCommandsTest {
    static StandInServer server;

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

    @Test
    public void showLogTurnsTheLogOnAndOff() throws Exception {
        Activity search = screens.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        assertFalse(RuntimeConfig.logEnabled);

        type(search, "kk-showlog");
        AppTestSupport.waitFor(() -> "Show log = true".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RuntimeConfig.logEnabled);

        type(search, "kk-showlog");
        AppTestSupport.waitFor(() -> "Show log = false".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(RuntimeConfig.logEnabled);
    }

    /** The text typed into the search field and the search button tapped. */
    static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
        search.findViewById(R.id.search_btn).performClick();
    }
}
