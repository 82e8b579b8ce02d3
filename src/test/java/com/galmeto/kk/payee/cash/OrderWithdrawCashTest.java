package com.galmeto.kk.payee.cash;

import static com.galmeto.kk.AppTestSupport.collectText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The order income withdraw screen, which nothing in the app opens, started with the extras its
 * code reads (the card, the order income in fen as "totalcash"): it loads the card the server
 * keeps, withdraws an amount from the order income the server keeps and shows the result, and a
 * second screen still offering it all is refused above what is left.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderWithdrawCashTest {
    static StandInServer server;
    static JSONObject account;
    /** The account's order income on the server, in fen, and its card's tail. */
    static long orderIncome;
    static String cardTail;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        orderIncome = data.getJSONArray("wallets").getJSONObject(0).getLong("orderIncome");
        cardTail = data.getJSONArray("wallets").getJSONObject(0).getJSONObject("bankCard").getString("tailNumber");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void orderIncomeWithdrawnIsTakenOnTheServerAndRefusedAboveWhatIsLeft() throws Exception {
        AppTestSupport.logIn(account);
        int amount = (int) (orderIncome / 100 * 2 / 3 / 100 * 100);
        Activity screen = start();
        withdraw(screen, amount);
        waitFor(screen::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderWithdrawCashResultActivity.class.getName(), next.getComponent().getClassName());
        Activity result = screens.start(next);
        assertEquals(String.valueOf(amount), ((TextView) result.findViewById(R.id.amount)).getText().toString());

        Activity stale = start();
        withdraw(stale, amount);
        String refused = stale.getString(R.string.kk_payee_withdraw_error_illegal);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains(refused));
        assertFalse(stale.isFinishing());
    }

    /** The screen with the extras its code reads; a card known only by the server's answer. */
    Activity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWithdrawCashActivity.class);
        intent.putExtra("cardinfo", new UserBindBankCardInfo());
        intent.putExtra("totalcash", orderIncome);
        Activity screen = screens.start(intent);
        TextView card = screen.findViewById(R.id.bank_card_txt);
        waitFor(() -> card.isShown() && card.getText().toString().contains(cardTail));
        return screen;
    }

    static void withdraw(Activity screen, int amount) {
        ((EditText) screen.findViewById(R.id.edit_withdraw_amount)).setText(String.valueOf(amount));
        assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());
        screen.findViewById(R.id.btn_ok).performClick();
    }

    static String text(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }
}
