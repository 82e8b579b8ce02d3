package com.galmeto.kk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.AppSettings;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The accounts job: a guest logs in with account name and password on the app's login screens,
 * the server checks them against its accounts, and the app then holds that user until it logs out.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLoginTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = AccountLoginTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            byte[] data = in.readAllBytes();
            account = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("accounts").getJSONObject(0);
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

    /** The screens close as the system would close them; a user left logged in would follow the next tests of this sandbox. */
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
    public void accountLoginHoldsTheUserUntilLogout() throws Exception {
        assertTrue(AppSettings.getInstance().isVisitor());
        Activity kkLogin = enter(account.getString("account"), account.getString("password"));
        waitFor(kkLogin::isFinishing);

        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(account.getString("nickname"), CommonSetting.getInstance().getNickName());
        assertFalse(AppSettings.getInstance().isVisitor());
        assertEquals(kkLogin.getString(R.string.kk_room_http_login_success), ShadowToast.getTextOfLatestToast());

        // settings shows the logout row to a user; after logout the app holds a guest again
        Activity settings = start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(settings.findViewById(R.id.login_view).isShown());
        settings.findViewById(R.id.login_view).performClick();
        waitFor(() -> AppSettings.getInstance().isVisitor());
        assertTrue(AppSettings.getInstance().isGuest());
        assertNull(CommonSetting.getInstance().getToken());
    }

    @Test
    public void wrongPasswordIsToldAndKeepsTheGuest() throws Exception {
        Activity kkLogin = enter(account.getString("phoneNum"), account.getString("password") + "0");
        String wrong = kkLogin.getString(R.string.kk_id_pwd_wrong);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(kkLogin.isFinishing());
        assertTrue(AppSettings.getInstance().isVisitor());
    }

    /** From the login screen (where a guest is sent) to the account login screen, with the account and password typed and sent. */
    Activity enter(String name, String password) throws Exception {
        Activity userLogin = start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_more_kk).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartKKLogin.class.getName(), next.getComponent().getClassName());
        Activity kkLogin = start(next);
        ((EditText) kkLogin.findViewById(R.id.edit_phone)).setText(name);
        ((EditText) kkLogin.findViewById(R.id.edit_verify_code)).setText(password);
        assertTrue(kkLogin.findViewById(R.id.login_btn).isEnabled());
        kkLogin.findViewById(R.id.login_btn).performClick();
        return kkLogin;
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
