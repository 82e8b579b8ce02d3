package com.galmeto.kkcommon.room.pkrank;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.R;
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
