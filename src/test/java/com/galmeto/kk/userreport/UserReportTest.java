package com.galmeto.kk.userreport;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.NameUserCard;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The report job: another user's name card, more → 举报, a report type (and a reason) sent and
 * kept; the rule page shows the rule text, and the result page lists the reports kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserReportTest {
    /**
     * Shared by the class's one test; started before it and stopped after it.
     */
    static StandInServer server;
    static JSONObject account;

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // Kept before the data is handed to the server, for logging in.
        account = data.getJSONArray("accounts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void reportsFromTheCardAreKeptAndListed() throws Exception {
        AppTestSupport.logIn(account);
        Activity card = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        // The name text only matches once the card has loaded user 20001's data, so the menu is
        // used on a filled card.
        waitFor(() -> "星河夜话".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));

        // type 1 with a reason; no type chosen keeps submit disabled
        Activity report = openReport(card);
        // Found by its label and held, so the same view can be checked before and after a type is
        // picked.
        TextView submit = AppTestSupport.findText(report.getWindow().getDecorView(), "提交");
        assertFalse(submit.isEnabled());
        AppTestSupport.findText(report.getWindow().getDecorView(), "色情低俗").performClick();
        assertTrue(submit.isEnabled());
        findEdit(report).setText("直播中辱骂观众");
        submit.performClick();
        // The screen finishing marks the submission as done; only then is the latest toast
        // checked.
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        // type 2 without a reason
        Activity second = openReport(card);
        AppTestSupport.findText(second.getWindow().getDecorView(), "辱骂攻击").performClick();
        AppTestSupport.findText(second.getWindow().getDecorView(), "提交").performClick();
        waitFor(second::isFinishing);

        // the rule page reads the rule text of the app's assets
        second.findViewById(R.id.right_bt_text).performClick();
        // The tap on the report screen's right button records the rule page as the application's
        // next started activity; starting it through the rule runs its lifecycle.
        Activity rule = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(UserReportRule.class, rule.getClass());
        assertTrue(((TextView) rule.findViewById(R.id.report_rule)).getText().toString().contains("辱骂攻击"));

        // the result page lists both reports
        Activity result = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserReportResult.class));
        ListView list = result.findViewById(R.id.result_list);
        // Polls until the list has loaded its rows, a count of three here.
        waitFor(() -> list.getCount() == 3);
        assertNotNull(AppTestSupport.findText(list, "星河夜话(20001)"));
    }

    /** The card's more button, and 举报 in its menu. */
    private Activity openReport(Activity card) throws Exception {
        // The card's right-bar button opens the menu dialog, which becomes the latest dialog
        // searched next.
        card.findViewById(R.id.right_bt_text).performClick();
        AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the target class before starting it makes a wrong menu item fail here, not
        // later.
        assertEquals(UserReport.class.getName(), next.getComponent().getClassName());
        return screens.start(next);
    }

    /** The report screen's reason field. */
    private static EditText findEdit(Activity activity) {
        return findEdit(activity.getWindow().getDecorView());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop only runs for view groups, so a plain view that is not an EditText returns
        // null; the search is depth first, and the first EditText in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
