package com.galmeto.kkcommon.room.pkrank;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.R;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The PK ranks: the actors' ladder from the data's finished PKs, most points first, and the rich
 * rank of those who gave the PKs' actors gifts, most given first.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkRankTest {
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
    public void ladderAndRichRankInOrder() throws Exception {
        Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), PKRankActivity.class));
        View pages = ranks.findViewById(R.id.page);
        waitFor(() -> findText(pages, "清晨的歌"));
        assertInOrder(pages, "声音电台", "连麦小屋", "清晨的歌");

        clickItem(findText(ranks.findViewById(R.id.bar_indicator), ranks.getString(R.string.kk_pk_rank_rich)));
        waitFor(() -> findText(pages, "星野旅人"));
        assertInOrder(pages, "月光收藏家", "星野旅人");
    }

    /**
     * With no PK fought and no gift given to a PK's actor, a pull on either page brings an empty
     * list: the refresh ends there, and no network error follows when the wait for an answer runs
     * out.
     */
    @Test
    public void emptyRanksEndTheirRefresh() throws Exception {
        JSONObject data = AppTestSupport.startData();
        data.remove("pkResults");
        stopServer();
        server = AppTestSupport.startServer(data);
        try {
            Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), PKRankActivity.class));
            ViewPager pages = ranks.findViewById(R.id.page);
            String noNetwork = ranks.getString(R.string.kk_home_error_no_network);
            pullEmptyPage(pages, noNetwork);

            clickItem(findText(ranks.findViewById(R.id.bar_indicator), ranks.getString(R.string.kk_pk_rank_rich)));
            pullEmptyPage(pages, noNetwork);
        } finally {
            stopServer();
            server = AppTestSupport.startServer(AppTestSupport.startData());
        }
    }

    /**
     * With the server not answering, the rich rank's first load ends on the retry, not on a
     * loading that never ends; a tap on it once the server answers again brings the list.
     */
    @Test
    public void failedRichLoadOffersRetry() throws Exception {
        server.stop();
        View retry;
        Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), PKRankActivity.class));
        ViewPager pages = ranks.findViewById(R.id.page);
        try {
            clickItem(findText(ranks.findViewById(R.id.bar_indicator), ranks.getString(R.string.kk_pk_rank_rich)));
            retry = waitFor(() -> {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    View child = pages.getChildAt(i);
                    if (child.getLeft() == pages.getCurrentItem() * pages.getWidth() && child.findViewById(R.id.loading_retry).isShown()) {
                        return child.findViewById(R.id.loading_retry);
                    }
                }
                return null;
            });
        } finally {
            server = AppTestSupport.startServer(AppTestSupport.startData());
        }
        retry.performClick();
        waitFor(() -> findText(pages, "星野旅人"));
    }

    /**
     * Pulls the current page's list down once it shows its empty text, lets the answer in, then
     * waits out the 5 s the page gives it.
     */
    private static void pullEmptyPage(ViewPager pages, String noNetwork) throws Exception {
        View page = waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                View child = pages.getChildAt(i);
                if (child.getLeft() == pages.getCurrentItem() * pages.getWidth() && child.findViewById(R.id.pk_rank_empty_tv).isShown()) {
                    return child;
                }
            }
            return null;
        });
        View list = page.findViewById(R.id.pk_rank_rv);
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, 1 + i * list.getHeight() / 15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, 1 + list.getHeight() / 3f, 0));
        AppTestSupport.waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(noNetwork));
    }

    static void assertInOrder(View view, String... names) {
        StringBuilder shown = new StringBuilder();
        collectText(view, shown);
        int at = -1;
        for (String name : names) {
            int next = shown.indexOf(name);
            assertTrue(shown.toString(), next > at);
            at = next;
        }
    }
}
