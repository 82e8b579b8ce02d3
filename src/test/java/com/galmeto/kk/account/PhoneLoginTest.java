package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.more.SafeLoginActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

import java.util.Objects;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in with a text-message code: a guest signs in with the phone of an account, or
 * registers an account on a new phone, on the phone login screen; an account held back for a
 * safe login signs in on the safe login screen with the code sent to its phone.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginTest {
    static StandInServer server;
    static JSONArray accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        accounts = data.getJSONArray("accounts");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void phoneAndItsCodeSignInTheAccountOfThePhone() throws Exception {
        JSONObject account = accounts.getJSONObject(0);
        String phone = account.getString("phoneNum");
        Activity phoneLogin = openPhoneLogin();
        String code = requestCode(phoneLogin, phone);
        EditText codeEdit = phoneLogin.findViewById(R.id.edit_verify_code);
        assertFalse("no code typed", phoneLogin.findViewById(R.id.login_btn).isEnabled());

        // a code that is not the one sent: told, and the guest stays
        codeEdit.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitForRefusal(phoneLogin);
        assertFalse(phoneLogin.isFinishing());
        assertTrue(AppSettings.getInstance().isVisitor());

        codeEdit.setText(code);
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitFor(phoneLogin::isFinishing);
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(account.getString("nickname"), CommonSetting.getInstance().getNickName());
        assertEquals(phoneLogin.getString(R.string.kk_room_http_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spaceTypedWithinThePhoneIsDropped() throws Exception {
        JSONObject account = accounts.getJSONObject(0);
        String phone = account.getString("phoneNum");
        Activity phoneLogin = openPhoneLogin();
        EditText phoneEdit = phoneLogin.findViewById(R.id.edit_phone);
        phoneEdit.setText(null);
        // typed a digit at a time, with a space after the fourth
        for (int i = 0; i < phone.length(); i++) {
            phoneEdit.append(String.valueOf(phone.charAt(i)));
            if (i == 3) {
                phoneEdit.append(" ");
                assertEquals(phone.substring(0, 3) + " " + phone.charAt(3), phoneEdit.getText().toString());
            }
        }
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7), phoneEdit.getText().toString());
        assertTrue(phoneLogin.findViewById(R.id.get_verify_code).isEnabled());
    }

    @Test
    public void newPhoneRegistersAUserThatSignsInAgain() throws Exception {
        String phone = "13700000077";
        signInWithPhone(phone);
        long userId = AppSettings.getInstance().getUserId();
        assertFalse(AppSettings.getInstance().isVisitor());
        for (int i = 0; i < accounts.length(); i++) {
            assertNotEquals(accounts.getJSONObject(i).getLong("userId"), userId);
        }
        assertEquals("新用户0077", CommonSetting.getInstance().getNickName());

        CommonSetting.getInstance().logout();
        assertTrue(AppSettings.getInstance().isVisitor());
        signInWithPhone(phone);
        assertEquals(userId, AppSettings.getInstance().getUserId());
    }

    @Test
    public void accountHeldBackSignsInWithTheCodeSentToItsPhone() throws Exception {
        JSONObject account = AppTestSupport.account(accounts, "qingchuan02");
        String phone = account.getString("phoneNum");
        Activity kkLogin = screens.openAccountLogin(account.getString("account"), account.getString("password"));
        kkLogin.findViewById(R.id.login_btn).performClick();
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(SafeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppSettings.getInstance().isVisitor());

        // the screen sends the code to the account's phone as it opens, and shows the phone masked
        Activity safeLogin = screens.start(next);
        assertEquals(safeLogin.getString(R.string.kk_safelogin_phoneinfo, phone.substring(0, 3) + "****" + phone.substring(7)),
                ((TextView) safeLogin.findViewById(R.id.phone_info)).getText().toString());
        String code = waitFor(() -> server.smsCodeOf(phone));
        EditText codeInput = safeLogin.findViewById(R.id.edt_input);

        codeInput.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        safeLogin.findViewById(R.id.nextButton).performClick();
        waitForRefusal(safeLogin);
        assertTrue(AppSettings.getInstance().isVisitor());

        codeInput.setText(code);
        safeLogin.findViewById(R.id.nextButton).performClick();
        waitFor(safeLogin::isFinishing);
        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(account.getString("nickname"), CommonSetting.getInstance().getNickName());
    }

    /** The sign-in the screen sent refused: its waiting dialog closed, and the error told. */
    static void waitForRefusal(Activity screen) throws InterruptedException {
        String failed = screen.getString(R.string.kk_error_unknow);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing())
                && ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(failed));
    }

    /** From the login screen (where a guest is sent) to the phone login screen. */
    Activity openPhoneLogin() throws Exception {
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_phone).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartPhoneLogin.class.getName(), next.getComponent().getClassName());
        return screens.start(next);
    }

    /** The phone typed and a code asked for; the code the phone receives. */
    String requestCode(Activity phoneLogin, String phone) throws Exception {
        EditText phoneEdit = phoneLogin.findViewById(R.id.edit_phone);
        // typed a digit at a time: the screen groups the number as it is typed
        phoneEdit.setText(null);
        for (char digit : phone.toCharArray()) {
            phoneEdit.append(String.valueOf(digit));
        }
        assertTrue(phoneLogin.findViewById(R.id.get_verify_code).isEnabled());
        String before = server.smsCodeOf(phone);
        phoneLogin.findViewById(R.id.get_verify_code).performClick();
        String sent = phoneLogin.getString(R.string.get_verify_code);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()) && !Objects.equals(before, server.smsCodeOf(phone)));
        return server.smsCodeOf(phone);
    }

    void signInWithPhone(String phone) throws Exception {
        Activity phoneLogin = openPhoneLogin();
        String code = requestCode(phoneLogin, phone);
        ((EditText) phoneLogin.findViewById(R.id.edit_verify_code)).setText(code);
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitFor(phoneLogin::isFinishing);
    }
}
