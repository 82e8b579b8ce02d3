package com.galmeto.meshow.fillmoney;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkfillmoney.R;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close, and the user logs out, so the next tests of this sandbox start with a guest. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    /** The data's account logged in, as the account login screen (StartKKLogin, login type -2) does it. */
    @Before
    public void logIn() throws Exception {
        AppTestSupport.logIn(account);
    }

    @Test
    public void unpaidAlipayOrderShowsTheFailureAndCreditsNothing() throws Exception {
        long balance = CommonSetting.getInstance().getActorStartTime();
        Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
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
        Activity alipayScreen = screens.start(order.intent);
        waitFor(alipayScreen::isFinishing);
        assertEquals(alipayScreen.getString(R.string.payment_unknown_error), ShadowToast.getTextOfLatestToast());

        // its result goes back to the pay screen, which opens the failure screen
        ShadowActivity alipayShadow = shadowOf(alipayScreen);
        shadowOf(payScreen).receiveResult(order.intent, alipayShadow.getResultCode(), alipayShadow.getResultIntent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), next.getComponent().getClassName());
        TextView failure = (TextView) ((ViewGroup) screens.start(next).findViewById(android.R.id.content)).getChildAt(0);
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
}
