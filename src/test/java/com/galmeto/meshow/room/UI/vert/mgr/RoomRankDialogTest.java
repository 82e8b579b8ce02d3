package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.stubserver.StandInServer;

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

/**
 * The top bar's rank lists the room's givers, the bigger giver above, with the user's own row; a
 * tap on a row opens that giver's card; in a room nobody gave in it says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomRankDialogTest {
    static JSONObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        // the user GiftSendTest's steps log in with: 星野旅人
        GiftSendTest.account = data.getJSONArray("accounts").getJSONObject(0);
        GiftSendTest.server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void rankListsTheRoomsGiversOrSaysNobodyGave() throws Exception {
        GiftSendTest.logIn(screens);
        MeshowRoomFragment fragment = GiftSendTest.enterRoom(screens, room(20009));
        // nobody has given in the room yet
        PopupWindow empty = openRank(fragment);
        waitFor(() -> empty.getContentView().findViewById(R.id.empty_text).isShown());
        empty.dismiss();

        // 星火燎原 gives 城堡, and the user 星光棒, each from a client of its own in the room
        give(fragment, "xinghuo06", 40004, "城堡");
        give(fragment, "xingye01", 40001, "星光棒");

        PopupWindow rank = openRank(fragment);
        ListView rows = rank.getContentView().findViewById(R.id.listview);
        waitFor(() -> {
            StringBuilder shown = new StringBuilder();
            AppTestSupport.collectText(rows, shown);
            return shown.indexOf("星火燎原") >= 0 && shown.indexOf("星火燎原") < shown.indexOf("星野旅人");
        });
        TextView mine = rank.getContentView().findViewById(R.id.my_rank);
        // the user's own row: the user's place, the user and what the user gave
        String own = "2  星野旅人  " + RoomWatchTest.priceOf("星光棒");
        waitFor(() -> mine.isShown() && mine.getText().toString().equals(own));

        // a tap on the first row opens 星火燎原's card
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor(() -> {
            PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return card != rank && card.isShowing() && findText(card.getContentView(), "星火燎原") != null;
        });
    }

    /** The account's gift to the room's actor, once the room's chat shows it. */
    static void give(MeshowRoomFragment fragment, String account, long giftId, String giftName) throws Exception {
        JSONObject giver = AppTestSupport.account(data, account);
        WebSocketClient client = RoomWatchTest.enter(room(20009), new JSONObject().put("userId", giver.getLong("userId")).put("token", RoomWatchTest.token(giver)));
        try {
            client.send(new JSONObject().put("MsgTag", 10010208).put("giftId", giftId).put("giftCount", 1).put("dUserId", 20009).toString());
            waitFor(() -> findText(fragment.getView().findViewById(R.id.chat_list), giftName, true) != null);
        } finally {
            client.closeBlocking();
        }
    }

    /** The rank dialog, as a tap on the top bar's rank opens it. */
    static PopupWindow openRank(MeshowRoomFragment fragment) throws Exception {
        // the top line is a stub that the room inflates once it is set up
        View rank = waitFor(() -> {
            View button = fragment.getView().findViewById(R.id.rank_layout);
            return button != null && button.hasOnClickListeners() ? button : null;
        });
        rank.performClick();
        return waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() && findText(shown.getContentView(), "排行榜") != null ? shown : null;
        });
    }

    static JSONObject room(long roomId) throws Exception {
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getLong("roomId") == roomId) {
                return rooms.getJSONObject(i);
            }
        }
        throw new AssertionError("no room " + roomId);
    }
}
