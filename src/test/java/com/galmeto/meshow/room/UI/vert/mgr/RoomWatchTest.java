package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.account;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.actor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.openGiftPanel;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.logIn;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.programRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.server;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.Supplier;

/**
 * Watching a live room: the info panel shows how many watch, the top bar's audience button lists
 * who is in the room, the player gets the room's stream, the actor's card follows the actor, and
 * gifts are sent one after the other (on the data and server of GiftSendTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomWatchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        GiftSendTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    /** The room's audience: the data's count and the user; a guest entering adds one, leaving takes it off again. */
    @Test
    public void audienceCountFollowsWhoEntersAndLeaves() throws Exception {
        logIn(screens);
        View root = enterRoom(screens, programRoom).getView();
        long count = programRoom.getLong("onlineCount") + 1;
        waitFor(() -> findText(root.findViewById(R.id.visitor_num), count + "人在看") != null);
        WebSocketClient guest = enter(programRoom, new JSONObject().put("guestId", 990001));
        waitFor(() -> findText(root.findViewById(R.id.visitor_num), (count + 1) + "人在看") != null);
        guest.closeBlocking();
        waitFor(() -> findText(root.findViewById(R.id.visitor_num), count + "人在看") != null);
    }

    /** The top bar's audience button lists the users in the room: the user and another signed-in user. */
    @Test
    public void audienceButtonListsTheUsersInTheRoom() throws Exception {
        audienceButtonListsTheUsersIn(programRoom);
    }

    /** The same in a room of one actor, which is no program room. */
    @Test
    public void audienceButtonListsTheUsersInARoomOfOneActor() throws Exception {
        audienceButtonListsTheUsersIn(room);
    }

    private void audienceButtonListsTheUsersIn(JSONObject room) throws Exception {
        logIn(screens);
        View root = enterRoom(screens, room).getView();
        JSONObject other = AppTestSupport.account(AppTestSupport.startData(), "yueguang21");
        WebSocketClient otherUser = enter(room, new JSONObject().put("userId", other.getLong("userId")).put("token", token(other)));
        try {
            // a tap does nothing until the room's info has reached the audience list, so the user taps again
            PopupWindow list = waitFor(() -> {
                PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (shown != null && shown.isShowing() && shown.getContentView().findViewById(R.id.mem_list) != null) {
                    return shown;
                }
                root.findViewById(R.id.btn_audience).performClick();
                return null;
            });
            ListView members = list.getContentView().findViewById(R.id.mem_list);
            waitFor(() -> {
                // the list's rows, as it shows them
                StringBuilder shown = new StringBuilder();
                AppTestSupport.collectText(members, shown);
                return shown.toString().contains(account.optString("nickname")) && shown.toString().contains(other.optString("nickname"));
            });
        } finally {
            otherUser.closeBlocking();
        }
    }

    /** The player gets the stream of the room, which the room asks of the server. */
    @Test
    public void playerGetsTheRoomsStream() throws Exception {
        IjkVideoView player = enterRoom(screens, room).getActivity().findViewById(com.galmeto.kkcommon.R.id.video_view);
        String stream = "/live/" + room.getLong("roomId") + ".flv";
        waitFor(() -> String.valueOf(playing(player)).contains(stream));
    }

    /** A tap on the actor's name opens the actor's card; its follow button follows the actor, a second tap unfollows. */
    @Test
    public void userCardFollowsAndUnfollows() throws Exception {
        logIn(screens);
        View root = enterRoom(screens, programRoom).getView();
        TextView name = root.findViewById(R.id.name);
        waitFor(() -> actor.optString("nickname").contentEquals(name.getText()));
        name.performClick();
        PopupWindow card = waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() && findText(shown.getContentView(), actor.optString("nickname")) != null ? shown : null;
        });
        long actorId = actor.getLong("userId");
        card.getContentView().findViewById(R.id.follow_btn).performClick();
        waitFor(() -> AppSettings.getInstance().isFollowed(actorId));
        card.getContentView().findViewById(R.id.follow_btn).performClick();
        waitFor(() -> !AppSettings.getInstance().isFollowed(actorId));
    }

    /**
     * Gifts sent one after the other, each picked in the panel, go to the room's actor, are paid from
     * the user's money and show in the chat; a gift dearer than the money left is refused and costs
     * nothing.
     */
    @Test
    public void giftsSentOneAfterAnotherArePaid() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, room);
        PopupWindow panel = openGiftPanel(fragment);
        // the gift star shows once it has the week's gifts to show, which this room has none of
        assertFalse(fragment.getView().findViewById(R.id.gift_star_view).isShown());
        View chatList = fragment.getView().findViewById(R.id.chat_list);
        long left = account.getLong("money");
        for (String name : new String[]{"星光棒", "棒棒糖", "城堡"}) {
            clickItem(findText(panel.getContentView(), name));
            panel.getContentView().findViewById(R.id.send_gift_btn).performClick();
            long price = priceOf(name);
            if (price > left) {
                assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
                assertEquals(left, AppSettings.getInstance().getBalance());
                continue;
            }
            left -= price;
            long paid = left;
            waitFor(() -> AppSettings.getInstance().getBalance() == paid);
            waitFor(() -> findText(chatList, name, true));
        }
    }

    /**
     * A nobility user's entrance, a minute long, plays; the user entering again once it has played
     * over 8 s starts the next at once, and the first one's end leaves the next on screen until its
     * own end.
     */
    @Test
    public void nobilityEntranceStaysUntilItsOwnEnd() throws Exception {
        // the host reports the storage a phone has mounted (the app fetches no animation without it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        enterRoom(screens, room);
        JSONObject noble = AppTestSupport.account(AppTestSupport.startData(), "yueguang02");
        JSONObject enter = new JSONObject().put("userId", noble.getLong("userId")).put("token", token(noble));
        Supplier<PopupWindow> entrance = () -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() && findText(shown.getContentView(), noble.optString("nickname")) != null ? shown : null;
        };
        WebSocketClient first = enter(room, enter);
        WebSocketClient again = null;
        try {
            ImageView animation = waitFor(entrance).getContentView().findViewById(R.id.become_nobility_ani);
            Drawable firstAnimation = waitFor(() -> animation.getDrawable());
            // over 8 s pass, for the animation and on the wall clock that the queue reads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            Thread.sleep(8500);
            again = enter(room, enter);
            waitFor(() -> animation.getDrawable() != firstAnimation);
            // past the first one's end, short of the next one's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
            assertNotNull(entrance.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertNull(entrance.get());
        } finally {
            first.closeBlocking();
            if (again != null) {
                again.closeBlocking();
            }
        }
    }

    /** The data's price of the gift named name. */
    static long priceOf(String name) throws Exception {
        JSONArray gifts = AppTestSupport.startData().getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (name.equals(gifts.getJSONObject(i).getString("giftName"))) {
                return gifts.getJSONObject(i).getLong("sendPrice");
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /** The video the player was handed, or null. */
    static Object playing(IjkVideoView player) {
        try {
            Field videoUri = IjkVideoView.class.getDeclaredField("videoUri");
            videoUri.setAccessible(true);
            return videoUri.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The token of an account's login, as the login screens ask it of the server. */
    static String token(JSONObject other) throws Exception {
        String up = Base64.getEncoder().encodeToString(new JSONObject().put("account", other.getString("account"))
                .put("password", other.getString("password")).toString().getBytes(StandardCharsets.UTF_8));
        String login = new JSONObject().put("FuncTag", 40000021).put("up", up).toString();
        URL url = new URL(server.getAddress() + "/entrance?parameter=" + URLEncoder.encode(login, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
    }

    /** Another client of the room, over a socket of its own, entered as enter says (a guest or a user's token) once the room's count has come. */
    static WebSocketClient enter(JSONObject room, JSONObject enter) throws Exception {
        JSONObject[] counted = new JSONObject[1];
        WebSocketClient client = new WebSocketClient(new URI(server.getRoomSocketAddress()), new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                if (message.contains("20020122")) {
                    counted[0] = new JSONObject();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connectBlocking();
        client.send(enter.put("MsgTag", 10010201).put("roomId", room.getLong("roomId")).toString());
        waitFor(() -> counted[0]);
        return client;
    }
}
