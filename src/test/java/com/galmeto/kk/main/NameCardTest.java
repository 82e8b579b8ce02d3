/*
 * Drives the signed-in user's profile screens under Robolectric, each test against a server of its
 * own started from the shared start data. These are the name cards, profile edit, follows and fans
 * lists, props, user info pages, avatar upload and the my-love pages. The RuleChain starts that
 * server outside the AppTestSupport rule, so it is up before any screen starts and is stopped only
 * after the rule ends. Each test logs in as the data's account, opens screens through the rule,
 * follows navigation by reading the next started intent, and polls with waitFor until a screen
 * shows what the server returned. The helpers hold steps the tests repeat.
 */
package com.galmeto.kk.main;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.myfollow.FansOrFollows;
import com.galmeto.kk.main.myfollow.MyLoveActivity;
import com.galmeto.kk.main.mynamecard.MyNameCardEdit;
import com.galmeto.kk.tab.NavigationTabBar;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.stubserver.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile job: the signed-in user's own name card opened from the 我 tab, and another user's
 * card, whose follow button follows; the fans row of a card with fans opens the fans list.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameCardTest {
    /**
     * The outer rule sets this before each test. The upload tests build expected URLs from its
     * address and, after starting a second server, put the server.address property back to it.
     */
    StandInServer server;
    /** The data file's account. */
    JSONObject account;

    public final AppTestSupport screens = new AppTestSupport();

    /** A server of its own for each test (the tests follow, edit and upload), around the app's start work and its screens. */
    @Rule
    public final RuleChain serverAndScreens = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() throws Throwable {
            JSONObject data = AppTestSupport.startData();
            // The account is read from the same data the server starts with, so its nickname, city
            // and userId match what the server answers.
            account = data.getJSONArray("accounts").getJSONObject(0);
            server = AppTestSupport.startServer(data);
        }

        @Override
        protected void after() {
            // The server is stopped after the inner screens rule has ended, because the chain runs
            // the outer after() last.
            AppTestSupport.stopServer(server);
        }
    }).around(screens);

    @Test
    public void ownCardFromTheMeTabAndAnActorsCardFollowed() throws Exception {
        AppTestSupport.logIn(account);
        Activity main = openMeTab();
        // The 我 tab's name row opens the user's own card. The intent is checked by class before it
        // is started.
        main.findViewById(R.id.name_tv).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NameUserCard.class.getName(), opened.getComponent().getClassName());

        Activity own = screens.start(opened);
        // The card loads from the server, so its name is polled for. Once the name shows, the
        // settings hold the user info the load brought.
        waitFor(() -> account.optString("nickname").equals(text(own, R.id.name)));
        assertNotNull(AppSettings.getInstance().getUserInfo());
        // This is the own fans count in the start data, the same two that
        // fansListReloadedWithoutRepeatsAfterAFollow waits for.
        assertEquals("2", text(own, R.id.fans_count));

        // the actor 20001's card: its name, and the follow button follows
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        // The button's text turns to the followed string only when the follow's answer arrives,
        // which is why the text is polled before the settings are asserted.
        actor.findViewById(R.id.attention).performClick();
        String followed = actor.getString(R.string.kk_has_attentioned);
        waitFor(() -> followed.equals(text(actor, R.id.attention)));
        assertTrue(AppSettings.getInstance().isFollowed(20001L));
    }

    @Test
    public void profileEditsAreKeptAndShown() throws Exception {
        AppTestSupport.logIn(account);
        Activity main = openMeTab();
        // the 我 tab loads the own card, which the edits go against: its load ended (the settings
        // may still hold an earlier test's card, and an answer on its way would put the old name back)
        waitFor(() -> AppSettings.getInstance().getUserInfo() != null);
        AppTestSupport.waitForRequests();
        // The 我 tab's edit button opens the edit screen, taken from the started-activity queue and
        // checked by its class.
        main.findViewById(R.id.edit).performClick();
        Activity edit = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MyNameCardEdit.class, edit.getClass());

        // the name: empty and too short are refused on the spot, a good one is sent and shown
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "昵称"));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.edt_input);
        // The empty name and the two-character name are each refused with a toast. The dialog
        // stays open and takes the next try.
        name.setText("");
        nameDialog.findViewById(R.id.positive_button).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("ab");
        nameDialog.findViewById(R.id.positive_button).performClick();
        assertEquals("昵称至少3个字", ShadowToast.getTextOfLatestToast());
        name.setText("夜航星");
        nameDialog.findViewById(R.id.positive_button).performClick();
        // The accepted name shows on the edit screen's nick_name once the server answers.
        waitFor(() -> "夜航星".equals(text(edit, R.id.nick_name)));

        // the gender, sent when the page is left
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "性别"));
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.woman_choice).performClick();
        sexDialog.findViewById(R.id.next_btn).performClick();
        // The gender shows on the page at once, before anything is sent, so no wait is needed.
        assertEquals("女", text(edit, R.id.sex_text));
        // The finishing check runs right after the click, with no wait, while the request it sends
        // may still be in flight.
        edit.findViewById(R.id.left_bt).performClick();
        assertTrue(edit.isFinishing());

        // the 我 tab and the own card now show the new name, and the gender it brings is the app's
        waitFor(() -> "夜航星".equals(text(main, R.id.name_tv)));
        main.findViewById(R.id.name_tv).performClick();
        Activity card = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> "夜航星".equals(text(card, R.id.name)));
        // The 女 picked above is kept by the app as gender 0, and the card's load brings that value
        // into the settings.
        waitFor(() -> AppSettings.getInstance().getGender() == 0);
        assertEquals("夜航星", AppSettings.getInstance().getNickname());
    }

    @Test
    public void genderPickedBeforeANameChangeIsKept() throws Exception {
        AppTestSupport.logIn(account);
        Activity card = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // the card's own load ended, as in profileEditsAreKeptAndShown
        waitFor(() -> AppSettings.getInstance().getUserInfo() != null);
        // This waits out the card's requests still in flight before the edit starts, for the same
        // reason as in profileEditsAreKeptAndShown.
        AppTestSupport.waitForRequests();
        card.findViewById(R.id.edit_tv).performClick();
        Activity edit = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "性别"));
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.woman_choice).performClick();
        sexDialog.findViewById(R.id.next_btn).performClick();

        // the name is sent at once; its answer leaves the gender picked to be sent as the page is left
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "昵称"));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_input)).setText("夜航星");
        nameDialog.findViewById(R.id.positive_button).performClick();
        waitFor(() -> "夜航星".equals(AppSettings.getInstance().getNickname()));
        // The gender picked before the name still shows after the name's answer, so that answer
        // left the pick in place.
        assertEquals("女", text(edit, R.id.sex_text));
        edit.findViewById(R.id.left_bt).performClick();
        // Requests sent on leaving the page are drained before the card is opened again, so the
        // card's load sees the saved gender.
        AppTestSupport.waitForRequests();
        // the own card brings the gender kept
        screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // The new card's load writes the kept gender to the settings, 0 for 女 as in
        // profileEditsAreKeptAndShown.
        waitFor(() -> AppSettings.getInstance().getGender() == 0);
    }

    @Test
    public void citiesPickedOnTheEditScreenShownOnTheCardAndTheUserPage() throws Exception {
        AppTestSupport.logIn(account);
        Activity card = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // The card first shows the data's account city, which confirms its load ended before the
        // edit.
        waitFor(() -> account.optString("city").equals(text(card, R.id.city)));

        // the card's 编辑: a city picked is sent as the page is left, and the card shows it
        card.findViewById(R.id.edit_tv).performClick();
        // The province and then the city are picked on the edit screen that the card's edit_tv
        // opened.
        pickCity(screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), "江苏", "苏州");
        waitFor(() -> "苏州".equals(text(card, R.id.city)));

        // the user page loads it as kept, and its own 编辑 changes it again
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userid", account.getLong("userId")));
        waitFor(() -> "苏州".equals(text(page, R.id.area)));
        page.findViewById(R.id.right_bt_text).performClick();
        // The own page's right_bt_text opens the edit screen, where the second city is picked.
        pickCity(screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), "浙江", "宁波");
        waitFor(() -> "宁波".equals(text(page, R.id.area)));
        // The card still open from before also ends up showing the second city.
        waitFor(() -> "宁波".equals(text(card, R.id.city)));
    }

    /** On the edit screen: 城市 opens the city list, the city is picked under its province, and the page is left. */
    void pickCity(Activity edit, String province, String city) throws Exception {
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "城市"));
        // The city list is started for a result. The request is kept so its answer can be handed
        // back to the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        Activity cities = screens.start(pick.intent);
        ExpandableListView list = cities.findViewById(android.R.id.list);
        // The province row expands its cities, then the city row is clicked. Each row is waited
        // for because the list fills asynchronously, and each is clicked at the position the list
        // gives for its view.
        for (String row : new String[] {province, city}) {
            View shown = waitFor(() -> AppTestSupport.findText(list, row));
            list.performItemClick(shown, list.getPositionForView(shown), 0);
        }
        // Picking the city finishes the list. Its result code and intent are passed back to the
        // edit screen by hand, since Robolectric does not deliver them on its own.
        assertTrue(cities.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Leaving the page is what sends the picked city.
        edit.findViewById(R.id.left_bt).performClick();
    }

    @Test
    public void followsAndFansListed() throws Exception {
        AppTestSupport.logIn(account);
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        // The room 20001 is followed first, so the own card's follows list has exactly one room to
        // show.
        actor.findViewById(R.id.attention).performClick();
        String followed = actor.getString(R.string.kk_has_attentioned);
        waitFor(() -> followed.equals(text(actor, R.id.attention)));

        // the own card's follows row lists the room followed
        Activity own = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // After the single follow above, the own card's follows count is 1.
        waitFor(() -> "1".equals(text(own, R.id.follows_count)));
        own.findViewById(R.id.follows_count).performClick();
        // The follows list is held as a controller so it can be paused and resumed around the
        // unfollow.
        ActivityController<? extends Activity> follows = screens.startController(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = follows.get().findViewById(android.R.id.list);
        waitFor(() -> AppTestSupport.findText(list, "星河夜话") != null);

        // unfollowed on the card, gone from the list once it shows again
        follows.pause();
        actor.findViewById(R.id.attention).performClick();
        String follow = actor.getString(R.string.kk_attention);
        waitFor(() -> follow.equals(text(actor, R.id.attention)));
        follows.resume();
        // A list that is no longer visible passes the wait, and so does one that no longer shows
        // the room.
        waitFor(() -> list.getVisibility() != View.VISIBLE || AppTestSupport.findText(list, "星河夜话") == null);

        // the fans row: the users who follow the signed-in user
        own.findViewById(R.id.fans_count).performClick();
        Activity fans = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(FansOrFollows.class, fans.getClass());
        // The fans are the two users that follow the account in the start data, waited for because
        // the list loads asynchronously.
        waitFor(() -> AppTestSupport.findText(fans.findViewById(android.R.id.list), "橘子汽水") != null);
        assertNotNull(AppTestSupport.findText(fans.findViewById(android.R.id.list), "清晨的歌"));
    }

    @Test
    public void fansListReloadedWithoutRepeatsAfterAFollow() throws Exception {
        AppTestSupport.logIn(account);
        Activity own = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // Waits for the card's fans count of 2 so the fans row opens on loaded data.
        waitFor(() -> "2".equals(text(own, R.id.fans_count)));
        own.findViewById(R.id.fans_count).performClick();
        ActivityController<? extends Activity> fans = screens.startController(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = fans.get().findViewById(android.R.id.list);
        waitFor(() -> AppTestSupport.findText(list, "橘子汽水") != null);
        // This is the row count before the follow. The reload after the resume must give the same
        // count, so its rows replaced the old ones instead of being added after them.
        int rows = list.getAdapter().getCount();

        // a follow made while the list is away reloads it as it shows again
        fans.pause();
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        actor.findViewById(R.id.attention).performClick();
        String followed = actor.getString(R.string.kk_has_attentioned);
        waitFor(() -> followed.equals(text(actor, R.id.attention)));
        fans.resume();
        // Runs the work the resume posted on the main looper before the wait polls the list.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getVisibility() == View.VISIBLE && AppTestSupport.findText(list, "橘子汽水") != null);
        // Equal counts show the reload added no repeats of the rows already listed.
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void propsOfTheCardsUser() throws Exception {
        AppTestSupport.logIn(account);
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        // the card counts the user's two cars and its medal, and its props row opens the list of them
        waitFor(() -> "(3)".equals(text(actor, R.id.prop_count)));
        // The props row opens PropsListActivity, checked by its class.
        actor.findViewById(R.id.prop_rl).performClick();
        Activity props = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PropsListActivity.class, props.getClass());
        // Both of the user's cars are listed, the first waited for and the second asserted once
        // the list is filled.
        waitFor(() -> AppTestSupport.findText(props.findViewById(R.id.props_list), "银河跑车") != null);
        assertNotNull(AppTestSupport.findText(props.findViewById(R.id.props_list), "流星摩托"));

        // the own props: a prop, a car and the lucky tickets
        Activity own = screens.start(new Intent(RuntimeEnvironment.getApplication(), PropsListActivity.class).putExtra("userid", account.getLong("userId")));
        // The own list is opened directly, with the lower-case userid extra.
        waitFor(() -> AppTestSupport.findText(own.findViewById(R.id.props_list), "星际飞船") != null);
    }

    @Test
    public void userInfoPagesShowTheProfileAndTitleMedals() throws Exception {
        AppTestSupport.logIn(account);
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        // On another user's card, right_bt opens UserInfoActivity.
        actor.findViewById(R.id.right_bt).performClick();
        Activity info = screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(UserInfoActivity.class, info.getClass());
        // The name and introduction are asserted with no wait, so they are on the screen as soon
        // as it starts.
        assertEquals("星河夜话", text(info, R.id.name));
        assertEquals("每晚十点，星河夜话", text(info, R.id.introduction));
        // the title medals load apart
        waitFor(() -> ((ViewGroup) info.findViewById(R.id.honor_ll)).getChildCount() == 1);
        assertTrue(info.findViewById(R.id.honor).isShown());

        // the own page, which offers the edit
        Activity own = screens.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userid", account.getLong("userId")));
        waitFor(() -> account.optString("nickname").equals(text(own, R.id.name)));
        // On the own page, right_bt_text starts the edit screen. It is checked from the started
        // intent without being started.
        own.findViewById(R.id.right_bt_text).performClick();
        assertEquals(MyNameCardEdit.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarUploadedAndShownOnTheCard() throws Exception {
        // a device with its storage mounted, where the picture is cropped to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.logIn(account);
        // The edit screen is started as a controller, and its activity is the one driven below.
        ActivityController<? extends Activity> editScreen = screens.startController(new Intent(RuntimeEnvironment.getApplication(), MyNameCardEdit.class));
        Activity edit = editScreen.get();
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "头像"));
        // 头像 opens a chooser dialog, and its group_photos entry starts the gallery pick for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.group_photos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery crops the picture into the file the screen named
        File picture = new File(AppEnvironment.avatarCacheDir + "tempAvatar.jpg");
        // mkdirs makes the cache folder, so the write does not fail when the folder is missing.
        picture.getParentFile().mkdirs();
        // Seven bytes are written, the length checked on the server's copy below.
        Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // The result carries no data, so the picture is the file written above at the name the
        // screen chose.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);

        // This is the prefix the server gives uploads: its address, then /uploads/, then the user
        // id and a slash.
        String uploaded = server.getAddress() + "/uploads/" + account.getLong("userId") + "/";
        // The settings' avatar URL changes only when the upload answer arrives, so it is polled
        // until it has the prefix.
        waitFor(() -> AppSettings.getInstance().getAvatarUrl() != null && AppSettings.getInstance().getAvatarUrl().startsWith(uploaded));
        // the file is on the server, and the own card brings it as the avatar
        try (InputStream in = new URL(AppSettings.getInstance().getAvatarUrl()).openStream()) {
            // The server's copy is read back through the URL and has the seven bytes written.
            assertEquals(7, in.readAllBytes().length);
        }
        String avatar = AppSettings.getInstance().getAvatarUrl();
        screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", account.getLong("userId")));
        // The own card's load must bring back the same URL in the user info, so the server kept it
        // as the avatar.
        waitFor(() -> AppSettings.getInstance().getUserInfo() != null && avatar.equals(AppSettings.getInstance().getUserInfo().getAvatarUrl()));
    }

    /** A token for a cloud the app has no uploader for: the upload ends, and says it failed. */
    @Test
    public void avatarUploadToAnUnknownCloudFails() throws Exception {
        // A second server starts from data with uploadCloudType 2. The finally block puts
        // server.address back to the test's own server.
        StandInServer otherCloud = AppTestSupport.startServer(AppTestSupport.startData().put("uploadCloudType", 2));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppTestSupport.logIn(account);
            Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyNameCardEdit.class));
            AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "头像"));
            ShadowDialog.getLatestDialog().findViewById(R.id.group_photos).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            File picture = new File(AppEnvironment.avatarCacheDir + "tempAvatar.jpg");
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
            // The latest dialog after the result is the upload's dialog, and its closing marks the
            // end of the upload.
            Dialog upload = ShadowDialog.getLatestDialog();
            waitFor(() -> !upload.isShowing());
            // The failure is reported as the kk_upload_failed toast.
            assertEquals(edit.getString(R.string.kk_upload_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // The second server is stopped and the property restored even when an assertion fails,
            // so the rule chain's after() and the next tests meet the test's own server.
            AppTestSupport.stopServer(otherCloud);
            System.setProperty("server.address", server.getAddress());
        }
    }

    /** A token for the local upload (eCloudType 1): the upload ends, and the avatar is the uploaded file. */
    @Test
    public void avatarUploadToTheLocalCloudIsShown() throws Exception {
        // Here the start data sets uploadCloudType 1, with the same restore in finally as the
        // unknown-cloud test.
        StandInServer localCloud = AppTestSupport.startServer(AppTestSupport.startData().put("uploadCloudType", 1));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppTestSupport.logIn(account);
            Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyNameCardEdit.class));
            AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "头像"));
            ShadowDialog.getLatestDialog().findViewById(R.id.group_photos).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            File picture = new File(AppEnvironment.avatarCacheDir + "tempAvatar.jpg");
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
            // The expected prefix uses the second server's address, since the upload went there.
            String uploaded = localCloud.getAddress() + "/uploads/" + account.getLong("userId") + "/";
            waitFor(() -> AppSettings.getInstance().getAvatarUrl() != null && AppSettings.getInstance().getAvatarUrl().startsWith(uploaded));
        } finally {
            AppTestSupport.stopServer(localCloud);
            System.setProperty("server.address", server.getAddress());
        }
    }

    @Test
    public void avatarCroppedInAnotherAppsFolderKeepsItsType() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.logIn(account);
        Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyNameCardEdit.class));
        AppTestSupport.clickItem(AppTestSupport.findText(edit.getWindow().getDecorView(), "头像"));
        ShadowDialog.getLatestDialog().findViewById(R.id.group_photos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // the gallery's cropper hands back the picture it wrote in its own folder
        File picture = new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.gallery3d/cache/crop.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // This time the result carries the cropped file's URI, a path outside the app's cache
        // folder.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // stored as a .jpg of its own name, not under the folders of the cropper's path
        String uploaded = server.getAddress() + "/uploads/" + account.getLong("userId") + "/";
        waitFor(() -> AppSettings.getInstance().getAvatarUrl() != null && AppSettings.getInstance().getAvatarUrl().startsWith(uploaded));
        // The part after the prefix must be digits followed by .jpg, and the URL is the failure
        // message. For example, a tail 12345.jpg passes, while
        // Android/data/com.android.gallery3d/cache/crop.jpg fails on its slashes and letters.
        assertTrue(AppSettings.getInstance().getAvatarUrl(), AppSettings.getInstance().getAvatarUrl().substring(uploaded.length()).matches("\\d+\\.jpg"));
    }

    @Test
    public void myLoveListsTheRoomsFollowedAndGuarded() throws Exception {
        AppTestSupport.logIn(account);
        Activity actor = screens.start(new Intent(RuntimeEnvironment.getApplication(), NameUserCard.class).putExtra("userId", 20001L));
        waitFor(() -> "星河夜话".equals(text(actor, R.id.name)));
        // Following 20001 here puts 星河夜话 among the rooms the my-love pages must list.
        actor.findViewById(R.id.attention).performClick();
        String followed = actor.getString(R.string.kk_has_attentioned);
        waitFor(() -> followed.equals(text(actor, R.id.attention)));

        Activity love = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyLoveActivity.class));
        View pages = love.findViewById(R.id.viewPager);
        // Both room names are polled across the whole pager, since its pages load asynchronously.
        waitFor(() -> AppTestSupport.findText(pages, "星河夜话") != null);
        waitFor(() -> AppTestSupport.findText(pages, "橘子汽水") != null);
        // No login prompt appears in the pages, because the user is logged in.
        assertNull(AppTestSupport.findText(pages, "登录/注册"));
    }

    @Test
    public void myLoveOpensOnTheTabAskedFor() throws Exception {
        AppTestSupport.logIn(account);
        Activity love = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyLoveActivity.class).putExtra("goTab", 2));
        // goTab 2 selects the pager's third page at once, read with no wait.
        assertEquals(2, ((ViewPager) love.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void myLoveHistoryListsTheRoomsVisited() throws Exception {
        AppTestSupport.logIn(account);
        // two rooms the user neither follows nor guards, 舞步小站 visited last
        visit(20003L, "清晨的歌");
        visit(20004L, "舞步小站");

        // goTab 2 opens the history page, where both visited rooms must appear.
        Activity love = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyLoveActivity.class).putExtra("goTab", 2));
        View pages = love.findViewById(R.id.viewPager);
        waitFor(() -> AppTestSupport.findText(pages, "清晨的歌") != null);
        waitFor(() -> AppTestSupport.findText(pages, "舞步小站") != null);

        // the rooms that a room opened from a history row (enterFrom My.History) goes on to, the last visited first
        AtomicReference<ArrayList<RoomNode>> rooms = new AtomicReference<>();
        // The room-list source is built from the channel URL of My.History and loaded directly,
        // with no room screen in between.
        RoomListType.fromSource(CommonUtil.buildChannelUrl(null, "My.History")).loadRooms(new RoomListType.RoomListCallback() {
            @Override
            public void onGotListFirst(ArrayList<RoomNode> nodes) {
                // compareAndSet keeps only the first list delivered, as a copy, so a later call
                // cannot change what is asserted.
                rooms.compareAndSet(null, new ArrayList<>(nodes));
            }

            @Override
            public void onGotListSecond(ArrayList<RoomNode> nodes) {
            }
        });
        waitFor(() -> rooms.get() != null);
        // At least two rooms must be present, with the list printed on failure. The last visit,
        // 20004, comes first, then 20003.
        assertTrue(rooms.get().toString(), rooms.get().size() >= 2);
        assertEquals(20004L, rooms.get().get(0).roomId);
        assertEquals(20003L, rooms.get().get(1).roomId);
    }

    /** The user enters the program room and leaves it once it shows its owner's name. */
    static void visit(long roomId, String nickname) throws Exception {
        // The owner's userId is given the same value as the room id, and roomSource is 8.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class)
                .putExtra("roomId", roomId).putExtra("userId", roomId).putExtra("roomSource", 8);
        // The room is built and set up with Robolectric directly, not through the rule, so
        // leaveRoom can close it in the finally block.
        ActivityController<KKRoomActivity> controller = Robolectric.buildActivity(KKRoomActivity.class, intent).setup();
        try {
            waitFor(() -> {
                // The program fragment may not be attached yet, so it and its name view are
                // checked for null before the text is compared.
                MeshowVertProgramFragment fragment = AppTestSupport.roomFragment(controller.get(), MeshowVertProgramFragment.class);
                TextView name = fragment == null ? null : fragment.getView().findViewById(com.galmeto.meshow.room.R.id.name);
                return name != null && nickname.contentEquals(name.getText());
            });
        } finally {
            // The room is left even when the wait fails, so a failed visit does not keep the room
            // open.
            AppTestSupport.leaveRoom(controller);
        }
    }

    /** The main screen with the 我 tab open. */
    Activity openMeTab() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The me tab of the NavigationTabBar is tapped with touch events through tap, because the
        // bar takes touches.
        tap(((NavigationTabBar) main.findViewById(R.id.tablayout)).getTab("me"));
        // The tab is open once its name row exists and is shown.
        waitFor(() -> main.findViewById(R.id.name_tv) != null && main.findViewById(R.id.name_tv).isShown());
        return main;
    }

    /** A finger's tap on the view (the tab bar takes touches, not clicks). */
    static void tap(View view) {
        // Both events share the same down time, and the up comes 50 ms after the down, at point
        // (1, 1) of the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles the main looper past the double-tap timeout plus 100 ms, for example 300 + 100 =
        // 400 ms with the default timeout. Anything waiting out a possible second tap has then run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Returns the view's text, or null when the activity has no view with that id, so waitFor
     * conditions can compare it with equals.
     */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
