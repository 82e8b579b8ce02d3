package com.galmeto.kk.main.search;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONArray;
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
 * Search from the home feed's search field: a word finds the rooms whose name holds it, a room
 * number finds its room, a word that matches nothing shows the empty text; the recommended rooms
 * (channel 886) are listed.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    static StandInServer server;
    static JSONArray rooms;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        rooms = data.getJSONArray("rooms");
        // the fourth room is recommended on the search page
        rooms.getJSONObject(3).getJSONArray("channels").put(886);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void searchFindsRoomsByNameAndNumber() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.home_search).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = screens.start(next);
        // the recommended room
        String recommended = rooms.getJSONObject(3).getString("nickname");
        waitFor(() -> findText(search.findViewById(R.id.search_recommend_listview), recommended));

        EditText field = search.findViewById(R.id.search_edit);
        assertFalse(search.findViewById(R.id.search_btn).isEnabled());
        field.setText("星河");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> findText(search.findViewById(R.id.search_result_view), "星河夜话"));
        assertNull(findText(search.findViewById(R.id.search_result_view), "橘子汽水"));

        field.setText("20002");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> findText(search.findViewById(R.id.search_result_view), "橘子汽水"));
        assertNull(findText(search.findViewById(R.id.search_result_view), "星河夜话"));

        field.setText("无人之境");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> search.findViewById(R.id.search_relevant_empty_text).isShown());
        assertNull(findText(search.findViewById(R.id.search_result_view), "橘子汽水"));

        field.setText("");
        assertFalse(search.findViewById(R.id.search_btn).isEnabled());
        assertTrue(search.findViewById(R.id.search_view).isShown());
    }

    @Test
    public void relevantUsersOfAWordThatMatchesNothingEndTheLoading() throws Exception {
        Activity detail = screens.start(new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class).putExtra("key", "无人之境"));
        ListView list = detail.findViewById(R.id.search_result_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // no page is left to load, so the loading row is gone
        assertEquals(0, list.getFooterViewsCount());
    }
}
