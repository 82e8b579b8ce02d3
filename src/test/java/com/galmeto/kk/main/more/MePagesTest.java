package com.galmeto.kk.main.more;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.http.ByIdRequest;
import com.galmeto.kk.http.GetOpenStateRequest;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.tab.NavigationTabBar;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.stubserver.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 我 tab's pages: the activities (我 > 活动), the contracts list (SignActivity) and the area
 * setting (AreaSettingActivity), the last two started with the Intent their code reads.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MePagesTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void activitiesFromTheMeTab() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(((NavigationTabBar) main.findViewById(R.id.tablayout)).getTab("me"));
        waitFor(() -> main.findViewById(R.id.rl_activity) != null && main.findViewById(R.id.rl_activity).isShown());
        main.findViewById(R.id.rl_activity).performClick();
        Activity activities = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ActivityListActivity.class, activities.getClass());
        View list = activities.findViewById(R.id.rv_list);
        waitFor(() -> AppTestSupport.findText(list, "夏夜星光赛") != null);
        assertNotNull(AppTestSupport.findText(list, "新人主播周"));
    }

    @Test
    public void contractsAndAreaSetting() throws Exception {
        AppTestSupport.logIn(account);
        Activity sign = screens.start(new Intent(RuntimeEnvironment.getApplication(), SignActivity.class));
        waitFor(() -> AppTestSupport.findText(sign.findViewById(R.id.rv_list), "主播合作协议", true) != null);

        // the area setting as the server keeps it; turned off, then on again, each saved as the
        // page is left and shown by its switch when the page opens again
        Intent areaSetting = new Intent(RuntimeEnvironment.getApplication(), AreaSettingActivity.class);
        Activity area = screens.start(areaSetting);
        waitFor(((CompoundButton) area.findViewById(R.id.area_choice))::isChecked);
        for (boolean shown : new boolean[] {false, true}) {
            CompoundButton tapped = area.findViewById(R.id.area_choice);
            // the switch slides over before it changes
            tapped.performClick();
            waitFor(() -> tapped.isChecked() == shown);
            area.onBackPressed();
            // the page opened again loads what the server keeps: wait until the save is answered
            waitFor(() -> !onItsWay(ByIdRequest.class));
            area = screens.start(areaSetting);
            CompoundButton reopened = area.findViewById(R.id.area_choice);
            // a switch that stays off shows nothing new: wait until the page's load is answered
            waitFor(() -> !onItsWay(GetOpenStateRequest.class) && reopened.isChecked() == shown);
        }
    }

    /** Whether the app has a request of one of the types on its way (TaskQueue holds each until answered, and drops an equal one meanwhile). */
    @SuppressWarnings("unchecked")
    static boolean onItsWay(Class<?>... types) {
        try {
            Field queues = TaskQueue.class.getDeclaredField("queues");
            queues.setAccessible(true);
            synchronized (TaskQueue.getInstance()) {
                for (List<?> queue : ((Map<String, ? extends List<?>>) queues.get(TaskQueue.getInstance())).values()) {
                    for (Object task : queue) {
                        if (Arrays.asList(types).contains(task.getClass())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's tap on the view (the tab bar takes touches, not clicks). */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
