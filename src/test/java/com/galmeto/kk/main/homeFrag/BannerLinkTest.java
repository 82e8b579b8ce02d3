package com.galmeto.kk.main.homeFrag;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.widget.ActionWebview;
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

/**
 * The home feed's banners: a web banner opens its own address in the web screen, and a room-link
 * banner opens its room once the server has named the room's live state.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerLinkTest {
    static StandInServer server;
    static JSONObject room;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        room = data.getJSONArray("rooms").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void bannersOpenTheirLinks() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        String webLink = "https://events.example.org/summer-songs.html";
        View webBanner = waitUpTo(WAIT_MS, () -> banner(main.getWindow().getDecorView(), webLink));
        assertNotNull("no banner of " + webLink + " in the home feed", webBanner);
        webBanner.performClick();
        Intent web = waitFor(BannerLinkTest::nextScreen);
        assertEquals(ActionWebview.class.getName(), web.getComponent().getClassName());
        assertEquals(webLink, web.getStringExtra("ActionWebview.url"));

        String roomLink = "http://www.site-a.example/m/?roomid=" + room.getLong("roomId");
        swipeToBanner(webBanner, roomLink).performClick();
        Intent roomScreen = waitFor(BannerLinkTest::nextScreen);
        assertEquals(KKRoomActivity.class.getName(), roomScreen.getComponent().getClassName());
        assertEquals(room.getLong("roomId"), roomScreen.getLongExtra("roomId", -1));
    }

    /** The banner that links to link, once the user has swiped the pager that shows banner on to it. */
    public static View swipeToBanner(View banner, String link) throws InterruptedException {
        View pager = banner;
        while (!(pager instanceof ViewPager)) {
            pager = (View) pager.getParent();
        }
        ViewPager banners = (ViewPager) pager;
        return waitFor(() -> {
            View found = banner(banners, link);
            if (found == null) {
                banners.setCurrentItem((banners.getCurrentItem() + 1) % banners.getAdapter().getCount());
            }
            return found;
        });
    }

    /** The next screen the app started, past the system's permission requests; null if none. */
    public static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The banner under view that links to link, or null. */
    public static View banner(View view, String link) {
        if (view.getTag() instanceof ChannelInfo && link.equals(((ChannelInfo) view.getTag()).coverUrl) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = banner(((ViewGroup) view).getChildAt(i), link);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
