package com.galmeto.kk.account;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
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
 * Switching accounts: the accounts signed in on this phone are listed on the switch screen
 * (which nothing in the app opens; started with the Intent it reads), and a tap on one signs it in
 * again with what was kept of its sign-in.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAccountTest {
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
    public void tapOnAnotherSignedInAccountSwitchesToIt() throws Exception {
        JSONObject first = accounts.getJSONObject(0);
        JSONObject second = AppTestSupport.account(accounts, "weiguang03");
        AppTestSupport.logIn(first);
        AppTestSupport.logIn(second);
        waitFor(() -> AppSettings.getInstance().getUserId() == second.optLong("userId"));

        Activity changeAccount = screens.start(new Intent(RuntimeEnvironment.getApplication(), ChangeAccountActivity.class));
        // the list holds every account signed in on this phone: scrolled until the row shows
        RecyclerView list = changeAccount.findViewById(R.id.recycler_view);
        TextView firstRow = waitFor(() -> {
            TextView row = AppTestSupport.findText(list, first.optString("nickname"));
            if (row == null) {
                list.scrollBy(0, list.getHeight() / 2);
            }
            return row;
        });
        AppTestSupport.clickItem(firstRow);
        waitFor(changeAccount::isFinishing);
        assertEquals(first.getLong("userId"), AppSettings.getInstance().getUserId());
        assertEquals(first.getString("nickname"), CommonSetting.getInstance().getNickName());
        assertEquals(changeAccount.getString(R.string.kk_room_change_account_success), ShadowToast.getTextOfLatestToast());
    }
}
