/*
 * Drives the app's password screens under Robolectric against a StandInServer, then checks each
 * result by signing in on the account login screen. Each test signs in or opens a screen, types
 * passwords with setPasswords and clicks the right_bt_text button. It waits for the screen to
 * finish, logs out and calls assertLogin once with the old password and once with the new.
 * nextStarted reads the intent already queued by a click that needs no server, while
 * waitForStarted polls until one is queued after a server answer.
 */
package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.account.findpwd.FindPwdAccountListActivity;
import com.galmeto.kk.account.findpwd.FindPwdPhoneOrIdActivity;
import com.galmeto.kk.account.findpwd.FindPwdReSetPwdActivity;
import com.galmeto.kk.account.findpwd.FindPwdVerfiySmsActivity;
import com.galmeto.kk.main.more.ResetPassword;
import com.galmeto.kk.main.more.SetPassword;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.retrievepw.ResetPassWordActivity;
import com.galmeto.kk.retrievepw.VerifyCodeActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.util.CaptchaGenerator;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * An account's password: found by its phone and set anew without a login, changed with the old
 * one, reset by the code sent to the bound phone, or set; the server keeps the new one, which
 * signs in from then on while the old one no longer does.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest {
    /** A server of its own for each test, as each changes a password. */
    StandInServer server;
    /** The data's account with a phone, and the one without. */
    JSONObject withPhone;
    JSONObject withoutPhone;

    @Before
    public void startServer() throws Exception {
        // Fresh data for each test, so a password changed by one test is never seen by the next.
        JSONObject data = AppTestSupport.startData();
        // The first account of the data is taken as the one with a phone; its phoneNum, userId,
        // nickname and password are read below.
        withPhone = data.getJSONArray("accounts").getJSONObject(0);
        withoutPhone = AppTestSupport.account(data, "mumu03");
        server = AppTestSupport.startServer(data);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void passwordFoundByThePhoneIsSetForTheAccountPicked() throws Exception {
        String phone = withPhone.getString("phoneNum");
        // Empty name and password, since only the forget-password link is used here.
        Activity kkLogin = screens.openAccountLogin("", "");
        kkLogin.findViewById(R.id.login_forget_layout).performClick();
        // The forget link starts its screen without a server round trip, so the intent is already
        // queued and nextStarted can read it at once.
        Activity find = screens.start(nextStarted(FindPwdPhoneOrIdActivity.class));
        ((EditInputLayout) find.findViewById(R.id.kk_findpwd_phone_edit)).getEditext().setText(phone);
        EditText captcha = ((EditInputLayout) find.findViewById(R.id.kk_findpwd_code_edit)).getEditext();

        // a wrong picture code is refused before anything is asked
        String right = CaptchaGenerator.getInstance().getCode();
        // A code sure to differ from the right one: if the right code is "A7K2", the first letters
        // differ with "BBBB"; otherwise they differ with "AAAA".
        captcha.setText(right.startsWith("A") ? "BBBB" : "AAAA");
        find.findViewById(R.id.kk_findpwd_phone_btn).performClick();
        assertEquals(find.getString(R.string.kk_find_pwd_phone_iamge_code_error_tip), ShadowToast.getTextOfLatestToast());
        // The generator's code is read again at the time of the retry rather than reused from
        // right.
        captcha.setText(CaptchaGenerator.getInstance().getCode());
        find.findViewById(R.id.kk_findpwd_phone_btn).performClick();

        // the phone's account found, the code is sent to the phone as the next screen opens
        Activity sms = screens.start(waitForStarted(FindPwdVerfiySmsActivity.class));
        String code = waitFor(() -> server.smsCodeOf(phone));
        ((EditInputLayout) sms.findViewById(R.id.kk_verify_phone_code_in)).getEditext().setText(code);
        sms.findViewById(R.id.kk_verify_phone_nextButton).performClick();
        Activity list = screens.start(nextStarted(FindPwdAccountListActivity.class));
        String nickname = withPhone.getString("nickname");
        ListView accounts = list.findViewById(R.id.kk_item_find_pwd_account_listview);
        // The list fills from a server answer, so the test waits for a row showing the account's
        // nickname.
        TextView row = waitFor(() -> findText(accounts, nickname, true));
        int position = accounts.getPositionForView(row);
        // performItemClick needs the row's position and item id, both taken from the row view
        // found above.
        accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position));
        Intent reset = nextStarted(FindPwdReSetPwdActivity.class);
        // A missing userId extra reads as 0, which fails this comparison.
        assertEquals(withPhone.getLong("userId"), reset.getLongExtra("userId", 0));

        // unequal passwords are told; equal ones are taken
        Activity resetScreen = screens.start(reset);
        // The two entries differ only in their last character, "9" against "8".
        setPasswords(resetScreen, R.id.kk_set_pwd_new_et, R.id.kk_set_pwd_again_et, "found789", "found788");
        resetScreen.findViewById(R.id.right_bt_text).performClick();
        assertEquals(resetScreen.getString(R.string.input_set_pwd_check), ShadowToast.getTextOfLatestToast());
        setPasswords(resetScreen, R.id.kk_set_pwd_new_et, R.id.kk_set_pwd_again_et, "found789", "found789");
        resetScreen.findViewById(R.id.right_bt_text).performClick();
        waitFor(resetScreen::isFinishing);
        assertEquals(resetScreen.getString(R.string.reset_password_suc), ShadowToast.getTextOfLatestToast());

        // The account name with the old password is refused, and the phone number used as the name
        // with the new password is taken.
        assertLogin(withPhone.getString("account"), withPhone.getString("password"), false);
        assertLogin(phone, "found789", true);
    }

    @Test
    public void passwordChangedWithTheOldOneIsKept() throws Exception {
        AppTestSupport.logIn(withPhone);
        Activity settings = screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.kk_count_bind_password_ll).performClick();
        Activity reset = screens.start(nextStarted(ResetPassword.class));
        String old = withPhone.getString("password");

        // the old password again is told as such; a wrong old one is refused by the server
        setPasswords(reset, R.id.kk_reset_pwd_old_et, R.id.kk_reset_pwd_new_et, old, old);
        ((EditText) reset.findViewById(R.id.kk_reset_pwd_again_et)).setText(old);
        reset.findViewById(R.id.right_bt_text).performClick();
        assertEquals(reset.getString(R.string.new_old_password_same), ShadowToast.getTextOfLatestToast());
        setPasswords(reset, R.id.kk_reset_pwd_old_et, R.id.kk_reset_pwd_new_et, old + "x", "changed456");
        ((EditText) reset.findViewById(R.id.kk_reset_pwd_again_et)).setText("changed456");
        // Clearing the toasts lets the wait below see the server's refusal toast rather than the
        // earlier same-password one; its text is not checked.
        ShadowToast.reset();
        reset.findViewById(R.id.right_bt_text).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A refused old password leaves the screen open.
        assertFalse(reset.isFinishing());

        // The confirmation still holds "changed456" from the step above, so only the old and new
        // fields are retyped.
        setPasswords(reset, R.id.kk_reset_pwd_old_et, R.id.kk_reset_pwd_new_et, old, "changed456");
        reset.findViewById(R.id.right_bt_text).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.kk_reset_pwd_success_tip), ShadowToast.getTextOfLatestToast());

        CommonSetting.getInstance().logout();
        assertLogin(withPhone.getString("account"), old, false);
        assertLogin(withPhone.getString("account"), "changed456", true);
    }

    @Test
    public void phoneAccountsNewPasswordIsTakenOnlyAsConfirmed() throws Exception {
        // a WeChat user with a bound phone and no account name, signed in as the WeChat sign-in does it
        JSONObject weChatUser = AppTestSupport.account(AppTestSupport.startData(), "weiguang03");
        LoginManager.getInstance().loginByToken(20, weChatUser.getString("weChatOpenId"), null, "token");
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        // Lets the requests that follow the sign-in finish before the account's phone state is
        // read.
        AppTestSupport.waitForRequests();
        assertTrue(AppSettings.getInstance().isPhoneAccount());

        // a confirmation that differs is told and nothing is sent; an equal one is taken
        Activity reset = screens.start(new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class));
        setPasswords(reset, R.id.kk_reset_pwd_old_et, R.id.kk_reset_pwd_new_et, "phone1234", "phone1234");
        ((EditText) reset.findViewById(R.id.kk_reset_pwd_again_et)).setText("phone1243");
        reset.findViewById(R.id.right_bt_text).performClick();
        assertEquals(reset.getString(R.string.input_set_pwd_check), ShadowToast.getTextOfLatestToast());
        // Gives any request the click may have started time to finish before checking that the
        // screen stayed open.
        AppTestSupport.waitForRequests();
        assertFalse(reset.isFinishing());
        ((EditText) reset.findViewById(R.id.kk_reset_pwd_again_et)).setText("phone1234");
        reset.findViewById(R.id.right_bt_text).performClick();
        waitFor(reset::isFinishing);

        CommonSetting.getInstance().logout();
        // The new password signs in under the account name from the data.
        assertLogin(weChatUser.getString("account"), "phone1234", true);
    }

    @Test
    public void passwordResetByTheCodeSentToTheBoundPhone() throws Exception {
        AppTestSupport.logIn(withPhone);
        Activity reset = screens.start(new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class));
        // The reset-by-code link passes the account's bound phone to the verify screen as the
        // "phone" extra.
        reset.findViewById(R.id.kk_reset_pwd_res_ll).performClick();
        Intent verifyIntent = nextStarted(VerifyCodeActivity.class);
        assertEquals(withPhone.getString("phoneNum"), verifyIntent.getStringExtra("phone"));
        Activity verify = screens.start(verifyIntent);
        // This screen sends a code only when asked, so the button is clicked before polling the
        // server.
        verify.findViewById(R.id.get_code_button).performClick();
        String phone = withPhone.getString("phoneNum");
        String code = waitFor(() -> server.smsCodeOf(phone));
        ((EditText) verify.findViewById(R.id.edt_input)).setText(code);
        verify.findViewById(R.id.nextButton).performClick();

        // The new-password screen opens only after the server accepts the code.
        Activity newPassword = screens.start(waitForStarted(ResetPassWordActivity.class));
        setPasswords(newPassword, R.id.kk_set_pwd_new_et, R.id.kk_set_pwd_again_et, "byphone123", "byphone123");
        newPassword.findViewById(R.id.right_bt_text).performClick();
        waitFor(newPassword::isFinishing);
        assertEquals(newPassword.getString(R.string.reset_password_suc), ShadowToast.getTextOfLatestToast());

        CommonSetting.getInstance().logout();
        assertLogin(withPhone.getString("account"), "byphone123", true);
    }

    @Test
    public void passwordSetIsKept() throws Exception {
        // The account without a phone, signed in before it has set a password.
        AppTestSupport.logIn(withoutPhone);
        Activity set = screens.start(new Intent(RuntimeEnvironment.getApplication(), SetPassword.class));
        setPasswords(set, R.id.kk_set_pwd_new_et, R.id.kk_set_pwd_again_et, "setpw2024", "setpw2024");
        set.findViewById(R.id.right_bt_text).performClick();
        waitFor(set::isFinishing);
        assertEquals(set.getString(R.string.kk_set_password_ok), ShadowToast.getTextOfLatestToast());
        // Once the server accepts the password, the app records that the account now has one.
        assertTrue(AppSettings.getInstance().hasPassword());

        CommonSetting.getInstance().logout();
        // The password from the data no longer signs in once the new one is set.
        assertLogin(withoutPhone.getString("account"), withoutPhone.getString("password"), false);
        assertLogin(withoutPhone.getString("account"), "setpw2024", true);
    }

    /** Types the two passwords into the screen's fields. */
    static void setPasswords(Activity screen, int first, int second, String one, String two) {
        ((EditText) screen.findViewById(first)).setText(one);
        ((EditText) screen.findViewById(second)).setText(two);
    }

    /** Signs in with the name and password on the account login screen: it takes them (then logs out again), or refuses them. */
    void assertLogin(String name, String password, boolean taken) throws Exception {
        // Opens the account login screen with the name and password already typed.
        Activity kkLogin = screens.openAccountLogin(name, password);
        kkLogin.findViewById(R.id.login_btn).performClick();
        if (taken) {
            // A taken sign-in closes the login screen.
            waitFor(kkLogin::isFinishing);
            assertFalse(AppSettings.getInstance().isVisitor());
            // Logging out returns to guest, so the next assertLogin starts from the same state.
            CommonSetting.getInstance().logout();
        } else {
            String wrong = kkLogin.getString(R.string.kk_id_pwd_wrong);
            // A refusal leaves the screen open, so the test waits for the wrong-password toast
            // instead.
            waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(AppSettings.getInstance().isVisitor());
        }
    }

    /** The next screen the app asked to start, which must be of the given class. */
    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Comparing against null when nothing was started gives an assertion failure rather than a
        // NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The next screen the app asks to start once the server answered, which must be of the given class. */
    static Intent waitForStarted(Class<? extends Activity> screen) throws InterruptedException {
        // The first intent queued after the wait must be of the given class; any other screen
        // started first fails the assertion.
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
