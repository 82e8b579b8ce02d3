package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.account.openplatform.OpenPlatformRegiste;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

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
 * Signing in with QQ: the QQ account's first sign-in registers it on the server (the
 * registration screens, where the new user names itself), and its next sign-in finds that user.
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

    /** QQ chosen on the login screen. */
    void clickQqLogin() throws Exception {
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_qq).performClick();
    }
}
