package com.galmeto.kk.payee.iamactor;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.payee.signAgreement.SignGuideWebView;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.stubserver.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The actor page of a logged-in actor who has not signed the agreement: it loads the posters and
 * the bonus red point (none here) from the server with the rest and shows no load error, and its agreement
 * row opens the agreement page the server serves.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IamActorTest {
    static StandInServer server;
    static JSONObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startData();
        // the agreement is not signed yet, and there is no bonus to point at
        data.getJSONArray("wallets").getJSONObject(0).getJSONObject("verify").put("electronicContractStatus", 2);
        data.getJSONArray("wallets").getJSONObject(0).put("isRedPoint", 0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    Activity actor;

    /** The account logged in opens the actor page from the go-live entry, which loads what the server keeps. */
    @Before
    public void openActorPage() throws Exception {
        AppTestSupport.logIn(data.getJSONArray("accounts").getJSONObject(0));
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.startPushLive(app);
        actor = screens.start(shadowOf(app).getNextStartedActivity());
        TextView idArrow = actor.findViewById(R.id.kk_imactor_id_arrow);
        waitFor(() -> actor.getString(R.string.kk_verify_pass).contentEquals(idArrow.getText())
                && actor.findViewById(R.id.kk_imactor_agreement).isShown());
    }

    @Test
    public void actorPageShowsTheServersBonusRedPointAndNoLoadError() throws Exception {
        // the red point shows until the server's answer says there is none
        View bonusRed = actor.findViewById(R.id.bonus_red);
        waitFor(() -> bonusRed.getVisibility() == View.GONE);
        AppTestSupport.runFor(300);
        assertTrue("a load failed", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementRowOpensTheServedAgreementPage() throws Exception {
        actor.findViewById(R.id.kk_imactor_agreement).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignGuideWebView.class.getName(), next.getComponent().getClassName());
        Activity page = screens.start(next);
        WebView web = waitFor(() -> webView(page.getWindow().getDecorView()));
        String url = waitFor(() -> shadowOf(web).getLastLoadedUrl());

        // what the web view gets at that address
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown, shown.contains(data.getJSONObject("signAgreement").getString("title")));
        }
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
