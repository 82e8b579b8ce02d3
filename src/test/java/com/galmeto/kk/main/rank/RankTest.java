package com.galmeto.kk.main.rank;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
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
 * The ranks from the gifts the data's users gave its actors (rankGifts): the hour rank, the star
 * rank by period and the rich rank, each most first, and the week star of each gift, whose
 * detail names who received it this week.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {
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
    public void ranksByTabAndPeriod() throws Exception {
        Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        // this hour: the gifts given today
        waitForTopTwo(ranks, "清晨的歌", "橘子汽水");

        tap(ranks, "明星榜");
        waitForTopTwo(ranks, "清晨的歌", "橘子汽水");
        // all time holds the gifts of 40 days ago too
        tap(ranks, "总榜");
        waitForTopThree(ranks, "星河夜话", "清晨的歌", "橘子汽水");

        tap(ranks, "富豪榜");
        waitForTopTwo(ranks, "月光收藏家", "星野旅人");

        // the week star: each gift with the actors who received it this week
        tap(ranks, "周星榜");
        ListView list = ranks.findViewById(R.id.viewpage_list);
        TextView gift = waitFor(() -> {
            // the user scrolls down to the gifts, under the header
            list.setSelection(list.getCount() - 1);
            return findText(list, "星光棒");
        });
        clickItem(gift);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RankGiftDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = screens.start(next);
        // the name follows a space, before the level icon
        assertNotNull(waitFor(() -> findText(detail.findViewById(R.id.rank_list), "橘子汽水", true)));
        assertNull(findText(detail.findViewById(R.id.rank_list), "清晨的歌", true));
    }

    static void tap(Activity screen, String tab) {
        TextView view = findText(screen.findViewById(R.id.viewpage_list), tab);
        assertNotNull("no tab " + tab, view);
        view.performClick();
    }

    /** The first two shown, and the third place waiting for someone. */
    static void waitForTopTwo(Activity screen, String first, String second) throws InterruptedException {
        waitForTopThree(screen, first, second, RuntimeEnvironment.getApplication().getString(R.string.rank_wait));
    }

    static void waitForTopThree(Activity screen, String first, String second, String third) throws InterruptedException {
        View list = screen.findViewById(R.id.viewpage_list);
        waitFor(() -> first.contentEquals(((TextView) list.findViewById(R.id.rank_1_name)).getText())
                && second.contentEquals(((TextView) list.findViewById(R.id.rank_2_name)).getText())
                && third.contentEquals(((TextView) list.findViewById(R.id.rank_3_name)).getText()));
    }
}
