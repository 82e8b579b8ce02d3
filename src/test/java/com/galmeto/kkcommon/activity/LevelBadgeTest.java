/*
 * Starts the server after giving two accounts rich levels, 1 and 12, and enters the second room of
 * the data once per account. Each pass logs in, waits for the program fragment and its chat view,
 * and sends a chat whose text carries the level. It then finds the shown line and compares its
 * single badge span with the drawable that ResourceUtil picks for that level. Each pass leaves the
 * room and logs out in a finally, so the next account starts signed out.
 */
package com.galmeto.kkcommon.activity;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.chat.DrawableSpan;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Level badges: a room chat shows its sender's rich level as the badge the code names by level
 * (kk_v + level), for a low and a high level.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelBadgeTest {
    static StandInServer server;
    static JSONObject room;
    static JSONObject low;
    static JSONObject high;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // Index 1 of the data's rooms, used for both accounts.
        room = data.getJSONArray("rooms").getJSONObject(1);
        // put returns the same JSONObject, so low and high point at entries inside data and the
        // server is started with the changed levels; an account not found leaves its field null.
        for (int i = 0; i < data.getJSONArray("accounts").length(); i++) {
            JSONObject account = data.getJSONArray("accounts").getJSONObject(i);
            if (account.getString("account").equals("mumu03")) {
                low = account.put("richLevel", 1);
            } else if (account.getString("account").equals("weiguang03")) {
                high = account.put("richLevel", 12);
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
    public void chatShowsTheSendersRichLevelBadge() throws Exception {
        // The low account runs first, then the high one.
        for (JSONObject account : new JSONObject[]{low, high}) {
            AppTestSupport.logIn(account);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            intent.putExtra("roomId", room.getLong("roomId"));
            intent.putExtra("userId", room.getLong("userId"));
            intent.putExtra("roomSource", room.getInt("roomSource"));
            ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
            try {
                KKRoomActivity roomScreen = controller.get();
                MeshowVertProgramFragment fragment = waitFor(() -> roomScreen.getRoomInfo() != null ? roomFragment(roomScreen, MeshowVertProgramFragment.class) : null);
                // The chat view must exist before sending, or the line could not appear in it.
                waitFor(() -> fragment.getView().findViewById(com.galmeto.meshow.room.R.id.real_chat_view));

                // For example, 等级12 for the high account; with the level in it, the text differs
                // between passes, so findText matches only this pass's line.
                String content = "等级" + account.getInt("richLevel");
                ((MeshowRoomAction) fragment.getRoom()).sendMessage(SocketMessageBuilder.buildChatMessage(0, -1L, content, 0, 0));
                // waitUpTo gives null on timeout, which the following assertNotNull reports with
                // the chat text.
                TextView line = waitUpTo(WAIT_MS, () -> findText(fragment.getView(), content, true));
                assertNotNull("the chat " + content + " is not shown", line);
                // the badge ahead of the name is the drawable of the sender's level
                Spanned text = (Spanned) line.getText();
                // Collects every DrawableSpan across the whole text; exactly one is expected.
                DrawableSpan[] badges = text.getSpans(0, text.length(), DrawableSpan.class);
                assertEquals(1, badges.length);
                // The level is mapped to a resource id; the two bitmaps are then compared by their
                // top-left pixel only, so two icons that share that pixel would pass.
                int expected = ResourceUtil.getVipIconResId(account.getInt("richLevel"));
                assertEquals(((BitmapDrawable) roomScreen.getResources().getDrawable(expected)).getBitmap().getPixel(0, 0),
                        ((BitmapDrawable) badges[0].getDrawable()).getBitmap().getPixel(0, 0));
            } finally {
                // the user leaves the room and logs out before the next account
                controller.pause().stop().destroy();
                CommonSetting.getInstance().logout();
            }
        }
    }
}
