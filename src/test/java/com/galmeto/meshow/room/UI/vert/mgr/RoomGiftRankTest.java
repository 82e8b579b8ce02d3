package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.runFor;
import static com.galmeto.kk.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.rank.RankActivity;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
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

/** A gift sent in a room counts in the ranks: its actor joins this hour's rank. */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomGiftRankTest {
    static StandInServer server;
    /** A room whose actor received no gift in the data. */
    static JSONObject room;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // the user and gift that GiftSendTest's steps log in with and send
        GiftSendTest.account = data.getJSONArray("accounts").getJSONObject(0);
        GiftSendTest.gift = data.getJSONArray("gifts").getJSONObject(0);
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getInt("roomSource") == GiftSendTest.ONE_ACTOR_ROOM) {
                room = rooms.getJSONObject(i);
            }
        }
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void sentGiftCountsInTheHourRank() throws Exception {
        GiftSendTest.logIn(screens);
        MeshowRoomFragment fragment = GiftSendTest.enterRoom(screens, room);
        PopupWindow panel = GiftSendTest.openGiftPanel(fragment);
        clickItem(findText(panel.getContentView(), GiftSendTest.gift.getString("giftName")));
        runFor(200);
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();
        long left = GiftSendTest.account.getLong("money") - GiftSendTest.gift.getLong("sendPrice");
        waitFor(() -> AppSettings.getInstance().getBalance() == left);

        // below the two actors given more this hour
        Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        View list = ranks.findViewById(com.galmeto.kk.R.id.viewpage_list);
        String actor = room.getString("nickname");
        waitFor(() -> actor.contentEquals(((TextView) list.findViewById(com.galmeto.kk.R.id.rank_3_name)).getText()));
    }
}
