package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkfillmoney.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Top-up: a logged-in user picks an amount and Alipay on the pay screen, the app gets an order
 * from the server and hands it to Alipay, which (a stand-in for billing) answers unpaid; the app
 * shows the failure and credits nothing.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUpTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        try (InputStream in = TopUpTest.class.getResourceAsStream("/stand-in/start-data.json")) {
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
    public void unpaidAlipayOrderShowsTheFailureAndCreditsNothing() throws Exception {
        long balance = CommonSetting.getInstance().getActorStartTime();
        Activity payScreen = start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
        // the pay methods come from the server's pay config
        String alipayName = payScreen.getString(R.string.fill_money_alipay);
        waitFor(() -> payMethod(payScreen, alipayName) != null);
        String shownBalance = ((TextView) payScreen.findViewById(R.id.left_money)).getText().toString();

        payScreen.findViewById(R.id.money_50_view).performClick();
        payMethod(payScreen, alipayName).performClick();
        payScreen.findViewById(R.id.charge_btn).performClick();

        // the Alipay screen asks the server for the order of 50 yuan (in fen) and hands it to Alipay
        ShadowActivity.IntentForResult order = shadowOf(payScreen).getNextStartedActivityForResult();
        assertEquals(AlipayActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(5000L, order.intent.getLongExtra("money", 0));
        Activity alipayScreen = start(order.intent);
        waitFor(alipayScreen::isFinishing);
        assertEquals(alipayScreen.getString(R.string.payment_unknown_error), ShadowToast.getTextOfLatestToast());

        // its result goes back to the pay screen, which opens the failure screen
        ShadowActivity alipayShadow = shadowOf(alipayScreen);
        shadowOf(payScreen).receiveResult(order.intent, alipayShadow.getResultCode(), alipayShadow.getResultIntent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), next.getComponent().getClassName());
        TextView failure = (TextView) ((ViewGroup) start(next).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(alipayScreen.getString(R.string.payment_unknown_error), failure.getText().toString());

        assertEquals(balance, CommonSetting.getInstance().getActorStartTime());
        assertEquals(shownBalance, ((TextView) payScreen.findViewById(R.id.left_money)).getText().toString());
        assertFalse(payScreen.isFinishing());
    }

    /** The pay method button named name that holds an order from the pay config, or null. */
    static Button payMethod(Activity payScreen, String name) {
        int[] ids = {R.id.paymethod_1, R.id.paymethod_2, R.id.paymethod_3, R.id.paymethod_4, R.id.paymethod_5,
                R.id.paymethod_6, R.id.paymethod_7, R.id.paymethod_8, R.id.paymethod_9};
        for (int id : ids) {
            Button button = payScreen.findViewById(id);
            if (button.getTag() != null && button.getVisibility() == View.VISIBLE && name.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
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
