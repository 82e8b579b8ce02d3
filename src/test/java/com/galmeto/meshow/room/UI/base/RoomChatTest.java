package com.galmeto.meshow.room.UI.base;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;
import com.sun.net.httpserver.HttpServer;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * The room chat job: a user logged in through the app's login (the chat input sends a guest to log
 * in first) types a message in the room's chat input and sends it; the room's server hands it to
 * everyone in the room with the sender of that connection, and the room's chat list shows it
 * under the user's name.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomChatTest {
    static StandInServer server;
    static JSONObject data;
    static JSONObject account;
    static JSONObject room;
    static final String MESSAGE = "主播晚上好，第一次来";

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        room = data.getJSONArray("rooms").getJSONObject(0);
        // no actor on stage (GiftSendTest enters it with one): the info panel keeps the room's own name
        room.remove("actorId");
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
    public void sentMessageShowsInTheRoomChatUnderTheSendersName() throws Exception {
        View root = enterRoom();

        // the chat panel's input, opened by a tap on the chat's bottom bar, typed and sent
        assertFalse(root.findViewById(R.id.input_layout).isShown());
        root.findViewById(R.id.bottom_layout).performClick();
        assertTrue(root.findViewById(R.id.input_layout).isShown());
        for (String message : new String[]{MESSAGE, "再来一首吧"}) {
            TextView shown = send(root, message);
            assertTrue(shown.getText().toString(), shown.getText().toString().contains(account.getString("nickname") + ": " + message));
        }
        assertFalse(roomScreen.isFinishing());
    }

    /**
     * Another member's message in that member's chat bubble, then the user's own plain ones until
     * the bubble's row is used for one of them: that row shows it with a plain row's padding.
     */
    @Test
    public void bubbleRowUsedForAPlainMessageDropsTheBubblePadding() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        host.start();
        // a bubble's name gives its stretch point and colours: x 3, y 3, name red, text white
        String bubble = "http://127.0.0.1:" + host.getAddress().getPort() + "/bubble_3_3_ff0000_ffffff.png";
        room.put("audienceChat", new JSONArray().put(new JSONObject().put("sUserId", 30005).put("sNickname", "月光收藏家")
                .put("dUserId", -1).put("chatType", 0).put("content", "晚上好呀").put("sUserPropList",
                        new JSONArray().put(new JSONObject().put("type", 9).put("appLargeUrl", bubble)).toString())));
        stopServer();
        server = AppTestSupport.startServer(data);
        try {
            View root = enterRoom();
            TextView bubbled = waitFor(() -> findText(root.findViewById(R.id.chat_list), "晚上好呀", true));
            // the row's bubble (content_view) holds the column that holds the text
            View bubbleView = (View) bubbled.getParent().getParent();
            waitFor(() -> bubbleView.getPaddingLeft() == CommonUtil.dpToPx(14.f));
            root.findViewById(R.id.bottom_layout).performClick();
            for (int i = 1; bubbled.getText().toString().contains("晚上好呀"); i++) {
                assertTrue("the bubble's row is not used again", i < 30);
                send(root, "第" + i + "条");
            }
            assertEquals(0, bubbleView.getPaddingLeft());
        } finally {
            host.stop(0);
            room.remove("audienceChat");
            stopServer();
            server = AppTestSupport.startServer(data);
        }
    }

    KKRoomActivity roomScreen;

    /** The user logged in goes into the room from the home feed; the room fragment's view once the room is entered. */
    View enterRoom() throws Exception {
        logIn(account.getString("account"), account.getString("password"));

        // into the room from the home feed
        String actorName = room.getString("nickname");
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        clickItem(waitFor(() -> findText(main.getWindow().getDecorView(), actorName, false)));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), intent.getComponent().getClassName());
        roomScreen = (KKRoomActivity) screens.start(intent);
        MeshowVertProgramFragment fragment = waitFor(() -> roomFragment(roomScreen, MeshowVertProgramFragment.class));
        View root = fragment.getView();
        // the room is entered over its socket once the actor's name shows and the chat panel has its
        // views, which it builds when the room's info reaches it
        waitFor(() -> findText(root.findViewById(R.id.name), actorName, false) != null && root.findViewById(R.id.input_layout) != null);
        return root;
    }

    /** Types the message into the open chat input and sends it; the chat list's text that shows it once the room's server hands it back. */
    static TextView send(View root, String message) throws Exception {
        EditText input = root.findViewById(R.id.chat_edit);
        input.setText(message);
        // the send button takes one tap in a short while (CommonUtil.isClickAllowed); a sent message leaves the input empty
        waitFor(() -> {
            root.findViewById(R.id.send_btn).performClick();
            return input.getText().length() == 0;
        });
        return waitFor(() -> findText(root.findViewById(R.id.chat_list), message, true));
    }

    /** The login screens as AccountLoginTest goes through them: account and password typed and sent. */
    void logIn(String name, String password) throws Exception {
        Activity kkLogin = screens.openAccountLogin(name, password);
        kkLogin.findViewById(com.galmeto.kk.R.id.login_btn).performClick();
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
    }
}
