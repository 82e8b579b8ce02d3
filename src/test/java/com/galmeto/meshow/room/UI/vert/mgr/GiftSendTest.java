package com.galmeto.meshow.room.UI.vert.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.VertFragment;
import com.galmeto.stubserver.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    /** The data file's account, its room of one actor and its first gift. */
    static JSONObject account;
    static JSONObject room;
    static JSONObject gift;

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = GiftSendTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            byte[] bytes = in.readAllBytes();
            JSONObject data = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            account = data.getJSONArray("accounts").getJSONObject(0);
            for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
                if (data.getJSONArray("rooms").getJSONObject(i).getInt("roomSource") == ONE_ACTOR_ROOM) {
                    room = data.getJSONArray("rooms").getJSONObject(i);
                }
            }
            gift = data.getJSONArray("gifts").getJSONObject(0);
            server = StandInServer.fromStream(new ByteArrayInputStream(bytes)).start(0);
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

    /** The screens close as the system would close them; the user logs out for the next tests of this sandbox. */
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
    public void sentGiftIsPaidFromTheUsersMoney() throws Exception {
        logIn();
        VertFragment fragment = enterRoom();

        // the gift panel, as the room's gift button opens it, shows the catalogue's gift
        ((MeshowRoomAction) fragment.getRoom()).openPanel(0, "");
        PopupWindow panel = null;
        View giftName = null;
        for (long end = System.currentTimeMillis() + 10_000; giftName == null && System.currentTimeMillis() < end; ) {
            runFor(100);
            panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (panel != null && panel.isShowing()) {
                giftName = findText(panel.getContentView(), gift.getString("giftName"));
            }
        }
        assertNotNull("no gift " + gift.getString("giftName") + " in the gift panel", giftName);

        View item = giftName;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        runFor(200);
        assertEquals(gift.getInt("giftId"), GiftSelection.getInstance().currentGift.getId());
        assertEquals(account.getLong("money"), AppSettings.getInstance().getBalance());
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();

        // the server takes the price off the money it keeps for the user and tells the app what is left
        long left = account.getLong("money") - gift.getLong("sendPrice");
        waitFor(() -> AppSettings.getInstance().getBalance() == left);
        assertEquals(left, CommonSetting.getInstance().getActorStartTime());
    }

    /** The account login, through the app's login screens. */
    void logIn() throws Exception {
        Activity userLogin = start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(com.galmeto.kk.R.id.kk_user_login_more_kk).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartKKLogin.class.getName(), next.getComponent().getClassName());
        Activity kkLogin = start(next);
        ((EditText) kkLogin.findViewById(com.galmeto.kk.R.id.edit_phone)).setText(account.getString("account"));
        ((EditText) kkLogin.findViewById(com.galmeto.kk.R.id.edit_verify_code)).setText(account.getString("password"));
        kkLogin.findViewById(com.galmeto.kk.R.id.login_btn).performClick();
        waitFor(kkLogin::isFinishing);
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
    }

    /** The room screen of the data's first room, with the extras a tap on the home feed gives it, once the room's info has come. */
    VertFragment enterRoom() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
        intent.putExtra("roomId", room.getLong("roomId"));
        intent.putExtra("userId", room.getLong("userId"));
        intent.putExtra("roomSource", room.getInt("roomSource"));
        ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
        started.add(controller);
        VertFragment fragment = null;
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            runFor(100);
            for (Fragment each : controller.get().getSupportFragmentManager().getFragments()) {
                if (each instanceof VertFragment && each.getView() != null) {
                    fragment = (VertFragment) each;
                }
            }
            if (fragment != null && controller.get().getRoomInfo() != null
                    && room.getString("nickname").equals(controller.get().getRoomInfo().getNickname())) {
                return fragment;
            }
        }
        throw new AssertionError("the room's info did not come");
    }

    Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (the server answers on another thread), at most 10 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runFor(100);
        }
    }

    /** Idles the main looper for about realMillis of real time, so that answers from other threads reach it. */
    static void runFor(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
