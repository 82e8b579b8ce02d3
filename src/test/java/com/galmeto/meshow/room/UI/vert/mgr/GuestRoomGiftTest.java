/*
 * Starts GiftSendTest's server on freshly started data, then swaps GiftSendTest's account and gift
 * for the xinghuo06 account and the 城堡 gift, so that GiftSendTest's login and gift-panel helpers
 * work with them. The single test logs in, enters room 20009 and opens the receiver list. It picks
 * the first row and checks it names the room's own nickname. It then sends 城堡 and waits for the
 * balance to drop by its price and for the chat to show the gift from the sender.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A guest room's gift panel offers the room's artist on stage as the receiver; the gift is paid and goes to the room. */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestRoomGiftTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The same data object is stored in RoomGuardRankTest.data and started as GiftSendTest's
        // server.
        RoomGuardRankTest.data = AppTestSupport.startData();
        GiftSendTest.startServer(RoomGuardRankTest.data);
        // These two assignments must come after startServer, which sets account and gift from the
        // data and would otherwise overwrite them.
        GiftSendTest.account = AppTestSupport.account(RoomGuardRankTest.data, "xinghuo06");
        GiftSendTest.gift = RoomGuardRankTest.gift("城堡");
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(GiftSendTest.server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void giftGoesToTheRoomsArtist() throws Exception {
        JSONObject room = RoomGuardRankTest.room(20009);
        // logIn and openGiftPanel read GiftSendTest.account and GiftSendTest.gift, so they log in
        // as xinghuo06 and wait for 城堡 in the panel.
        GiftSendTest.logIn(screens);
        MeshowRoomFragment fragment = GiftSendTest.enterRoom(screens, room);
        PopupWindow panel = GiftSendTest.openGiftPanel(fragment);
        TextView receiver = panel.getContentView().findViewById(R.id.send_to_edit);
        receiver.performClick();
        // The receiver list opens in its own popup, the latest one the application has shown.
        ListView receivers = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_list));
        receivers.performItemClick(null, 0, 0);
        assertEquals(room.getString("nickname"), receiver.getText().toString());
        clickItem(findText(panel.getContentView(), "城堡"));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();

        // The balance the app holds must fall by exactly the gift's sendPrice from the money the
        // data gives this account.
        long left = GiftSendTest.account.getLong("money") - GiftSendTest.gift.getLong("sendPrice");
        waitFor(() -> AppSettings.getInstance().getBalance() == left);
        // to the room's own actor: the chat names no other receiver
        String sender = GiftSendTest.account.getString("nickname");
        // The chat line is found by the gift's name and must begin with the sender's nickname
        // joined straight to 送出.
        waitFor(() -> {
            TextView sent = findText(fragment.getView().findViewById(R.id.chat_list), "城堡", true);
            return sent != null && sent.getText().toString().startsWith(sender + "送出");
        });
    }
}
