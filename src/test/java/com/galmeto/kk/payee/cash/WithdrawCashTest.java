package com.galmeto.kk.payee.cash;

import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kkcommon.util.CommonUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payout: a logged-in user opens the actor page, where the app loads the kBeans, identity and bank
 * card the server keeps, takes money there and asks to withdraw an amount; the server takes it
 * from the user's kBeans and the app shows the result screen and then what is left, or refuses an
 * amount above what is left and the app tells so.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawCashTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;
    /** The account's kBeans on the server (the app shows kBeans / 1000). */
    static long kBeans;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        kBeans = data.getJSONArray("wallets").getJSONObject(0).getLong("kBeans");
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
    public void withdrawalFromTheActorPageIsTakenFromTheServersKBeansAndRefusedAboveWhatIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the go-live entry takes a logged-in user to the actor page
        CommonUtil.startPushLive(app);
        ActivityController<? extends Activity> actorController = screens.startController(nextStarted(IamActorActivity.class));
        Activity actor = actorController.get();
        TextView money = actor.findViewById(R.id.kk_imactor_money_value);
        TextView cardState = actor.findViewById(R.id.kk_imactor_account_state_arrow);
        TextView idState = actor.findViewById(R.id.kk_imactor_id_arrow);
        waitFor(() -> money.getText().length() > 0 && actor.getString(R.string.kk_bind).contentEquals(cardState.getText())
                && actor.getString(R.string.kk_verify_pass).contentEquals(idState.getText()));
        assertEquals(IamActorActivity.formatMoney(kBeans / 1000.0), money.getText().toString());

        // take money tapped twice: two withdraw screens, each offering all the kBeans loaded
        actor.findViewById(R.id.kk_imactor_take_money_btn).performClick();
        actor.findViewById(R.id.kk_imactor_take_money_btn).performClick();
        Intent first = nextStarted(WithdrawCashActivity.class);
        Intent second = nextStarted(WithdrawCashActivity.class);

        int amount = (int) (kBeans / 1000 * 3 / 5 / 100 * 100);
        Activity screen = withdraw(first, amount);
        waitFor(screen::isFinishing);
        Activity result = screens.start(nextStarted(WithdrawCashResultActivity.class));
        assertEquals(String.valueOf(amount), ((TextView) result.findViewById(R.id.amount)).getText().toString());
        assertEquals(result.getString(R.string.kk_payee_withdraw_result_card_num, "6688"),
                ((TextView) result.findViewById(R.id.card_num)).getText().toString());

        // the second screen still offers it all, but the server has only the rest left
        Activity stale = withdraw(second, amount);
        String refused = stale.getString(R.string.kk_payee_withdraw_error_illegal);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains(refused));
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // back on the actor page, it loads what is left
        actorController.pause().stop().restart().start().resume();
        String left = IamActorActivity.formatMoney((kBeans - amount * 1000L) / 1000.0);
        waitFor(() -> left.equals(money.getText().toString()));
    }

    /** Starts the withdraw screen the actor page asked for, and sends the amount typed in. */
    Activity withdraw(Intent intent, int amount) throws Exception {
        Activity screen = screens.start(intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bank_card_txt).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_withdraw_amount)).setText(String.valueOf(amount));
        assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    /** The next screen the app asked to start, which must be of the given class. */
    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }
}
