/*
 * Tests the rank popup behind the room's guard button on GiftSendTest's server, which starts with
 * the start data kept in data. The first test signs in and sends 城堡 to the stage actor of
 * programRoom, then waits for the balance to drop. A second user then sends 星光棒 over a raw
 * WebSocket. For each of the three tabs, the test waits until 星火燎原 is listed before 星野旅人 and no
 * dialog is loading, then opens 星野旅人's card from a row. The second test enters room 20004 without
 * signing in and expects 暂无数据 and an empty list on every tab. The static helpers find the popup,
 * the page actually shown, its text and the data entries.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

import org.java_websocket.client.WebSocketClient;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The guard button's rank of the room: its 今日, 本周 and 本月 tabs list the users who gave in the
 * room, most first; a row opens that user's card; a room nobody gave in shows 暂无数据.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomGuardRankTest {
    /**
     * Kept static because room and gift read it, so it must be set before gift("城堡") runs.
     */
    static JSONObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        GiftSendTest.startServer(data);
        // GiftSendTest's logIn and balance checks read these statics, so they are replaced with
        // this class's account and gift.
        GiftSendTest.account = AppTestSupport.account(data, "xinghuo06");
        GiftSendTest.gift = gift("城堡");
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(GiftSendTest.server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void tabsListTheRoomsGiversMostFirst() throws Exception {
        JSONObject room = GiftSendTest.programRoom;
        GiftSendTest.logIn(screens);
        MeshowRoomFragment fragment = GiftSendTest.enterRoom(screens, room);
        TextView onStage = fragment.getView().findViewById(R.id.name);
        // The stage name must match the actor's nickname before the panel opens, so the receiver
        // list already holds the actor.
        waitFor(() -> GiftSendTest.actor.optString("nickname").contentEquals(onStage.getText()));
        PopupWindow panel = GiftSendTest.openGiftPanel(fragment);
        // to the actor on stage, the one receiver the panel offers
        panel.getContentView().findViewById(R.id.send_to_edit).performClick();
        ListView receivers = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_list));
        // Row 0 is taken as the actor, the single receiver offered.
        receivers.performItemClick(null, 0, 0);
        clickItem(findText(panel.getContentView(), "城堡"));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();
        // The expected balance is money minus the gift's sendPrice: 1000 minus 300 leaves 700.
        long left = GiftSendTest.account.getLong("money") - GiftSendTest.gift.getLong("sendPrice");
        waitFor(() -> AppSettings.getInstance().getBalance() == left);
        panel.dismiss();
        // another signed-in user in the room gives 星光棒
        JSONObject other = AppTestSupport.account(data, "xingye01");
        // The second user joins the room as its own WebSocket client with its userId and token,
        // separate from the app under test.
        WebSocketClient otherUser = RoomWatchTest.enter(room, new JSONObject().put("userId", other.getLong("userId")).put("token", RoomWatchTest.token(other)));
        try {
            // One 星光棒 is sent to the stage actor's userId as dUserId.
            otherUser.send(new JSONObject().put("MsgTag", 10010208).put("giftId", gift("星光棒").getLong("giftId"))
                    .put("giftCount", 1).put("dUserId", GiftSendTest.actor.getLong("userId")).toString());
            // Waiting until the chat shows 星光棒 means the server handled the gift before the socket
            // is closed.
            waitFor(() -> findText(fragment.getView().findViewById(R.id.chat_list), "星光棒", true));
        } finally {
            // Closed in finally so the socket is released even if the wait fails.
            otherUser.closeBlocking();
        }

        PopupWindow rank = openRank(fragment);
        for (int tab : new int[]{R.id.rank_tab_today, R.id.rank_tab_week, R.id.rank_tab_month}) {
            rank.getContentView().findViewById(tab).performClick();
            waitFor(() -> {
                String shown = text(shownPage(rank));
                // Both names must appear with 星火燎原 first. If 星野旅人 is missing, its indexOf is -1
                // and the comparison fails. The loading check makes sure the list is not still
                // being replaced.
                return shown.indexOf("星火燎原") >= 0 && shown.indexOf("星火燎原") < shown.indexOf("星野旅人") && !loading();
            });
        }
        // a row opens its user's card
        clickItem(findText(shownPage(rank), "星野旅人"));
        // Any showing popup other than the rank popup is taken to be the user's card.
        View card = waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != rank && shown.isShowing() ? shown.getContentView() : null;
        });
        waitFor(() -> findText(card, "星野旅人") != null);
    }

    @Test
    public void roomNobodyGaveInShowsNoData() throws Exception {
        // Room 20004 is entered without signing in.
        PopupWindow rank = openRank(GiftSendTest.enterRoom(screens, room(20004)));
        TextView noData = rank.getContentView().findViewById(R.id.error_info);
        for (int tab : new int[]{R.id.rank_tab_today, R.id.rank_tab_week, R.id.rank_tab_month}) {
            rank.getContentView().findViewById(tab).performClick();
            // After each tab tap, the wait needs error_info showing 暂无数据 and no loading dialog
            // before the list is checked.
            waitFor(() -> noData.isShown() && "暂无数据".contentEquals(noData.getText()) && !loading());
            // text returns an empty string both for an empty list and for a page that isn't found.
            assertTrue(text(shownPage(rank)).isEmpty());
        }
    }

    /** The rank popup that the top bar's guard button opens. */
    static PopupWindow openRank(MeshowRoomFragment fragment) throws Exception {
        // the top line is a stub that the room inflates once it is set up
        View guard = waitFor(() -> {
            // The button exists only once the stub is inflated and is usable only once a click
            // listener is set; both are checked.
            View button = fragment.getView().findViewById(R.id.btn_guard);
            return button != null && button.hasOnClickListeners() ? button : null;
        });
        guard.performClick();
        // The popup is recognised by its rank_viewpager, not just by being the latest one.
        return waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() && shown.getContentView().findViewById(R.id.rank_viewpager) != null ? shown : null;
        });
    }

    /** The rank page of the tab picked (where the pager scrolls to; it is not drawn here, so it doesn't get there). */
    static View shownPage(PopupWindow rank) {
        // Pages are laid out side by side, so the picked page is the child whose left edge equals
        // currentItem times the pager width. For example, a width of 1080 and item 2 give left
        // 2160. Null is returned when no child sits there.
        ViewPager pages = rank.getContentView().findViewById(R.id.rank_viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getCurrentItem() * pages.getWidth()) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the rank list under page. */
    static String text(View page) {
        StringBuilder shown = new StringBuilder();
        if (page != null) {
            // Only the rank list's text is collected, so the error text and tab labels are left
            // out.
            AppTestSupport.collectText(page.findViewById(R.id.kk_meshow_room_rank_lv), shown);
        }
        return shown.toString();
    }

    /** Whether the 加载中 dialog shows. */
    static boolean loading() {
        // Any latest dialog that is showing counts as loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Finds a room by roomId in data and fails the test with an AssertionError if none matches.
     */
    static JSONObject room(long roomId) throws Exception {
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getLong("roomId") == roomId) {
                return rooms.getJSONObject(i);
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    /**
     * The first gift whose giftName equals name exactly is returned; a missing gift fails with an
     * AssertionError.
     */
    static JSONObject gift(String name) throws Exception {
        JSONArray gifts = data.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (name.equals(gifts.getJSONObject(i).getString("giftName"))) {
                return gifts.getJSONObject(i);
            }
        }
        throw new AssertionError("no gift " + name);
    }
}
