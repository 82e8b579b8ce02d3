package com.galmeto.kkcommon.widget;

import static com.galmeto.kk.AppTestSupport.WAIT_MS;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.kk.AppTestSupport.waitUpTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.NameUserCard;
import com.galmeto.kk.main.homeFrag.BannerLinkTest;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.stubserver.StandInServer;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

/**
 * Web pages: a home banner of the partner's opens the partner page with the signed-in user's
 * partner account (51090302), and a page opened with a share text shares it to QQ from its
 * title bar's share button; a page shares its activity picture through its bridge's sharePage.
 * Only a page of the app's own servers gets the user's token and opens screens through its bridge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {
    /**
     * Shared by all tests; page urls are built from its address so they count as the app's own
     * server.
     */
    static StandInServer server;
    /**
     * The data's first account, logged in by the tests that need a signed-in user.
     */
    static JSONObject account;
    /**
     * The data's activity entries, each giving a page path, title, description and picture path.
     */
    static JSONArray activities;

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        activities = data.getJSONArray("activities");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void partnerBannerOpensThePartnerPageWithTheUsersAccount() throws Exception {
        // Logged in first, so the partner url can carry this user's id.
        AppTestSupport.logIn(account);
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        String webLink = "https://events.example.org/summer-songs.html";
        // waitUpTo gives null if the banner never appears, which the assertion below turns into a
        // message naming the link.
        View webBanner = waitUpTo(WAIT_MS, () -> BannerLinkTest.banner(main.getWindow().getDecorView(), webLink));
        assertNotNull("no banner of " + webLink + " in the home feed", webBanner);
        // The partner banner is reached by swiping from the web banner found above, then tapped.
        BannerLinkTest.swipeToBanner(webBanner, "https://mobile.shop-partner.example/shihanbainian/goods.html").performClick();

        Intent web = waitFor(BannerLinkTest::nextScreen);
        assertEquals(ActionWebview.class.getName(), web.getComponent().getClassName());
        Uri page = Uri.parse(web.getStringExtra("ActionWebview.url"));
        // The page must be under the partner url from ServerUrl, with the user's data added as
        // query parameters.
        assertTrue(page.toString().startsWith(ServerUrl.KK_SHI_HAN_URL.getUrl()));
        assertEquals(account.getString("userId"), page.getQueryParameter("userId"));
        // the partner's token, not the user's own
        assertFalse(page.getQueryParameter("token").isEmpty());
        // A non-empty token that differs from the user's own shows the partner token was used.
        assertFalse(page.getQueryParameter("token").equals(CommonSetting.getInstance().getToken()));
    }

    @Test
    public void pageWithAShareTextSharesIt() throws Exception {
        // Giving the share-text extra is what is expected to make the title bar's share button
        // visible.
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), ActionWebview.class)
                .putExtra("ActionWebview.url", server.getAddress() + "/activity.html")
                .putExtra("ActionWebview.title", "夏日歌会")
                .putExtra(ActionWebview.WEB_SHARE_CONTNET, "来听夏日歌会"));
        // right_bt is the title bar's right-hand button, used here as the share button.
        View share = page.findViewById(R.id.right_bt);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // shown, though a later toast (an error of one of the start's requests) may cover it
        waitFor(() -> ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void pageSharesItsActivityPictureThroughItsBridge() throws Exception {
        // a phone's storage, which the picture is downloaded to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Tencent.SHARES is read as a list that grows across tests, so counts are taken relative
        // to its size now.
        int before = Tencent.SHARES.size();
        for (int i = 0; i < 2; i++) {
            JSONObject activity = activities.getJSONObject(i);
            String pageUrl = server.getAddress() + activity.getString("appActivityURL");
            Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), ActionWebview.class)
                    .putExtra("ActionWebview.url", pageUrl));
            // the page's script calls Application.sharePage(json)
            Object bridge = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
            // The bridge's class is only known at run time, so sharePage is found by name and a
            // String parameter.
            Method sharePage = bridge.getClass().getMethod("sharePage", String.class);
            sharePage.setAccessible(true);
            JSONObject share = new JSONObject().put("title", activity.getString("activityTitle"))
                    .put("content", activity.getString("activityDesc")).put("shareUrl", pageUrl);
            // For the second activity a missing picture is shared first. Because downloads run in
            // order, it is settled before the real one, and it must add no share.
            if (i == 1) {
                // a picture that isn't there (404) shares nothing; the downloads run in order
                sharePage.invoke(bridge, share.put("shareLargeImageUrl", server.getAddress() + "/activity/none.png").toString());
            }
            String picture = server.getAddress() + activity.getString("imgURL");
            sharePage.invoke(bridge, share.put("shareLargeImageUrl", picture).toString());

            // One new share per activity: before + 1 after the first pass and before + 2 after the
            // second, since the 404 picture adds none.
            int count = before + i + 1;
            waitFor(() -> Tencent.SHARES.size() >= count);
            waitFor(() -> ShadowToast.showedToast("分享成功"));
            // count - 1 is the index of the share made in this pass.
            Bundle taken = Tencent.SHARES.get(count - 1);
            assertEquals(activity.getString("activityTitle"), taken.getString(QQShare.SHARE_TO_QQ_TITLE));
            assertEquals(pageUrl, taken.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
            // The file handed to QQ must hold exactly the bytes the server serves for the picture,
            // which shows the download was complete.
            try (InputStream served = new URL(picture).openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(taken.getString(QQShare.SHARE_TO_QQ_IMAGE_URL)).toPath()));
            }
        }
        // Two shares in all; the missing picture added none.
        assertEquals(before + 2, Tencent.SHARES.size());
    }

    @Test
    public void onlyTheAppsOwnPageGetsTheUsersToken() throws Exception {
        AppTestSupport.logIn(account);
        Object own = bridge(server.getAddress() + "/activity.html");
        JSONObject ownInfo = new JSONObject((String) call(own, "getUserInfo"));
        assertEquals(CommonSetting.getInstance().getToken(), ownInfo.getString("token"));
        // another site's page, such as a banner's link, gets the user but not the token
        Object foreign = bridge("https://events.example.org/summer-songs.html");
        JSONObject foreignInfo = new JSONObject((String) call(foreign, "getUserInfo"));
        assertEquals(account.getString("userId"), foreignInfo.getString("userId"));
        assertFalse(foreignInfo.has("token"));

        // nor does another site's page that the user reaches through a link on the app's own page
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), ActionWebview.class)
                .putExtra("ActionWebview.url", server.getAddress() + "/activity.html"));
        WebView webView = page.findViewById(R.id.webview);
        // Runs the client callbacks of a finished page load, as a real load of the app's page
        // would.
        Shadows.shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Acts as the user following a link on the app's page to another site.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.example.org/summer-songs.html");
        // Runs the work that the navigation posted to the main looper, so the bridge below
        // reflects the new page.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The bridge is fetched again after the navigation and must not give the token.
        Object linked = Shadows.shadowOf(webView).getJavascriptInterface("Application");
        assertFalse(new JSONObject((String) call(linked, "getUserInfo")).has("token"));
    }

    @Test
    public void onlyTheAppsOwnPageOpensAScreenThroughItsBridge() throws Exception {
        String[] keys = {"userId"};
        String[] values = {"20001"};
        Object foreign = bridge("https://events.example.org/summer-songs.html");
        // The screen class and its extras go as parallel arrays of keys and values.
        call(foreign, "startCustomActivity", NameUserCard.class.getName(), keys, values);
        // A page from another site must start no screen at all.
        assertNull(BannerLinkTest.nextScreen());

        Object own = bridge(server.getAddress() + "/activity.html");
        call(own, "startCustomActivity", NameUserCard.class.getName(), keys, values);
        Intent card = BannerLinkTest.nextScreen();
        assertEquals(NameUserCard.class.getName(), card.getComponent().getClassName());
        // The value is passed as the string "20001" but is expected to arrive as a long extra.
        assertEquals(20001L, card.getLongExtra("userId", 0));
    }

    /** The bridge (Application) of a page opened at url. */
    private Object bridge(String url) throws Exception {
        // Each call opens a new ActionWebview screen at url through the rule and returns the
        // bridge registered on its WebView.
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), ActionWebview.class)
                .putExtra("ActionWebview.url", url));
        return Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
    }

    /** What the page's script gets from calling bridge's method with args. */
    private static Object call(Object bridge, String method, Object... args) throws Exception {
        // Picks the first public method whose name and parameter count match. Argument types are
        // not checked, so overloads with the same count are not told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // No method of that name and count fails the test with NoSuchMethodException.
        throw new NoSuchMethodException(method);
    }
}
