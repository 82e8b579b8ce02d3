/*
 * Drives bank card binding end to end against a local StandInServer whose first wallet has had its
 * card removed, and separately checks how the card number field formats typed spaces. The server
 * and account are set up once for the class, and the AppTestSupport rule starts each screen. The
 * first test goes from the actor page to the bind activity, then to its main fragment and its
 * input fragment. It reads fragments through fragment(), which drains the main looper first, and
 * uses loadingShown() to wait out reloads. The second test starts the bind activity directly with
 * an empty card and a verify info, without logging in or passing through the actor page.
 */
package com.galmeto.kk.payee.bindBankCard;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.util.CommonUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bank card: an actor with no card bound opens the bind page from the actor page, goes back from
 * the card input once, opens it again, types a number too short (confirm stays off) and then a
 * whole card; the server keeps the card, the bind page shows its tail and the actor page shows it bound.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindBankCardTest {
    /**
     * Shared by every test of the class and stopped once in stopServer.
     */
    static StandInServer server;
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // The first account of the start data, the one the first test logs in.
        account = data.getJSONArray("accounts").getJSONObject(0);
        // the account's wallet holds no card yet
        data.getJSONArray("wallets").getJSONObject(0).remove("bankCard");
        // Started only after the card is removed, so the server serves the wallet without it.
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void cardBoundFromTheActorPageIsKeptAndShownBound() throws Exception {
        AppTestSupport.logIn(account);
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.startPushLive(app);
        // The controller is kept so the actor page can later be cycled through restart to reload
        // what the server keeps.
        ActivityController<? extends Activity> actorController = screens.startController(shadowOf(app).getNextStartedActivity());
        IamActorActivity actor = (IamActorActivity) actorController.get();
        TextView cardState = actor.findViewById(R.id.kk_imactor_account_state_arrow);
        // An unbound state here confirms the server served no card.
        waitFor(() -> actor.getString(R.string.kk_un_bind).contentEquals(cardState.getText()));
        // and the identity verification, which the card page takes its name from
        TextView idState = actor.findViewById(R.id.kk_imactor_id_arrow);
        waitFor(() -> actor.getString(R.string.kk_verify_pass).contentEquals(idState.getText()));

        actor.findViewById(R.id.kk_imactor_account_bind).performClick();
        Intent bindIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BindBankCardActivity.class.getName(), bindIntent.getComponent().getClassName());
        BindBankCardActivity bindScreen = (BindBankCardActivity) screens.start(bindIntent);
        // Held once and reused after going back and after binding, so the test relies on this main
        // view staying the one shown.
        View main = fragment(bindScreen, BindCardMainFragment.TAG).getView();
        main.findViewById(R.id.bind_card_btn).performClick();
        waitFor(() -> fragment(bindScreen, BindCardFragment.TAG) != null);
        // back from the card input to the main page, which reloads the card from the server
        bindScreen.onBackPressed();
        // Both conditions matter: the input fragment must be gone and the reload's loading dialog
        // closed before the next click lands on a settled page.
        waitFor(() -> fragment(bindScreen, BindCardFragment.TAG) == null && !loadingShown());

        main.findViewById(R.id.bind_card_btn).performClick();
        // The supplier yields null until the input fragment exists, and waitFor hands back its
        // view once there is one.
        View input = waitFor(() -> fragment(bindScreen, BindCardFragment.TAG) == null ? null : fragment(bindScreen, BindCardFragment.TAG).getView());
        EditText number = input.findViewById(R.id.bank_bind_edit);
        View confirm = input.findViewById(R.id.bind_card_btn);
        // Twelve digits leave confirm disabled; the nineteen digits below enable it.
        number.setText("622202123456");
        assertFalse(confirm.isEnabled());
        number.setText("6222021234567890123");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Confirm opens a dialog whose ok button sends the bind.
        ShadowDialog.getLatestDialog().findViewById(com.galmeto.kkcommon.R.id.ok).performClick();

        waitFor(() -> bindScreen.getString(R.string.kk_payee_bank_card_success).equals(ShadowToast.getTextOfLatestToast()));
        TextView shownCard = main.findViewById(R.id.bind_card_text);
        // The shown card must end with the typed number's last four digits, 0123, and the unbind
        // button must show.
        waitFor(() -> shownCard.getText().toString().endsWith("0123") && main.findViewById(R.id.un_bind_card_btn).isShown());
        // Binding leaves the bind activity open on its main page.
        assertFalse(bindScreen.isFinishing());

        // back on the actor page, the card is bound
        bindScreen.finish();
        // Pause through resume makes the actor page load again, so its card row must now read
        // bound.
        actorController.pause().stop().restart().start().resume();
        waitFor(() -> actor.getString(R.string.kk_bind).contentEquals(cardState.getText()));
    }

    @Test
    public void spaceTypedFirstOrAfterTheLastDigitIsDropped() throws Exception {
        UserVerifyInfo verifyInfo = new UserVerifyInfo();
        verifyInfo.certName = "张三";
        Intent bindIntent = new Intent(RuntimeEnvironment.getApplication(), BindBankCardActivity.class);
        // Extras are keyed by simple class names; the card info is empty, so the page starts with
        // no card.
        bindIntent.putExtra(UserBindBankCardInfo.class.getSimpleName(), new UserBindBankCardInfo());
        bindIntent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
        BindBankCardActivity bindScreen = (BindBankCardActivity) screens.start(bindIntent);
        fragment(bindScreen, BindCardMainFragment.TAG).getView().findViewById(R.id.bind_card_btn).performClick();
        View input = waitFor(() -> fragment(bindScreen, BindCardFragment.TAG) == null ? null : fragment(bindScreen, BindCardFragment.TAG).getView());
        EditText number = input.findViewById(R.id.bank_bind_edit);

        // A space typed into the empty field is dropped, leaving it empty.
        number.getText().insert(0, " ");
        assertEquals("", number.getText().toString());
        for (char digit : "12345".toCharArray()) {
            number.getText().append(digit);
        }
        // Five digits appended one by one get a space after the fourth.
        assertEquals("1234 5", number.getText().toString());
        // Index 6 is the end of "1234 5"; the space is dropped and the cursor stays at 6.
        number.getText().insert(6, " ");
        assertEquals("1234 5", number.getText().toString());
        assertEquals(6, number.getSelectionStart());
    }

    static Fragment fragment(BindBankCardActivity screen, String tag) {
        // Idling first runs pending fragment transactions and posted work, so the lookup sees the
        // current state; it returns null when no fragment has the tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** True while a loading dialog ("加载中…" and the like) shows. */
    static boolean loadingShown() {
        // Every dialog recorded as shown is scanned, and only a LoadingProgressDialog that is
        // still showing counts, since the list can hold dialogs already dismissed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof com.galmeto.kkcommon.widget.LoadingProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
