package com.galmeto.kk.main.episode;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static com.galmeto.kk.main.homeFrag.BannerLinkTest.banner;
import static com.galmeto.kk.main.homeFrag.BannerLinkTest.nextScreen;
import static com.galmeto.kk.main.homeFrag.BannerLinkTest.swipeToBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.widget.ActionWebview;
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
 * The programs banner opens the programs list; a program lists its episodes in order, and an
 * episode tapped plays its address in the web screen.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpisodeTest {
    /**
     * Shared by the class's test: set in startServer and stopped in stopServer.
     */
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
    public void programBannerListsEpisodes() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Any banner serves as a handle on the pager; the summer-songs web banner is the one
        // looked for.
        View anyBanner = waitUpTo(WAIT_MS, () -> banner(main.getWindow().getDecorView(), "https://events.example.org/summer-songs.html"));
        assertNotNull("no banners in the home feed", anyBanner);
        swipeToBanner(anyBanner, server.getAddress() + "/energy").performClick();
        Intent next = waitFor(() -> nextScreen());
        assertEquals(EpisodeListActivity.class.getName(), next.getComponent().getClassName());

        // The intent fired by the banner is started here, since the click only recorded it.
        Activity programs = screens.start(next);
        // A program title showing means the programs list has loaded before a row is tapped.
        assertNotNull(waitFor(() -> findText(programs.getWindow().getDecorView(), "城市漫游")));
        tapRow(findText(programs.getWindow().getDecorView(), "夜读时光"));
        Activity episodes = screens.start(waitFor(() -> nextScreen()));
        // in episode order, each with its length
        TextView first = waitFor(() -> findText(episodes.getWindow().getDecorView(), "第1集 初见星河", true));
        // The second episode is looked for only once the first has shown, since both come in the
        // same list.
        assertNotNull(findText(episodes.getWindow().getDecorView(), "第2集 雨夜读诗", true));
        tapRow(first);
        Intent play = waitFor(() -> nextScreen());
        assertEquals(ActionWebview.class.getName(), play.getComponent().getClassName());
        assertEquals("https://video.example.org/701/1.html", play.getStringExtra(ActionWebview.WEB_URL));
    }

    /** Taps the row of its list that shows view. */
    static void tapRow(View view) {
        View row = view;
        // The view must lie inside a ListView; each step climbs one parent until the row directly
        // under the list is reached.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // The row's adapter position is needed because performItemClick reports position and id to
        // the listener as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
