/*
 * Runs the appeal screens in order, each opened with screens.start from the Intent the previous
 * screen asked for: login, find-password, id, phone, process, complete, then the result query.
 * nextStarted takes a started Intent at once and is used after plain clicks. waitForStarted polls
 * for one and is used where the next screen comes only after a server answer. The class's server
 * and account are shared by both tests, and the typed id, the phone's SMS code and the appeal code
 * all come from that same server.
 */
package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.account.appeal.AppealCompleteActivity;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.account.appeal.AppealPhoneActivity;
import com.galmeto.kk.account.appeal.AppealProcessActivity;
import com.galmeto.kk.account.appeal.AppealResultActivity;
import com.galmeto.kk.account.appeal.AppealResultQueryActivity;
import com.galmeto.kk.account.findpwd.FindPwdPhoneOrIdActivity;
import com.galmeto.kkcommon.util.CaptchaGenerator;
import com.galmeto.kkcommon.widget.EditInputLayout;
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
import org.robolectric.shadows.ShadowToast;

/**
 * An account appeal: a guest who lost the account names its id, proves a phone by the code sent to
 * it and sends name and identity; the server keeps the appeal under a 12-character code, by which
 * its state is asked later.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppealTest {
    /**
     * One server for the whole class, so both tests run against the same data and its kept
     * appeals.
     */
    static StandInServer server;
    /**
     * The data's first account, whose userId is the id the appeal names.
     */
    static JSONObject account;

    /**
     * The account is read from the same data object that is handed to the server, so the ids typed
     * in the tests match what the server holds.
     */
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

    /**
     * A new AppTestSupport for each test, through which every screen is started.
     */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void appealSentGetsACodeThatTellsItsState() throws Exception {
        // Empty name and password: only the screen's forgot-password link is used here.
        Activity kkLogin = screens.openAccountLogin("", "");
        kkLogin.findViewById(R.id.login_forget_layout).performClick();
        // The click asks for the screen at once, so nextStarted checks the queued Intent without
        // waiting.
        Activity find = screens.start(nextStarted(FindPwdPhoneOrIdActivity.class));
        find.findViewById(R.id.kk_account_appeal).performClick();
        Activity appealId = screens.start(nextStarted(AppealIdActivity.class));

        // an id that names no account is told as such
        type(appealId, R.id.kk_id_edit, "99999");
        // The captcha is typed from the generator's current code, so only the id decides which
        // toast comes.
        type(appealId, R.id.kk_code_edit, CaptchaGenerator.getInstance().getCode());
        appealId.findViewById(R.id.kk_next_btn).performClick();
        String none = appealId.getString(R.string.kk_find_pwd_verfiy_id_none);
        waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));

        type(appealId, R.id.kk_id_edit, account.getString("userId"));
        type(appealId, R.id.kk_code_edit, CaptchaGenerator.getInstance().getCode());
        appealId.findViewById(R.id.kk_next_btn).performClick();
        // The id is checked by the server first, so the phone screen is waited for, not taken at
        // once.
        Activity phoneScreen = screens.start(waitForStarted(AppealPhoneActivity.class));
        String phone = "13700000009";
        type(phoneScreen, R.id.kk_phone_edit, phone);
        phoneScreen.findViewById(R.id.get_verify_code).performClick();
        // The SMS code is read from the server's side through waitFor, because it exists only once
        // the send request has arrived.
        type(phoneScreen, R.id.kk_code_edit, waitFor(() -> server.smsCodeOf(phone)));
        // the phone cleared again: nothing to go on with
        type(phoneScreen, R.id.kk_phone_edit, "");
        assertFalse(phoneScreen.findViewById(R.id.kk_next_btn).isEnabled());
        type(phoneScreen, R.id.kk_phone_edit, phone);
        assertTrue(phoneScreen.findViewById(R.id.kk_next_btn).isEnabled());
        phoneScreen.findViewById(R.id.kk_next_btn).performClick();

        Intent processIntent = waitForStarted(AppealProcessActivity.class);
        // A default of 0 makes a missing extra fail against the account's real userId.
        assertEquals(account.getLong("userId"), processIntent.getLongExtra("appeal_userid", 0));
        Activity process = screens.start(processIntent);
        type(process, R.id.kk_name_edit, "林星野");
        type(process, R.id.kk_card_edit, "33010219900101123X");
        process.findViewById(R.id.kk_next_btn).performClick();
        Intent complete = waitForStarted(AppealCompleteActivity.class);
        String appealCode = complete.getStringExtra("appeal_code");
        assertEquals(12, appealCode.length());
        assertTrue(((TextView) screens.start(complete).findViewById(R.id.appeal_code)).getText().toString().contains(appealCode));

        // the query takes 12 characters only; the appeal's code tells it is under review
        Activity query = screens.start(new Intent(RuntimeEnvironment.getApplication(), AppealResultQueryActivity.class));
        // Ten of the twelve characters keep the button disabled.
        type(query, R.id.kk_code_edit, appealCode.substring(0, 10));
        assertFalse(query.findViewById(R.id.kk_next_btn).isEnabled());
        type(query, R.id.kk_code_edit, appealCode);
        query.findViewById(R.id.kk_next_btn).performClick();
        Intent result = waitForStarted(AppealResultActivity.class);
        // The state 1 is read from the result Intent; a missing extra gives 0 and fails.
        assertEquals(1, result.getIntExtra("appeal_state", 0));

        // a code of no appeal is told as wrong
        type(query, R.id.kk_code_edit, appealCode.startsWith("A") ? "BBBBBBBBBBBB" : "AAAAAAAAAAAA");
        // The twelve-letter code differs from the appeal's own in its first character, so it names
        // no appeal.
        query.findViewById(R.id.kk_next_btn).performClick();
        String wrong = query.getString(R.string.account_appeal_code_error);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The id typed, the user goes on to the code field: the id's clear button hides, and shows again on coming back to the id. */
    @Test
    public void clearButtonShowsInTheFocusedFieldOnly() throws Exception {
        // Opened directly; no server answer is needed to check focus.
        Activity appealId = screens.start(new Intent(RuntimeEnvironment.getApplication(), AppealIdActivity.class));
        EditInputLayout id = appealId.findViewById(R.id.kk_id_edit);
        // The layout's second child is taken as the id field's clear button.
        View idClear = id.getChildAt(1);
        id.getEditext().requestFocus();
        type(appealId, R.id.kk_id_edit, account.getString("userId"));
        assertTrue(idClear.isShown());
        ((EditInputLayout) appealId.findViewById(R.id.kk_code_edit)).getEditext().requestFocus();
        assertFalse(idClear.isShown());
        id.getEditext().requestFocus();
        assertTrue(idClear.isShown());
    }

    /**
     * Writes into the EditText wrapped by the EditInputLayout with that id; an empty string clears
     * the field, which is what disables the phone screen's button.
     */
    static void type(Activity screen, int id, String text) {
        EditText edit = ((EditInputLayout) screen.findViewById(id)).getEditext();
        edit.setText(text);
    }

    /**
     * A null Intent fails the assertion as an expected class name against null, instead of
     * throwing on getComponent.
     */
    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Used after a click whose next screen waits on a server answer; the polled Intent must then
     * be of the given class.
     */
    static Intent waitForStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
