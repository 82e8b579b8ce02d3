package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.runFor;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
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

/**
 * The gifts job: a user logged in with money enters a room, opens the gift panel, picks a gift of
 * the catalogue the server sends and sends it; the server takes the price off the money it keeps
 * for the user, and the money the app holds drops by the price.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftSendTest {
    static StandInServer server;
    /** A room of one actor, whose gifts go to that actor (a program room's go to the actor on stage). */
    static final int ONE_ACTOR_ROOM = 10;
    /** The data file's account, its room of one actor, its program room with an actor on stage and that actor's room, and its first gift. */
    static JSONObject account;
    static JSONObject room;
    static JSONObject programRoom;
    /** The data's room whose actor is in a PK. */
    static JSONObject pkRoom;
    static JSONObject actor;
    static JSONObject gift;

    @BeforeClass
    public static void startServer() throws Exception {
        startServer(AppTestSupport.startData());
    }

    /** The server of data, whose account, rooms and gift the tests beside this one read. */
    static void startServer(JSONObject data) throws Exception {
        account = data.getJSONArray("accounts").getJSONObject(0);
        for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
            if (data.getJSONArray("rooms").getJSONObject(i).getInt("roomSource") == ONE_ACTOR_ROOM) {
                room = data.getJSONArray("rooms").getJSONObject(i);
            }
            if (data.getJSONArray("rooms").getJSONObject(i).has("actorId")) {
                programRoom = data.getJSONArray("rooms").getJSONObject(i);
            }
            if (data.getJSONArray("rooms").getJSONObject(i).has("pkId")) {
                pkRoom = data.getJSONArray("rooms").getJSONObject(i);
            }
        }
        for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
            if (data.getJSONArray("rooms").getJSONObject(i).getLong("userId") == programRoom.getLong("actorId")) {
                actor = data.getJSONArray("rooms").getJSONObject(i);
            }
        }
        gift = data.getJSONArray("gifts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close as the system would close them, and the user logs out for the next tests of this sandbox. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void sentGiftIsPaidFromTheUsersMoney() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, room);
        PopupWindow panel = openGiftPanel(fragment);
        View giftName = findText(panel.getContentView(), gift.getString("giftName"));

        clickItem(giftName);
        runFor(200);
        assertEquals(gift.getInt("giftId"), GiftSelection.getInstance().currentGift.getId());
        assertEquals(account.getLong("money"), AppSettings.getInstance().getBalance());
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();

        // the server takes the price off the money it keeps for the user and tells the app what is left
        long left = account.getLong("money") - gift.getLong("sendPrice");
        waitFor(() -> AppSettings.getInstance().getBalance() == left);
        assertEquals(left, CommonSetting.getInstance().getActorStartTime());

        // the server hands the gift to everyone in the live room: the room's chat list shows it
        View chatList = fragment.getView().findViewById(R.id.chat_list);
        String sentGiftName = gift.getString("giftName");
        waitFor(() -> findText(chatList, sentGiftName, true));
    }

    /** In a program room the server names the actor on stage; the gift panel offers that actor as the receiver, and the gift goes to the actor. */
    @Test
    public void programRoomGiftGoesToTheActorOnStage() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, programRoom);
        TextView onStage = fragment.getView().findViewById(R.id.name);
        waitFor(() -> actor.optString("nickname").contentEquals(onStage.getText()));
        PopupWindow panel = openGiftPanel(fragment);
        panel.getContentView().findViewById(R.id.send_to_edit).performClick();
        ListView receivers = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_list));
        assertEquals(1, receivers.getCount());
        // the row names the actor
        StringBuilder row = new StringBuilder();
        AppTestSupport.collectText(receivers.getAdapter().getView(0, null, receivers), row);
        assertEquals(actor.getString("nickname") + "\n", row.toString());
        receivers.performItemClick(null, 0, 0);
        assertEquals(actor.getString("nickname"), ((TextView) panel.getContentView().findViewById(R.id.send_to_edit)).getText().toString());
        clickItem(findText(panel.getContentView(), gift.getString("giftName")));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();

        View chatList = fragment.getView().findViewById(R.id.chat_list);
        waitFor(() -> {
            TextView sent = findText(chatList, gift.optString("giftName"), true);
            return sent != null && sent.getText().toString().contains(actor.optString("nickname"));
        });
    }

    /**
     * The gift panel, as the room's gift button opens it, once it shows the catalogue's gift; it lists
     * what the room had when it opened (the catalogue comes over the room's socket), so until it
     * shows the gift the user closes it and taps the button again.
     */
    static PopupWindow openGiftPanel(MeshowRoomFragment fragment) throws Exception {
        PopupWindow panel = null;
        View giftName = null;
        for (long end = System.currentTimeMillis() + 10_000; giftName == null && System.currentTimeMillis() < end; ) {
            if (panel != null) {
                panel.dismiss();
            }
            fragment.getView().findViewById(R.id.btn_gift).performClick();
            runFor(100);
            panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (panel != null && panel.isShowing()) {
                giftName = findText(panel.getContentView(), gift.getString("giftName"));
            }
        }
        assertNotNull("no gift " + gift.getString("giftName") + " in the gift panel", giftName);
        return panel;
    }

    /** The account login, through the app's login screens. */
    static void logIn(AppTestSupport screens) throws Exception {
        Activity kkLogin = screens.openAccountLogin(account.getString("account"), account.getString("password"));
        kkLogin.findViewById(com.galmeto.kk.R.id.login_btn).performClick();
        waitFor(kkLogin::isFinishing);
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
    }

    /** The room screen of the data's room, with the extras a tap on the home feed gives it, once the room's info has come. */
    static MeshowRoomFragment enterRoom(AppTestSupport screens, JSONObject room) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        KKRoomActivity roomScreen = (KKRoomActivity) screens.start(intent);
        String nickname = room.getString("nickname");
        MeshowRoomFragment fragment = waitUpTo(WAIT_MS, () -> roomScreen.getRoomInfo() != null && nickname.equals(roomScreen.getRoomInfo().getNickname())
                ? roomFragment(roomScreen, MeshowRoomFragment.class) : null);
        if (fragment == null) {
            throw new AssertionError("the room's info did not come");
        }
        return fragment;
    }
}
