package com.galmeto.meshow.goldtask;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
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
 * The gold task job: the task list of the signed-in user; a done task's gold is taken and kept,
 * an undone one's button takes nothing, and today's check-in gives the gold of the day it counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoldTaskTest {
    static StandInServer server;
    static JSONObject account;

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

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

    @Test
    public void tasksClaimedAndTheDayCheckedIn() throws Exception {
        AppTestSupport.logIn(account);
        Activity tasks = screens.start(new Intent(RuntimeEnvironment.getApplication(), GoldTaskActivity.class));
        View page = tasks.findViewById(R.id.main_view_page);
        waitFor(() -> "100".equals(gold(tasks)));
        View done = waitFor(() -> row(page, "观看直播10分钟"));
        TextView taken = row(page, "关注一位主播").findViewById(R.id.btn);
        assertFalse(taken.isEnabled());
        assertEquals("已领取", taken.getText().toString());

        // the undone task's button takes no gold; the done one's takes its 20
        row(page, "给主播送一次礼物").findViewById(R.id.btn).performClick();
        done.findViewById(R.id.btn).performClick();
        waitFor(() -> "120".equals(gold(tasks)));
        waitFor(() -> "已领取".equals(((TextView) row(page, "观看直播10分钟").findViewById(R.id.btn)).getText().toString()));

        // today is the third day of the check-in: its 20 gold
        RecyclerView days = page.findViewById(R.id.recycler_view);
        waitFor(() -> days.getChildCount() > 2);
        days.getChildAt(2).findViewById(R.id.item_body).performClick();
        waitFor(() -> "140".equals(gold(tasks)));
        assertFalse(days.getChildAt(2).findViewById(R.id.item_body).hasOnClickListeners());

        // kept: the screen opened again shows the gold and the task taken
        Activity again = screens.start(new Intent(RuntimeEnvironment.getApplication(), GoldTaskActivity.class));
        waitFor(() -> "140".equals(gold(again)));
        View againPage = again.findViewById(R.id.main_view_page);
        waitFor(() -> row(againPage, "观看直播10分钟") != null
                && "已领取".equals(((TextView) row(againPage, "观看直播10分钟").findViewById(R.id.btn)).getText().toString()));
    }

    @Test
    public void checkInDaysShowTheGoldOfTheirDaySentInAnyOrder() throws Exception {
        // a server that lists the check-in's days last to first
        JSONObject data = AppTestSupport.startData();
        JSONArray days = data.getJSONObject("goldTasks").getJSONObject("checkIns").getJSONObject("10000027").getJSONArray("checkinReward");
        JSONArray lastFirst = new JSONArray();
        for (int i = days.length() - 1; i >= 0; i--) {
            lastFirst.put(days.get(i));
        }
        data.getJSONObject("goldTasks").getJSONObject("checkIns").getJSONObject("10000027").put("checkinReward", lastFirst);
        StandInServer reversed = AppTestSupport.startServer(data);
        try {
            AppTestSupport.logIn(account);
            Activity tasks = screens.start(new Intent(RuntimeEnvironment.getApplication(), GoldTaskActivity.class));
            View page = tasks.findViewById(R.id.main_view_page);
            RecyclerView shown = waitFor(() -> (RecyclerView) page.findViewById(R.id.recycler_view));
            waitFor(() -> shown.getChildCount() > 2);
            // the first three days: 10, 10 and 20 gold
            String[] gold = {"10", "10", "20"};
            for (int i = 0; i < gold.length; i++) {
                assertEquals(gold[i], ((TextView) shown.getChildAt(i).findViewById(R.id.bottom_tv)).getText().toString());
            }
        } finally {
            AppTestSupport.stopServer(reversed);
            System.setProperty("server.address", server.getAddress());
        }
    }

    private static String gold(Activity tasks) {
        return ((TextView) tasks.findViewById(R.id.gole_num)).getText().toString();
    }

    /** The list's row of the task named name, or null while it isn't shown. */
    private static View row(View page, String name) {
        View view = AppTestSupport.findText(page, name);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
