package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.struct.AdSlotIds;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The accounts job: a guest logs in with account name and password on the app's login screens,
 * the server checks them against its accounts, and the app then holds that user until it logs out.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLoginTest {
    static StandInServer server;
    /** The data file's accounts, and the first of them. */
    static JSONArray accounts;
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        accounts = data.getJSONArray("accounts");
        account = accounts.getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close, and a user left logged in (who would follow the next tests of this sandbox) logs out. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void accountLoginHoldsTheUserUntilLogout() throws Exception {
        assertTrue(AppSettings.getInstance().isVisitor());
        Activity kkLogin = enter(account.getString("account"), account.getString("password"));
        waitFor(kkLogin::isFinishing);

        assertEquals(account.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(account.getString("nickname"), CommonSetting.getInstance().getNickName());
        assertFalse(AppSettings.getInstance().isVisitor());
        assertEquals(kkLogin.getString(R.string.kk_room_http_login_success), ShadowToast.getTextOfLatestToast());

        // settings shows the logout row to a user; after logout the app holds a guest again
        Activity settings = screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(settings.findViewById(R.id.login_view).isShown());
        settings.findViewById(R.id.login_view).performClick();
        waitFor(() -> AppSettings.getInstance().isVisitor());
        assertTrue(AppSettings.getInstance().isGuest());
        assertNull(CommonSetting.getInstance().getToken());
    }

    @Test
    public void wrongPasswordIsToldAndKeepsTheGuest() throws Exception {
        Activity kkLogin = enter(account.getString("phoneNum"), account.getString("password") + "0");
        String wrong = kkLogin.getString(R.string.kk_id_pwd_wrong);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(kkLogin.isFinishing());
        assertTrue(AppSettings.getInstance().isVisitor());
    }

    @Test
    public void keptPasswordGoesOnlyWithTheAccountKept() throws Exception {
        // sign-ins kept by earlier tests removed, as the screen's list removes them
        for (AdSlotIds kept : AccountManager.getInstance().getAccounts(-2)) {
            AccountManager.getInstance().updateAccount(kept.primaryId, null, 0, 1);
        }
        Activity first = enter(account.getString("phoneNum"), account.getString("password"));
        waitFor(first::isFinishing);
        CommonSetting.getInstance().logout();

        // the screen opens on the phone signed in last, its password kept behind a mask
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_more_kk).performClick();
        Activity kkLogin = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EditText name = kkLogin.findViewById(R.id.edit_phone);
        EditText password = kkLogin.findViewById(R.id.edit_verify_code);
        assertEquals(account.getString("phoneNum"), name.getText().toString());
        assertTrue(password.getText().length() > 0);

        // a digit of it changed to another account's phone: the mask goes, that account's password is asked for
        JSONObject other = AppTestSupport.account(accounts, "weiguang03");
        String otherPhone = other.getString("phoneNum");
        name.getText().replace(otherPhone.length() - 1, otherPhone.length(), otherPhone.substring(otherPhone.length() - 1));
        assertEquals(otherPhone, name.getText().toString());
        assertEquals("", password.getText().toString());
        assertFalse(kkLogin.findViewById(R.id.login_btn).isEnabled());
        password.setText(other.getString("password"));
        kkLogin.findViewById(R.id.login_btn).performClick();
        waitFor(kkLogin::isFinishing);
        assertEquals(other.getLong("userId"), AppSettings.getInstance().getUserId());
    }

    /** From the login screen (where a guest is sent) to the account login screen, with the account and password typed and sent. */
    Activity enter(String name, String password) throws Exception {
        Activity kkLogin = screens.openAccountLogin(name, password);
        assertTrue(kkLogin.findViewById(R.id.login_btn).isEnabled());
        kkLogin.findViewById(R.id.login_btn).performClick();
        return kkLogin;
    }
}
