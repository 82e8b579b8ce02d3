package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.more.BindGuardActivity;
import com.galmeto.kk.main.more.PhoneNumActivity;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.retrievepw.ChangePhoneTypeActivity;
import com.galmeto.kk.retrievepw.ForgotPassWordActivity;
import com.galmeto.kk.retrievepw.VerifyCodeActivity;
import com.galmeto.kk.retrievepw.VerifyPhoneActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.SwitchButton;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's settings: the phone bound to it and the guard, as the settings screen shows them;
 * a phone bound with the code sent to it, which the server keeps for later logins; the guard
 * switched on and off on the guard screen, which lists the devices that signed in.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest {
    /** A server of its own for each test, as each changes the account's phone or guard. */
    StandInServer server;
    /** The data's account with a phone, and the one without. */
    JSONObject withPhone;
    JSONObject withoutPhone;
    /** The devices that signed in to the account with a phone before, in the data. */
    JSONObject device;

    @Before
    public void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        withPhone = data.getJSONArray("accounts").getJSONObject(0);
        withoutPhone = AppTestSupport.account(data, "mumu03");
        device = data.getJSONArray("devices").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void settingsShowTheBoundPhoneAndTheGuard() throws Exception {
        AppTestSupport.logIn(withPhone);
        Activity settings = settings();
        String masked = "138****0001";
        assertEquals(masked, text(settings, R.id.kk_count_bind_phone_tv));
        assertTrue(settings.findViewById(R.id.kk_count_bind_guard_ll).isShown());
        assertEquals(settings.getString(R.string.kk_count_bind_guard_none), text(settings, R.id.kk_count_bind_guard_tv));

        // the phone row hands the phone to the phone screen
        settings.findViewById(R.id.kk_count_bind_phone_ll).performClick();
        Intent next = nextStarted(PhoneNumActivity.class);
        assertEquals(withPhone.getString("phoneNum"), next.getStringExtra("PHONE_NUM"));
        assertEquals(masked, text(screens.start(next), R.id.kk_phone_num_tv));
    }

    @Test
    public void phoneBoundWithTheCodeSentToItIsKeptForLaterLogins() throws Exception {
        AppTestSupport.logIn(withoutPhone);
        Activity settings = settings();
        assertEquals(settings.getString(R.string.more_count_phone_identify_none), text(settings, R.id.kk_count_bind_phone_tv));
        assertFalse(settings.findViewById(R.id.kk_count_bind_guard_ll).isShown());

        settings.findViewById(R.id.kk_count_bind_phone_ll).performClick();
        Activity forgot = screens.start(nextStarted(ForgotPassWordActivity.class));
        String phone = "13900000003";
        ((EditText) forgot.findViewById(R.id.kk_user_forget_et)).setText(phone);
        assertTrue(forgot.findViewById(R.id.nextButton).isEnabled());
        forgot.findViewById(R.id.nextButton).performClick();
        Intent verifyIntent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VerifyCodeActivity.class.getName(), verifyIntent.getComponent().getClassName());
        Activity verify = screens.start(verifyIntent);

        // a code other than the one sent binds nothing
        String code = server.smsCodeOf(phone);
        EditText codeInput = verify.findViewById(R.id.edt_input);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        verify.findViewById(R.id.nextButton).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(verify.isFinishing());
        assertTrue(AppSettings.getInstance().getPhoneNum() == null || AppSettings.getInstance().getPhoneNum().isEmpty());

        codeInput.setText(code);
        verify.findViewById(R.id.nextButton).performClick();
        waitFor(verify::isFinishing);
        assertEquals(verify.getString(R.string.more_count_identify_success_phone), ShadowToast.getTextOfLatestToast());
        assertEquals("139****0003", text(settings(), R.id.kk_count_bind_phone_tv));

        // the server keeps it: the phone signs in to the account
        CommonSetting.getInstance().logout();
        Activity kkLogin = screens.openAccountLogin(phone, withoutPhone.getString("password"));
        kkLogin.findViewById(R.id.login_btn).performClick();
        waitFor(kkLogin::isFinishing);
        assertEquals(withoutPhone.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(phone, AppSettings.getInstance().getPhoneNum());
    }

    @Test
    public void phoneChangedAfterTheOldOneIsProvedIsKept() throws Exception {
        AppTestSupport.logIn(withPhone);
        String old = withPhone.getString("phoneNum");
        settings().findViewById(R.id.kk_count_bind_phone_ll).performClick();
        Activity phoneScreen = screens.start(nextStarted(PhoneNumActivity.class));
        phoneScreen.findViewById(R.id.kk_phone_num_change_rl).performClick();
        Intent proveIntent = nextStarted(VerifyPhoneActivity.class);
        assertEquals(old, proveIntent.getStringExtra("phoneNum"));
        Activity prove = screens.start(proveIntent);

        // an account whose identity is verified may ask for another way when the old phone is gone
        prove.findViewById(R.id.kk_verify_phone_no_found).performClick();
        Activity otherWay = screens.start(nextStarted(ChangePhoneTypeActivity.class));
        waitFor(() -> otherWay.findViewById(R.id.kk_change_phone_apply).getVisibility() == View.VISIBLE);

        // the old phone proved by its code, the new one is bound by its own
        prove.findViewById(R.id.kk_verify_phone_code_button).performClick();
        String oldCode = waitFor(() -> server.smsCodeOf(old));
        ((EditInputLayout) prove.findViewById(R.id.kk_verify_phone_code_in)).getEditext().setText(oldCode);
        prove.findViewById(R.id.kk_verify_phone_nextButton).performClick();
        Activity newPhone = screens.start(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals(ForgotPassWordActivity.class, newPhone.getClass());
        String phone = "13600000006";
        ((EditText) newPhone.findViewById(R.id.kk_user_forget_et)).setText(phone);
        newPhone.findViewById(R.id.nextButton).performClick();
        Activity verify = screens.start(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals(VerifyCodeActivity.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.edt_input)).setText(server.smsCodeOf(phone));
        verify.findViewById(R.id.nextButton).performClick();
        waitFor(verify::isFinishing);
        assertEquals("136****0006", text(settings(), R.id.kk_count_bind_phone_tv));

        // the new phone signs in, the old one no longer does
        CommonSetting.getInstance().logout();
        Activity byOld = screens.openAccountLogin(old, withPhone.getString("password"));
        byOld.findViewById(R.id.login_btn).performClick();
        String wrong = byOld.getString(R.string.kk_id_pwd_wrong);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        Activity byNew = screens.openAccountLogin(phone, withPhone.getString("password"));
        byNew.findViewById(R.id.login_btn).performClick();
        waitFor(byNew::isFinishing);
        assertEquals(withPhone.getLong("userId"), AppSettings.getInstance().getUserId());
    }

    @Test
    public void guardScreenListsTheDevicesAndKeepsTheGuardOnAndOff() throws Exception {
        AppTestSupport.logIn(withPhone);
        Activity settings = settings();
        settings.findViewById(R.id.kk_count_bind_guard_ll).performClick();
        Activity guard = screens.start(nextStarted(BindGuardActivity.class));
        ListView devices = guard.findViewById(R.id.kk_count_bind_guard_equipment_lv);
        String uid = device.getString("deviceUId");
        waitFor(() -> findText(devices, uid) != null);
        assertTrue(guard.findViewById(R.id.kk_bind_guard_device_tip).isShown());

        SwitchButton guardSwitch = guard.findViewById(R.id.kk_bind_guard_switchbtn);
        assertFalse(guardSwitch.isChecked());
        tap(guardSwitch);
        waitFor(guardSwitch::isChecked);
        String on = guard.getString(R.string.kk_count_bind_guard_safe_toast);
        waitFor(() -> on.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(guard.getString(R.string.kk_count_bind_guard_is), text(settings(), R.id.kk_count_bind_guard_tv));

        // switching off asks first, then the server takes it
        guard = screens.start(new Intent(RuntimeEnvironment.getApplication(), BindGuardActivity.class));
        SwitchButton again = guard.findViewById(R.id.kk_bind_guard_switchbtn);
        assertTrue(again.isChecked());
        tap(again);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.galmeto.kkcommon.R.id.ok).performClick();
        waitFor(() -> !AppSettings.getInstance().isGuardSwitchOn() && !again.isChecked());
        assertEquals(guard.getString(R.string.kk_count_bind_guard_none), text(settings(), R.id.kk_count_bind_guard_tv));
    }

    /** The settings screen, opened anew so that it shows what the app holds now. */
    Activity settings() throws Exception {
        return screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /** A short tap on the view, as a finger gives it. */
    static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.runFor(100);
    }

    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The next screen the app asked to start, which must be of the given class. */
    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
