/*
 * Drives the registration and name-card edit screens under Robolectric against a local server that
 * is started once for the class. Each test types a nickname the app must refuse and then one it
 * must accept. The class-level server and the account read from its start data are shared by both
 * tests. The AppTestSupport rule starts each screen the flow opens. A refusal is checked by the
 * toast it shows and by the state it leaves untouched. An acceptance is checked by the screen
 * finishing or by the field showing the new name.
 */
package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.account.openplatform.OpenPlatformRegiste;
import com.galmeto.kk.main.NameUserCard;
import com.galmeto.meshow.AppSettings;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Nicknames that hold a word of the app's sensitive-word list (the asset kktv/words.dict) are
 * refused where a user names itself: on registration and on the name card's 昵称 edit; clean
 * names pass.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensitiveNameTest {
    /**
     * The server is started before the first test and stopped after the last, so both tests see
     * the state of one server, in whichever order they run.
     */
    static StandInServer server;
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // This is the first entry of the start data's accounts array. Its userId and nickname
        // drive the name-card test, and they match what the server answers because both come from
        // the same data.
        account = data.getJSONArray("accounts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void registrationRefusesAListedWord() throws Exception {
        // a QQ user the server does not know registers and names itself
        Activity userLogin = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        // Each screen of the login flow is waited for with OpenLoginTest.waitForStarted and then
        // started through the rule, in the order the QQ button's flow opens them.
        userLogin.findViewById(R.id.kk_user_login_qq).performClick();
        screens.start(OpenLoginTest.waitForStarted(OpenPlatformRegiste.class));
        Activity registerSuccess = screens.start(OpenLoginTest.waitForStarted(RegisterSuccess.class));
        EditText name = registerSuccess.findViewById(R.id.username_edit);
        name.setText("赌博达人");
        registerSuccess.findViewById(R.id.login).performClick();
        // The refusal is only a toast. The screen stays open, so the same field can take the
        // second try.
        assertEquals(registerSuccess.getString(R.string.kk_user_register_account_has_sensitive_sre), ShadowToast.getTextOfLatestToast());
        assertFalse(registerSuccess.isFinishing());
        name.setText("星光小鹿");
        registerSuccess.findViewById(R.id.login).performClick();
        // Finishing the screen is the sign the accepted name was taken, and waitFor polls until it
        // happens.
        waitFor(registerSuccess::isFinishing);
    }

    @Test
    public void nameCardEditRefusesAListedWord() throws Exception {
        // The user signs in before the card opens, so the card is the user's own and its edit_tv
        // leads to the edit screen.
        AppTestSupport.logIn(account);
        Activity card = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // The card loads from the server, so the test waits until the card shows the account's
        // nickname before it edits.
        waitFor(() -> account.optString("nickname").equals(text(card, R.id.name)));
        card.findViewById(R.id.edit_tv).performClick();
        // The edit screen is whatever edit_tv started, taken from the application's queue of
        // started activities.
        Activity edit = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "昵称"));
        // The 昵称 row opens a dialog, and the latest dialog is that one. The same dialog and field
        // are reused for the second try.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.edt_input);
        name.setText("色情主播");
        nameDialog.findViewById(R.id.positive_button).performClick();
        assertEquals(edit.getString(R.string.kk_user_register_account_has_sensitive_sre), ShadowToast.getTextOfLatestToast());
        // The refused name must not reach the settings: the stored nickname is still the data's.
        assertEquals(account.optString("nickname"), AppSettings.getInstance().getNickname());
        name.setText("夜航星");
        nameDialog.findViewById(R.id.positive_button).performClick();
        // Success shows on the edit screen's nick_name field rather than as a toast.
        waitFor(() -> "夜航星".equals(text(edit, R.id.nick_name)));
    }

    /**
     * Returns the text of the TextView with that id, or null when the activity has no such view,
     * so waitFor conditions compare without a null check of their own.
     */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
