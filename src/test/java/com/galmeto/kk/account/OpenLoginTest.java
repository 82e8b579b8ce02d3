package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.account.openplatform.OpenPlatformRegiste;
import com.galmeto.kk.wxapi.WXEntryActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in with QQ or WeChat: the platform's user that an account holds signs in; one the
 * server does not know registers (the registration screens, where the new user names itself),
 * and its next sign-in finds that user.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenLoginTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void qqAccountRegistersOnceAndSignsInAgain() throws Exception {
        // a QQ account the server does not know goes on to registration with its QQ profile
        clickQqLogin();
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(OpenPlatformRegiste.class.getName(), next.getComponent().getClassName());
        Activity registering = screens.start(next);
        Intent registered = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RegisterSuccess.class.getName(), registered.getComponent().getClassName());
        assertTrue(registering.isFinishing());
        long userId = AppSettings.getInstance().getUserId();
        assertFalse(AppSettings.getInstance().isVisitor());

        // the new user names itself: a name too short is told, a good one kept
        Activity registerSuccess = screens.start(registered);
        String openId = AppSettings.getInstance().getQqOpenId();
        EditText name = registerSuccess.findViewById(R.id.username_edit);
        assertEquals("QQ用户" + openId.substring(openId.length() - 4), name.getText().toString());
        name.setText("ab");
        assertFalse(registerSuccess.findViewById(R.id.login).isEnabled());
        registerSuccess.onBackPressed();
        assertEquals(registerSuccess.getString(R.string.kk_nick_name_length_min_tip, "3"), ShadowToast.getTextOfLatestToast());
        assertFalse(registerSuccess.isFinishing());
        name.setText("星光小鹿");
        registerSuccess.findViewById(R.id.login).performClick();
        waitFor(registerSuccess::isFinishing);

        CommonSetting.getInstance().logout();
        assertTrue(AppSettings.getInstance().isVisitor());
        clickQqLogin();
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        assertEquals(userId, AppSettings.getInstance().getUserId());
        assertEquals("星光小鹿", CommonSetting.getInstance().getNickName());
    }

    @Test
    public void weChatUserOfAnAccountSignsInAndANewOneRegisters() throws Exception {
        installWeChat();
        ActivityController<UserLogin> userLogin = signInWithWeChat("oWxStandIn30003");
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        assertEquals(30003, AppSettings.getInstance().getUserId());
        assertEquals("微光小舟", CommonSetting.getInstance().getNickName());
        // the login screen closes once signed in
        waitFor(userLogin.get()::isFinishing);
        userLogin.pause().stop().destroy();

        // a WeChat user no account holds goes on to registration with its WeChat profile
        CommonSetting.getInstance().logout();
        screens.closeAfterTest(signInWithWeChat("oWxStandIn40001"));
        Activity registering = screens.start(waitForStarted(OpenPlatformRegiste.class));
        Activity registerSuccess = screens.start(waitForStarted(RegisterSuccess.class));
        assertTrue(registering.isFinishing());
        assertFalse(AppSettings.getInstance().isVisitor());
        assertEquals("海边的风", ((EditText) registerSuccess.findViewById(R.id.username_edit)).getText().toString());
    }

    @Test
    public void newWeChatUserRegistersWithHerGender() throws Exception {
        installWeChat();
        screens.closeAfterTest(signInWithWeChat("oWxStandIn40002"));
        screens.start(waitForStarted(OpenPlatformRegiste.class));
        Activity registerSuccess = screens.start(waitForStarted(RegisterSuccess.class));
        // WeChat's sex 2 is a woman: the registration screen has woman chosen
        assertEquals(View.VISIBLE, registerSuccess.findViewById(R.id.woman_s).getVisibility());
    }

    @Test
    public void weChatNotInstalledIsTold() throws Exception {
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_wechat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppTestSupport.findText(dialog.getWindow().getDecorView(), userLogin.getString(R.string.wechat_not_install)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * WeChat chosen on the login screen: the app asks WeChat to sign in, and WeChat answers the
     * app's WeChat screen with an auth code of its user openId (as WeChat's SDK hands it on).
     */
    ActivityController<UserLogin> signInWithWeChat(String openId) throws Exception {
        ActivityController<UserLogin> userLogin = Robolectric.buildActivity(UserLogin.class).setup();
        userLogin.get().findViewById(R.id.kk_user_login_wechat).performClick();
        Activity weChatEntry = screens.start(waitForStarted(WXEntryActivity.class));
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = server.weChatAuthCode(openId);
        ((IWXAPIEventHandler) weChatEntry).onResp(answer);
        return userLogin;
    }

    /** WeChat on this phone: its package, signed as the WeChat SDK checks, at an API level that supports sign-in. */
    static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // the lowest WeChat API level that supports sign-in (UserLogin.checkWeChatAvailable)
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The next screen of the type that the app starts, once it starts it. */
    static Intent waitForStarted(Class<? extends Activity> screen) throws InterruptedException {
        return waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** QQ chosen on the login screen. */
    void clickQqLogin() throws Exception {
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_qq).performClick();
    }
}
