package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.RoomWatchTest.enter;
import static com.galmeto.meshow.room.UI.vert.mgr.RoomWatchTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.room.flyway.MarqueeView;
import com.galmeto.meshow.room.R;

import org.cocos2dx.lib.GiftPlayCenter;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Broadcasts: a gift at or above the server's run-way price, sent in one room, runs on the
 * run-way of a client watching another room (on the data and server of GiftSendTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BroadcastTest {
    static JSONObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        GiftSendTest.startServer();
        data = AppTestSupport.startData();
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    /** A 小火箭 sent in 20002 runs on the run-way and the breaking news of the app in 20003; a gift under the price sent before it shows nothing. */
    @Test
    public void rocketSentInAnotherRoomRunsOnTheRunway() throws Exception {
        View root = enterRoom(screens, room(20003)).getView();
        JSONObject sender = AppTestSupport.account(data, "xinghuo06");
        WebSocketClient other = enter(room(20002), new JSONObject().put("userId", sender.getLong("userId")).put("token", token(sender)));
        try {
            other.send(gift(40001).toString());
            other.send(gift(40002).toString());
            // the run-way is in the top line, a stub that the room inflates once it is set up
            MarqueeView runway = waitFor(() -> (MarqueeView) root.findViewById(R.id.runway));
            GlRunway shown = waitFor(() -> (GlRunway) runway.getFlyWayMarqueeCurItem());
            assertTrue(shown.content, shown.content.contains(sender.getString("nickname")) && shown.content.contains("小火箭"));
            assertEquals(20002L, shown.getRoomId().longValue());
            waitFor(() -> root.findViewById(R.id.runway_layout).isShown());
            // the breaking-news filter takes it too (a room's screen type): the top line's breaking news shows it
            waitFor(() -> root.findViewById(R.id.breaking_news_layout).isShown() && root.findViewById(R.id.breaking_news_txt).isShown());
        } finally {
            other.closeBlocking();
        }
    }

    /** The 小火箭 sent in the room the app watches: its animation, fetched from the server and unpacked, is handed to the player. */
    @Test
    public void rocketAnimationIsHandedToThePlayer() throws Exception {
        // the host reports the storage a phone has mounted (the app plays no animation without it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        enterRoom(screens, room(20002));
        // the gift config of this server has come (the app's gifts outlive a test)
        waitFor(() -> GiftManager.getInstance().getGift(40002) != null && GiftManager.getInstance().getGift(40002).getPlayUrl().startsWith(GiftSendTest.server.getAddress()));
        JSONObject sender = AppTestSupport.account(data, "xinghuo06");
        WebSocketClient other = enter(room(20002), new JSONObject().put("userId", sender.getLong("userId")).put("token", token(sender)));
        try {
            other.send(gift(40002).toString());
            Object player = waitFor(() -> GiftPlayCenter.getRenderer() != null ? GiftPlayCenter.getRenderer().getSurfaceViewListener() : null);
            Field handed = player.getClass().getDeclaredField("currentPlayHandler");
            handed.setAccessible(true);
            waitFor(() -> get(handed, player) != null);
            String url = GiftManager.getInstance().getGift(40002).getPlayUrl();
            assertTrue(url, new File(AppEnvironment.giftCacheDir + url.hashCode(), "40002.sam").isFile());
        } finally {
            other.closeBlocking();
        }
    }

    static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject gift(long giftId) throws Exception {
        return new JSONObject().put("MsgTag", 10010208).put("giftId", giftId).put("giftCount", 1).put("dUserId", 20002);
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
