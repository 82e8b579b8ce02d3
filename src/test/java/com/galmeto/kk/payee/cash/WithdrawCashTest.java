package com.galmeto.kk.payee.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.login.LoginManager;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Payout: a logged-in user asks to withdraw cash; the server takes it from the cash it keeps for
 * the user and the app shows the result screen, or refuses an amount above what is left and the
 * app tells so.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawCashTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;
    /** The account's cash on the server, in fen. */
    static long cash;

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = WithdrawCashTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            byte[] data = in.readAllBytes();
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            account = json.getJSONArray("accounts").getJSONObject(0);
            cash = json.getJSONArray("wallets").getJSONObject(0).getLong("withdrawCash");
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

    /** The app is started and the data's account logged in, as the account login screen (StartKKLogin, login type -2) does it. */
    @Before
    public void logIn() throws Exception {
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
        LoginManager.getInstance().loginWithCredentials(account.getString("account"), account.getString("password"), null, -2);
        waitFor(() -> !AppSettings.getInstance().isVisitor());
    }

    /** The screens close as the system would close them; the user logs out, so the next tests of this sandbox start with a guest. */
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
    public void withdrawalIsTakenFromTheServersCashAndRefusedAboveWhatIsLeft() throws Exception {
        int amount = (int) (cash / 100 * 3 / 5);
        Activity first = withdraw(amount);
        waitFor(first::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderWithdrawCashResultActivity.class.getName(), next.getComponent().getClassName());
        Activity result = start(next);
        assertEquals(String.valueOf(amount), ((TextView) result.findViewById(R.id.amount)).getText().toString());
        assertEquals(result.getString(R.string.kk_payee_withdraw_result_card_num, "6688"),
                ((TextView) result.findViewById(R.id.card_num)).getText().toString());

        // the screen still offers the whole cash, but the server has only the rest left
        Activity second = withdraw(amount);
        String refused = second.getString(R.string.kk_payee_withdraw_error_illegal);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains(refused));
        assertFalse(second.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the withdraw screen with the account's cash, waits for the server's bank card, and sends the amount typed in. */
    Activity withdraw(int amount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWithdrawCashActivity.class).putExtra("totalcash", cash);
        Activity screen = start(intent);
        waitFor(() -> screen.findViewById(R.id.bank_card_txt).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.edit_withdraw_amount)).setText(String.valueOf(amount));
        assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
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
