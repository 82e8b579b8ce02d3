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
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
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
    static JSONObject account;
    static JSONObject room;
    static final String MESSAGE = "主播晚上好，第一次来";

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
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
        logIn(account.getString("account"), account.getString("password"));

        // into the room from the home feed
        String actorName = room.getString("nickname");
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        clickItem(waitFor(() -> findText(main.getWindow().getDecorView(), actorName, false)));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), intent.getComponent().getClassName());
        KKRoomActivity roomScreen = (KKRoomActivity) screens.start(intent);
        MeshowVertProgramFragment fragment = waitFor(() -> roomFragment(roomScreen, MeshowVertProgramFragment.class));
        View root = fragment.getView();
        // the room is entered over its socket once the actor's name shows and the chat panel has its
        // views, which it builds when the room's info reaches it
        waitFor(() -> findText(root.findViewById(R.id.name), actorName, false) != null && root.findViewById(R.id.input_layout) != null);

        // the chat panel's input, opened by a tap on the chat's bottom bar, typed and sent
        assertFalse(root.findViewById(R.id.input_layout).isShown());
        root.findViewById(R.id.bottom_layout).performClick();
        assertTrue(root.findViewById(R.id.input_layout).isShown());
        EditText input = root.findViewById(R.id.chat_edit);
        for (String message : new String[]{MESSAGE, "再来一首吧"}) {
            input.setText(message);
            // the send button takes one tap in a short while (CommonUtil.isClickAllowed); a sent message leaves the input empty
            waitFor(() -> {
                root.findViewById(R.id.send_btn).performClick();
                return input.getText().length() == 0;
            });

            // the room's server hands it back with the sender's name: the chat list shows it
            TextView shown = waitFor(() -> findText(root.findViewById(R.id.chat_list), message, true));
            assertTrue(shown.getText().toString(), shown.getText().toString().contains(account.getString("nickname") + ": " + message));
        }
        assertFalse(roomScreen.isFinishing());
    }

    /** The login screens as AccountLoginTest goes through them: account and password typed and sent. */
    void logIn(String name, String password) throws Exception {
        Activity kkLogin = screens.openAccountLogin(name, password);
        kkLogin.findViewById(com.galmeto.kk.R.id.login_btn).performClick();
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
    }
}
