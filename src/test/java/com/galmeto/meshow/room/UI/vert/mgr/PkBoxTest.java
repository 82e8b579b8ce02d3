/*
 * Checks that a PK gift earns a prop box, that the box opens to its props, and that the prop list
 * then counts them. Before GiftSendTest's server starts once for the class, the start data is
 * edited so every room with a pkId lasts PK_SECONDS. The test signs in and enters pkRoom, then
 * sends the first gift whose sendPrice reaches the box's giftPrice. It waits for the box image,
 * taps it, and finds the award popup by its name and count line. It then opens the prop icon's
 * popup and waits, row by row, for each held count to equal the catalog count plus what the box
 * added.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.logIn;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.openGiftPanel;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.pkRoom;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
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
 * PK prop boxes: a PK gift at the data's pkBox price earns its sender a box, which shows in the
 * room once the PK's time is up (its punishment); tapped, it opens to the box's props, and the
 * PK props then count them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkBoxTest {
    /** The PK's length here, in seconds, short so that its punishment comes soon. */
    static final int PK_SECONDS = 5;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // Only rooms that carry a pkId get the shorter pkSeconds; other rooms keep theirs. The
        // server starts with this edited data, so the box is expected within PK_SECONDS of
        // entering.
        for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
            if (data.getJSONArray("rooms").getJSONObject(i).has("pkId")) {
                data.getJSONArray("rooms").getJSONObject(i).put("pkSeconds", PK_SECONDS);
            }
        }
        GiftSendTest.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void pkGiftEarnsABoxOfProps() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View propIcon = fragment.getView().findViewById(R.id.pkprop_icon);
        // The icon shows only once the room has the PK prop catalog. Waiting here also makes sure
        // propIcon is live before the later tap.
        waitFor(propIcon::isShown);
        JSONObject data = AppTestSupport.startData();
        JSONObject box = data.getJSONObject("pkBox");
        JSONObject boxGift = null;
        // The loop runs from the last gift down to index 0 and overwrites boxGift on each match,
        // so the lowest-index gift that qualifies is kept. For example, with sendPrices 10, 500,
        // 1000 and a giftPrice of 500, index 1 wins. If no gift qualifies, boxGift stays null and
        // the next getString throws.
        for (int i = data.getJSONArray("gifts").length() - 1; i >= 0; i--) {
            if (data.getJSONArray("gifts").getJSONObject(i).getLong("sendPrice") >= box.getLong("giftPrice")) {
                boxGift = data.getJSONArray("gifts").getJSONObject(i);
            }
        }
        PopupWindow panel = openGiftPanel(fragment);
        clickItem(findText(panel.getContentView(), boxGift.getString("giftName")));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();
        panel.dismiss();

        // the box shows in the room; tapped, it opens to the box's props
        View boxImage = waitFor(() -> fragment.getView().findViewById(R.id.box_image));
        boxImage.performClick();
        JSONArray pkProps = data.getJSONArray("pkProps");
        JSONObject first = box.getJSONArray("props").getJSONObject(0);
        String firstName = null;
        // The first box prop's name is looked up in the catalog by propId; on duplicate ids the
        // last match wins.
        for (int i = 0; i < pkProps.length(); i++) {
            if (pkProps.getJSONObject(i).getLong("propId") == first.getLong("propId")) {
                firstName = pkProps.getJSONObject(i).getString("name");
            }
        }
        // The expected award text joins the name and the count: a prop named Shield with count 2
        // gives "Shield x2".
        String awardLine = firstName + " x" + first.getInt("count");
        PopupWindow result = waitFor(() -> {
            // Only a popup that is showing and contains awardLine counts; until then the lambda
            // returns null and waitFor keeps polling.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && findText(popup.getContentView(), awardLine) != null ? popup : null;
        });
        result.dismiss();

        // the props count what the box gave
        propIcon.performClick();
        RecyclerView props = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? (RecyclerView) popup.getContentView().findViewById(R.id.pk_props_rv) : null;
        });
        // Each catalog row's expected count is its starting count plus the counts of every box
        // prop with the same propId. For example, a starting count of 3 and a box giving 2 of that
        // prop gives "5". Row i is assumed to be the adapter position of catalog entry i.
        for (int i = 0; i < pkProps.length(); i++) {
            int count = pkProps.getJSONObject(i).getInt("count");
            for (int j = 0; j < box.getJSONArray("props").length(); j++) {
                if (box.getJSONArray("props").getJSONObject(j).getLong("propId") == pkProps.getJSONObject(i).getLong("propId")) {
                    count += box.getJSONArray("props").getJSONObject(j).getInt("count");
                }
            }
            // The lambda needs effectively final copies of the loop index and the expected text.
            int row = i;
            String held = String.valueOf(count);
            // The view holder can be null until the RecyclerView has laid out that position, so
            // the null check is part of the wait.
            waitFor(() -> props.findViewHolderForAdapterPosition(row) != null
                    && held.contentEquals(((TextView) props.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.pk_props_num_tv)).getText()));
        }
    }
}
