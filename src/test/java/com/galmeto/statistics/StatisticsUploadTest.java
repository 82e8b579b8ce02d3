package com.galmeto.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.search.SearchActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.stubserver.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Statistics: with the log window turned on (kk-statistic typed into search, the overlay allowed),
 * entering a room records its page event (300, 99) and the window lists it; when the app leaves
 * the foreground, the records go up to the statistics server.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsUploadTest {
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

    @After
    public void logWindowOff() {
        StatManager.getInstance().setLogWindow(false);
    }

    @Test
    public void roomEventsAreListedAndUploaded() throws Exception {
        long start = System.currentTimeMillis();
        Context app = RuntimeEnvironment.getApplication();
        // the user has let the app draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        Activity search = screens.start(new Intent(app, SearchActivity.class));
        ((EditText) search.findViewById(com.galmeto.kk.R.id.search_edit)).setText("kk-statistic");
        search.findViewById(com.galmeto.kk.R.id.search_btn).performClick();
        ListView log = AppTestSupport.waitFor(() -> logWindowList(app));

        screens.start(CommonUtil.buildRoomIntent(app, 20001, 20001, 8, 0, null));
        AppTestSupport.waitFor(() -> lists(log, "|300|99|"));

        // the app leaves the foreground, as AppStatusService tells the app: first in front, then not
        String action = app.getPackageName() + "meshow.AppStatusBroadcastReceiver";
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("isForeground", true));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("isForeground", false));
        // the records reach the statistics server
        AppTestSupport.waitFor(() -> {
            for (JsonObject record : server.statisticsRecords()) {
                if (record.get("page").getAsString().equals("300") && record.get("action").getAsString().equals("99")
                        && record.get("issueTime").getAsLong() >= start) {
                    return record;
                }
            }
            return null;
        });
    }

    /** The list of the statistics log window, once the window is shown over the app. */
    static ListView logWindowList(Context app) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View list = view.findViewById(R.id.list);
            if (list instanceof ListView && view.findViewById(R.id.clear) != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    /** True when a row of the list shows text. */
    static boolean lists(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textview)).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
