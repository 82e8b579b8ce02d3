/*
 * Checks the withdrawal records page against a StandInServer started from the unchanged start
 * data, first with no withdrawal and then after two withdrawals made through the app's own
 * withdraw screens. The single test logs in and opens the actor page from the go-live entry. It
 * waits until money, card and identity are loaded, visits the records, withdraws 100 and then 200,
 * and visits again. rows() counts the record rows among the list's laid-out children, and text()
 * reads one view of a row.
 */
package com.galmeto.kk.payee.payeeRecord;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.payee.cash.WithdrawCashActivity;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.helper.RoomUtils;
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
 * Withdrawal records: an actor with no withdrawal opens the records from the actor page and is
 * told there are none; it withdraws twice and opens them again: the page lists the two
 * withdrawals the server keeps, newest first, each with its amount, card and state.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayeeRecordTest {
    static StandInServer server;
    static JSONObject account;
    /** The tail of the account's bound card in the data. */
    static String cardTail;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        // Read from the same data the server starts with, so the rows' card can be matched later.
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
    public void recordsSayNoneThenListTheWithdrawalsNewestFirst() throws Exception {
        AppTestSupport.logIn(account);
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.startPushLive(app);
        Activity actor = screens.start(shadowOf(app).getNextStartedActivity());
        TextView money = actor.findViewById(R.id.kk_imactor_money_value);
        // the money, the bank card and the identity verification, which a withdrawal checks
        waitFor(() -> money.getText().length() > 0 && actor.getString(R.string.kk_bind).contentEquals(
                ((TextView) actor.findViewById(R.id.kk_imactor_account_state_arrow)).getText())
                && actor.getString(R.string.kk_verify_pass).contentEquals(((TextView) actor.findViewById(R.id.kk_imactor_id_arrow)).getText()));
        // no withdrawal yet: the page says so under its title, and its back button leaves it
        actor.findViewById(R.id.kk_imactor_record).performClick();
        // The started screen's class is not checked here; it is the records page only by the order
        // of starts.
        Activity none = screens.start(shadowOf(app).getNextStartedActivity());
        TextView noneText = none.findViewById(R.id.kk_payee_record_none_text);
        // The none text shows only after the server's answer says there are no records.
        waitFor(noneText::isShown);
        assertEquals(none.getString(R.string.kk_payee_record_none), noneText.getText().toString());
        assertEquals(none.getString(R.string.kk_imactor_account_record), ((TextView) none.findViewById(R.id.kk_title_text)).getText().toString());
        // The page's left title button must finish it.
        none.findViewById(R.id.left_bt).performClick();
        assertTrue(none.isFinishing());

        // Each amount goes through a fresh withdraw screen started from the actor page.
        for (int amount : new int[]{100, 200}) {
            actor.findViewById(R.id.kk_imactor_take_money_btn).performClick();
            Intent withdraw = shadowOf(app).getNextStartedActivity();
            assertEquals(WithdrawCashActivity.class.getName(), withdraw.getComponent().getClassName());
            Activity screen = screens.start(withdraw);
            ((EditText) screen.findViewById(R.id.edit_withdraw_amount)).setText(String.valueOf(amount));
            screen.findViewById(R.id.btn_ok).performClick();
            // The withdraw screen finishing is the sign the server took the amount.
            waitFor(screen::isFinishing);
            // The result screen's intent is discarded so the next read of started activities
            // returns what the actor page starts next.
            shadowOf(app).getNextStartedActivity();
        }

        actor.findViewById(R.id.kk_imactor_record).performClick();
        Intent records = shadowOf(app).getNextStartedActivity();
        assertEquals(PayeeRecordActivity.class.getName(), records.getComponent().getClassName());
        Activity recordScreen = screens.start(records);
        RecyclerView list = recordScreen.findViewById(R.id.kk_payee_record_recycler_view);
        // The wait needs both the adapter and exactly two record rows; rows() sees only attached
        // children.
        waitFor(() -> list.getAdapter() != null && rows(list) == 2);
        assertTrue(list.isShown());
        assertFalse(recordScreen.findViewById(R.id.kk_payee_record_none_text).isShown());
        // 200 was sent last, so it must come first.
        int[] newestFirst = {200, 100};
        for (int i = 0; i < 2; i++) {
            // Both positions were counted among the attached children, so their holders exist.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(RoomUtils.formatMoney(newestFirst[i]), text(row, R.id.kk_item_payee_record_value));
            assertEquals(recordScreen.getString(R.string.kk_payee_record_status_ing), text(row, R.id.kk_item_payee_record_status));
            // Each record's card text ends with the bound card's tail.
            assertTrue(text(row, R.id.kk_item_payee_record_id).endsWith(cardTail));
        }
    }

    /** The record rows the list shows (not its footer). */
    static int rows(RecyclerView list) {
        // Counts the children whose layout holds the value view; the footer has none, and rows not
        // laid out are not counted.
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.kk_item_payee_record_value) != null) {
                rows++;
            }
        }
        return rows;
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        // Casts to TextView, so the id must name a text view inside the row.
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
