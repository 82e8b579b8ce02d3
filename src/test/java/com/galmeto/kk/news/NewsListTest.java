package com.galmeto.kk.news;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.tab.NavigationTabBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.stubserver.StandInServer;
import com.tencent.ImPeer;
import com.tencent.TIMManager;

import java.time.Duration;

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
 * The messages tab: a logged-in user's private conversations, each with the peer's name, the last
 * text and the unread count, kept up to date while the list is open; a row opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListTest {
    static StandInServer server;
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
    public void messagesTabListsTheConversations() throws Exception {
        AppTestSupport.logIn(account);
        waitFor(() -> ImLoginManager.getInstance().isLoggedIn());
        String self = BangImUtils.toImId(account.getLong("userId"));
        ImPeer.send(BangImUtils.toImId(20001), self, "晚上好呀");
        ImPeer.send(BangImUtils.toImId(20002), self, "在吗");
        ImPeer.send(BangImUtils.toImId(20002), self, "今晚开播");

        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(((NavigationTabBar) main.findViewById(R.id.tablayout)).getTab("news"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsFragment.class.getName(), next.getComponent().getClassName());
        View list = screens.start(next).findViewById(R.id.list);

        waitFor(() -> shows(list, "橘子汽水", "今晚开播", "2") && shows(list, "星河夜话", "晚上好呀", "1"));
        // a message that arrives while the list is open
        ImPeer.send(BangImUtils.toImId(20001), self, "还在吗");
        waitFor(() -> shows(list, "星河夜话", "还在吗", "2"));

        clickItem(findText(list, "星河夜话"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeshowIMDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BangImUtils.toImId(20001), chat.getStringExtra("identify"));
    }

    @Test
    public void loggingOutEndsTheUsersImSession() throws Exception {
        AppTestSupport.logIn(account);
        waitFor(() -> ImLoginManager.getInstance().isLoggedIn());

        // the user logs out in the settings: the IM server no longer holds the user's session, so
        // messages for the user stop coming to this phone
        Activity settings = screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.login_view).performClick();
        waitFor(() -> AppSettings.getInstance().isVisitor());
        waitFor(() -> TIMManager.getInstance().getLoginUser() == null);
    }

    /** The list shows a row with the name, the last text and the unread count. */
    static boolean shows(View list, String name, String text, String unread) {
        TextView nameView = findText(list, name);
        if (nameView == null) {
            return false;
        }
        View row = (View) nameView.getParent();
        return text.equals(((TextView) row.findViewById(R.id.news_message)).getText().toString())
                && unread.equals(((TextView) row.findViewById(R.id.news_count)).getText().toString().trim());
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
