package com.galmeto.meshow.room.UI.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.stubserver.StandInServer;

import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        try (InputStream in = RoomChatTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            byte[] data = in.readAllBytes();
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            account = json.getJSONArray("accounts").getJSONObject(0);
            room = json.getJSONArray("rooms").getJSONObject(0);
            server = StandInServer.fromStream(new ByteArrayInputStream(data)).start(0);
        }
        System.setProperty("server.address", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.address");
        server.stop();
    }

    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The start work that Loading has the app do once its permissions are granted. */
    @Before
    public void initializeApp() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
    }

    /** The screens close as the system would close them, and the user logs out for the next tests of this sandbox. */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        if (!AppSettings.getInstance().isVisitor()) {
            CommonSetting.getInstance().logout();
        }
    }

    @Test
    public void sentMessageShowsInTheRoomChatUnderTheSendersName() throws Exception {
        logIn(account.getString("account"), account.getString("password"));

        // into the room from the home feed
        String actorName = room.getString("nickname");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View roomName = waitFor(() -> findText(main.getWindow().getDecorView(), actorName, false));
        while (!roomName.hasOnClickListeners()) {
            roomName = (View) roomName.getParent();
        }
        roomName.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), intent.getComponent().getClassName());
        KKRoomActivity roomScreen = (KKRoomActivity) start(intent);
        MeshowVertProgramFragment fragment = waitFor(() -> {
            for (Fragment each : roomScreen.getSupportFragmentManager().getFragments()) {
                if (each instanceof MeshowVertProgramFragment && each.getView() != null) {
                    return (MeshowVertProgramFragment) each;
                }
            }
            return null;
        });
        View root = fragment.getView();
        // the room is entered over its socket once the actor's name shows
        waitFor(() -> findText(root.findViewById(R.id.name), actorName, false));

        // the chat panel's input, opened with its own showInputBar (no button of the vertical room opens it yet), typed and sent
        fragment.chatFragmentMgr.showInputBar();
        assertTrue(root.findViewById(R.id.input_layout).isShown());
        ((EditText) root.findViewById(R.id.chat_edit)).setText(MESSAGE);
        root.findViewById(R.id.send_btn).performClick();

        // the room's server hands it back with the sender's name: the chat list shows it
        TextView shown = waitFor(() -> findText(root.findViewById(R.id.chat_list), MESSAGE, true));
        assertTrue(shown.getText().toString(), shown.getText().toString().contains(account.getString("nickname") + ": " + MESSAGE));
        assertFalse(roomScreen.isFinishing());
    }

    /** The login screens as AccountLoginTest goes through them: account and password typed and sent. */
    void logIn(String name, String password) throws Exception {
        Activity userLogin = start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(com.galmeto.kk.R.id.kk_user_login_more_kk).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartKKLogin.class.getName(), next.getComponent().getClassName());
        Activity kkLogin = start(next);
        ((EditText) kkLogin.findViewById(com.galmeto.kk.R.id.edit_phone)).setText(name);
        ((EditText) kkLogin.findViewById(com.galmeto.kk.R.id.edit_verify_code)).setText(password);
        kkLogin.findViewById(com.galmeto.kk.R.id.login_btn).performClick();
        waitFor(() -> AppSettings.getInstance().isVisitor() ? null : Boolean.TRUE);
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
    }

    Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper until the supplier gives a value (the servers answer on other threads), at most 10 seconds. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; ; ) {
            T got = value.get();
            if (got != null) {
                return got;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A shown TextView under view whose text is text, or (part) holds it. */
    static TextView findText(View view, String text, boolean part) {
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
