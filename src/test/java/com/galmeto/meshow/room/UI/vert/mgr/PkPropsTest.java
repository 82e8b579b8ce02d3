/*
 * Tests the PK prop catalog and the farmers' popup of a three-way PK against GiftSendTest's
 * server, started once per class. The first test enters pkRoom without signing in, waits for the
 * prop icon and opens it. It checks that the list has one row per catalog entry and that each
 * entry's count text appears somewhere in the list. The second test finds a room with a
 * landlordPkId and signs in. It checks both farmers' names and their zero totals, sends the first
 * gift to the top farmer, and then checks the farmers' side total and the top farmer's line.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.pkRoom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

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
 * PK props: in a room whose actor is in a PK the room asks for the PK prop catalog, and once the
 * server's catalog (the data's pkProps) arrives the prop icon shows; it opens the catalog's props.
 * In a PK of three the question mark on the farmers' side opens the two farmers and their totals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkPropsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started with GiftSendTest's default data, unlike PkBoxTest, which shortens pkSeconds
        // first.
        GiftSendTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void propCatalogShowsThePropIcon() throws Exception {
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View propIcon = fragment.getView().findViewById(R.id.pkprop_icon);
        waitFor(propIcon::isShown);

        // the icon opens the catalog's props, each with the count the viewer holds
        propIcon.performClick();
        // Polls the latest popup until it is showing and returns its pk_props_rv list.
        RecyclerView props = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? (RecyclerView) popup.getContentView().findViewById(R.id.pk_props_rv) : null;
        });
        JSONArray pkProps = AppTestSupport.startData().getJSONArray("pkProps");
        // The row count is asserted at once, as soon as the popup is found; only the count texts
        // are waited for.
        assertEquals(pkProps.length(), props.getAdapter().getItemCount());
        for (int i = 0; i < pkProps.length(); i++) {
            String count = pkProps.getJSONObject(i).getString("count");
            // findText searches the whole list, so a count matches if it appears in any row, not
            // necessarily row i.
            waitFor(() -> findText(props, count) != null);
        }
    }

    @Test
    public void farmerPopupShowsThePeasants() throws Exception {
        JSONObject data = AppTestSupport.startData();
        JSONObject landlordRoom = null;
        // The last room with a landlordPkId wins. If none exists, landlordRoom stays null and is
        // passed to enterRoom as null.
        for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
            if (data.getJSONArray("rooms").getJSONObject(i).has("landlordPkId")) {
                landlordRoom = data.getJSONArray("rooms").getJSONObject(i);
            }
        }
        GiftSendTest.logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, landlordRoom);
        View question = fragment.getView().findViewById(R.id.pk_right_question);
        waitFor(question::isShown);
        question.performClick();
        View farmers = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The nested condition accepts only a showing popup that contains top_name, and
            // returns its content view; any other popup yields null so the wait goes on.
            return popup != null && popup.isShowing() ? popup.getContentView().findViewById(R.id.top_name) != null ? popup.getContentView() : null : null;
        });
        int[] names = {R.id.top_name, R.id.bottom_name};
        int[] totals = {R.id.top_money, R.id.bottom_money};
        for (int i = 0; i < names.length; i++) {
            // peasantIds index 0 maps to the top slot and index 1 to the bottom one, matching the
            // names and totals arrays.
            long peasant = landlordRoom.getJSONArray("peasantIds").getLong(i);
            for (int j = 0; j < data.getJSONArray("rooms").length(); j++) {
                // The farmer's expected name is the nickname of the room whose userId equals the
                // peasant id, followed by ": ". If no room matches, no name is asserted.
                if (data.getJSONArray("rooms").getJSONObject(j).getLong("userId") == peasant) {
                    assertEquals(data.getJSONArray("rooms").getJSONObject(j).getString("nickname") + ": ", ((TextView) farmers.findViewById(names[i])).getText().toString());
                }
            }
            // Both farmers' totals start at "0", so the later totals come from this test's single
            // gift alone.
            assertEquals("0", ((TextView) farmers.findViewById(totals[i])).getText().toString());
        }

        // a gift to the top farmer counts in its total
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        PopupWindow panel = GiftSendTest.openGiftPanel(fragment);
        panel.getContentView().findViewById(R.id.send_to_edit).performClick();
        ListView receivers = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_list));
        // The top farmer's name is recovered by stripping the ": " suffix from its label.
        String topFarmer = ((TextView) farmers.findViewById(R.id.top_name)).getText().toString().replace(": ", "");
        for (int i = 0; i < receivers.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A fresh view is built for each row, and its collected text is trimmed before
            // comparing it with the name. If no row matches, no receiver is picked.
            AppTestSupport.collectText(receivers.getAdapter().getView(i, null, receivers), row);
            if (row.toString().trim().equals(topFarmer)) {
                receivers.performItemClick(null, i, i);
                break;
            }
        }
        JSONObject gift = data.getJSONArray("gifts").getJSONObject(0);
        clickItem(findText(panel.getContentView(), gift.getString("giftName")));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();
        panel.dismiss();
        // the farmers' side counts it, and so does the top farmer's line
        TextView farmersTotal = fragment.getView().findViewById(R.id.pk_right_num);
        // The side total is compared in formatNumber form, while the farmer's line uses
        // formatCountCompact, so the same amount is formatted two ways.
        String sum = CommonUtil.formatNumber(gift.getLong("sendPrice"));
        // pk_right_num should equal one gift's price, since the farmers' side started at 0.
        waitFor(() -> sum.contentEquals(farmersTotal.getText()));
        // Reopening the question mark builds a new popup, and the wait picks it up by its
        // top_money view.
        question.performClick();
        View shown = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup.getContentView().findViewById(R.id.top_money) : null;
        });
        assertEquals(CommonUtil.formatCountCompact(gift.getLong("sendPrice")), ((TextView) shown).getText().toString());
    }
}
