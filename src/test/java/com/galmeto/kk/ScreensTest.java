package com.galmeto.kk;

import static com.galmeto.kk.AppTestSupport.STEP;
import static com.galmeto.kk.AppTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.bangim.app.common.view.BaseIMImagePreviewActivity;
import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.fillmoney.ChargePackageGiftActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.kk.account.ChangeAccountActivity;
import com.galmeto.kk.account.RegisterSuccess;
import com.galmeto.kk.account.ServiceAgreementActivity;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.StartPhoneLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.account.appeal.AppealChargeHistoryActivity;
import com.galmeto.kk.account.appeal.AppealCompleteActivity;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.account.appeal.AppealPhoneActivity;
import com.galmeto.kk.account.appeal.AppealProcessActivity;
import com.galmeto.kk.account.appeal.AppealResultActivity;
import com.galmeto.kk.account.appeal.AppealResultQueryActivity;
import com.galmeto.kk.account.findpwd.FindPwdAccountListActivity;
import com.galmeto.kk.account.findpwd.FindPwdFailedActivity;
import com.galmeto.kk.account.findpwd.FindPwdIdActivity;
import com.galmeto.kk.account.findpwd.FindPwdPhoneOrIdActivity;
import com.galmeto.kk.account.findpwd.FindPwdReSetPwdActivity;
import com.galmeto.kk.account.findpwd.FindPwdVerfiyPhoneActivity;
import com.galmeto.kk.account.openplatform.OpenPlatformRegiste;
import com.galmeto.kk.imageviewer.NewPhotoViewer;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.NameUserCard;
import com.galmeto.kk.main.PropsListActivity;
import com.galmeto.kk.main.UserInfoActivity;
import com.galmeto.kk.main.more.About;
import com.galmeto.kk.main.more.AreaSettingActivity;
import com.galmeto.kk.main.more.BindActivity;
import com.galmeto.kk.main.more.BindGuardActivity;
import com.galmeto.kk.main.more.NotifySettingActivity;
import com.galmeto.kk.main.more.PhoneNumActivity;
import com.galmeto.kk.main.more.ResetPassword;
import com.galmeto.kk.main.more.RoomAnimationSet;
import com.galmeto.kk.main.more.SafeLoginActivity;
import com.galmeto.kk.main.more.SetPassword;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.main.more.SignActivity;
import com.galmeto.kk.main.myfollow.FansOrFollows;
import com.galmeto.kk.main.myfollow.MyLoveActivity;
import com.galmeto.kk.main.mynamecard.MyNameCardEdit;
import com.galmeto.kk.main.mynamecard.PlayBackActivity;
import com.galmeto.kk.main.rank.PreRankActivity;
import com.galmeto.kk.main.rank.RankActivity;
import com.galmeto.kk.main.rank.RankGiftDetailActivity;
import com.galmeto.kk.main.search.CustomerServceSearchActivity;
import com.galmeto.kk.main.search.SearchActivity;
import com.galmeto.kk.main.search.SearchDetailActivity;
import com.galmeto.kk.news.DetailImageShow;
import com.galmeto.kk.news.MessageNotification;
import com.galmeto.kk.news.NewsFragment;
import com.galmeto.kk.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.kk.payee.cash.OrderWithdrawCashActivity;
import com.galmeto.kk.payee.cash.WithdrawCashResultActivity;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kk.payee.iamactor.ServiceAgreementWebView;
import com.galmeto.kk.payee.payee.PayeeActivity;
import com.galmeto.kk.payee.payeeRecord.PayeeRecordActivity;
import com.galmeto.kk.payee.payeeRecord.PayeeRecordDetailsActivity;
import com.galmeto.kk.payee.verifyIdCard.VerifyIdCardActivity;
import com.galmeto.kk.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.kk.retrievepw.ChangePhoneTypeActivity;
import com.galmeto.kk.retrievepw.ForgotPassWordActivity;
import com.galmeto.kk.retrievepw.VerifyCodeActivity;
import com.galmeto.kk.retrievepw.VerifyPhoneActivity;
import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kk.tab.NavigationTabBar;
import com.galmeto.kk.zmcert.DisplayPersonalActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.meshow.goldtask.GoldTaskActivity;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.login.QqLoginHandler;
import com.galmeto.meshow.struct.RoomDetailBean;
import com.galmeto.stubserver.StandInServer;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's screens start under Robolectric against the stand-in server, each with the extras its
 * onCreate reads, and show a view that their code looks up. Loading is started by StartTest.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Shared by every test of the class: created once in startServer and shut down once in
     * stopServer, so all screens of all tests talk to the same instance and its data.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Unlike LayoutsTest's empty JSON object, the server here answers with the full start
        // data, since these screens send real requests while they open.
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        // Only the server is stopped here; the screens each test opened are closed by the rule
        // after that test.
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close as the system would close them (a main screen left open would keep a later start at Loading). */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    /**
     * After the two taps the main screen stays open, and the rule closes it at the end of the
     * test.
     */
    @Test
    public void mainScreenShowsItsTabs() throws Exception {
        // The search box is the view checked here; the tab bar is looked up only once this check
        // has passed.
        Activity main = start(MainActivity.class, R.id.home_search);
        // The generic findViewById casts to NavigationTabBar, so a different view under this id
        // would throw ClassCastException here and not fail an assertion.
        NavigationTabBar tabs = main.findViewById(R.id.tablayout);
        // tap idles the main looper past the double-tap timeout, so the tab's click has run before
        // assertShown starts polling.
        tap(tabs.getTab("me"));
        assertShown(main, R.id.me_topinfo_group);
        // the messages tab sends a guest to the login screen
        tap(tabs.getTab("news"));
        // getNextStartedActivity removes and returns the oldest start intent the application has
        // recorded. The check therefore also needs no earlier, unread start to be queued ahead of
        // the one the news tap made.
        assertEquals(UserLogin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each line opens one more screen, and the earlier ones stay open until the rule closes them
     * after the test.
     */
    @Test
    public void loginAndAccountScreens() throws Exception {
        start(UserLogin.class, R.id.kk_user_login_phone);
        start(screen(StartPhoneLogin.class).putExtra("phoneNum", "13800000000"), R.id.get_verify_code);
        start(StartKKLogin.class, R.id.login_btn);
        start(screen(RegisterSuccess.class).putExtra("phoneNum", "13800000000"), R.id.username_edit);
        // The object overload of putExtra only accepts Serializable or Parcelable values, so
        // QqLoginHandler is one of these, as are the param, bean and verify-info objects passed in
        // later tests.
        start(screen(OpenPlatformRegiste.class).putExtra("loginer", new QqLoginHandler()), R.id.loading_logo);
        start(ChangeAccountActivity.class, R.id.recycler_view);
        start(ServiceAgreementActivity.class, R.id.textView);
        // An int extra, read by the screen with a matching int getter.
        start(screen(ForgotPassWordActivity.class).putExtra("phoneSmsType", 1), R.id.nextButton);
        start(screen(VerifyCodeActivity.class).putExtra("phoneNum", "13800000000"), R.id.get_code_button);
        start(screen(VerifyPhoneActivity.class).putExtra("phoneNum", "13800000000"), R.id.kk_verify_phone_code_button);
        start(ChangePhoneTypeActivity.class, R.id.kk_change_phone_apply);
        start(FindPwdPhoneOrIdActivity.class, R.id.kk_findpwd_phone_btn);
        // The L suffix sets the extra's type: a long stored as an int would give getLongExtra its
        // default value, not 900001.
        start(screen(FindPwdVerfiyPhoneActivity.class).putExtra("phoneNum", "13800000000").putExtra("userId", 900001L), R.id.kk_verify_phone_nextButton);
        start(screen(FindPwdAccountListActivity.class).putExtra("phoneNum", "13800000000").putExtra("verifyCode", "123456"), R.id.kk_item_find_pwd_account_listview);
        start(FindPwdIdActivity.class, R.id.kk_findpwd_id_more_btn);
        start(FindPwdReSetPwdActivity.class, R.id.kk_set_pwd_new_et);
        start(FindPwdFailedActivity.class, R.id.kk_findpwd_failed_btn);
        start(AppealIdActivity.class, R.id.kk_code_iamge);
        start(screen(AppealPhoneActivity.class).putExtra("appeal_userid", 900001L), R.id.get_verify_code);
        start(screen(AppealProcessActivity.class).putExtra("appeal_userid", 900001L).putExtra("appeal_phone", "13800000000"), R.id.kk_next_btn);
        // charge_amount is passed as a long for the same reason, and charge_time is a string.
        start(screen(AppealChargeHistoryActivity.class).putExtra("charge_amount", 100L).putExtra("charge_time", "2020/01/01"), R.id.money_edit);
        start(screen(AppealCompleteActivity.class).putExtra("appeal_code", "A1"), R.id.appeal_code);
        start(screen(AppealResultActivity.class).putExtra("appeal_state", 1).putExtra("appeal_desc", "-"), R.id.result_state);
        start(AppealResultQueryActivity.class, R.id.kk_code_edit);
    }

    /**
     * None of these screens takes extras except SafeLoginActivity at the end.
     */
    @Test
    public void settingsScreens() throws Exception {
        start(SettingActivity.class, R.id.about_view);
        start(About.class, R.id.version_txt);
        start(NotifySettingActivity.class, R.id.kk_title_text);
        start(RoomAnimationSet.class, R.id.gift_set);
        start(AreaSettingActivity.class, R.id.area_choice);
        start(BindActivity.class, R.id.kk_count_bind_phone_ll);
        start(BindGuardActivity.class, R.id.kk_bind_guard_switchbtn);
        start(PhoneNumActivity.class, R.id.kk_phone_num_tv);
        start(ResetPassword.class, R.id.kk_reset_pwd_old_et);
        start(SetPassword.class, R.id.kk_set_pwd_new_et);
        start(SignActivity.class, R.id.loading_progress);
        start(GoldTaskActivity.class, R.id.body);
        // Only phoneNum is set; every other field of the param keeps its default value.
        AbnormalLoginParam param = new AbnormalLoginParam();
        param.phoneNum = "13800000000";
        start(screen(SafeLoginActivity.class).putExtra("param", param), R.id.btn_cancel);
    }

    /**
     * Each screen gets the same user id 20001, but under its own extra key (userid, userId,
     * key_userId), matching what that screen reads.
     */
    @Test
    public void profileScreens() throws Exception {
        start(screen(UserInfoActivity.class).putExtra("userid", 20001L), R.id.name);
        start(screen(NameUserCard.class).putExtra("userId", 20001L), R.id.body_list);
        start(MyNameCardEdit.class, R.id.nick_name);
        start(screen(PlayBackActivity.class).putExtra("key_userId", 20001L), R.id.recycler_view);
        start(screen(FansOrFollows.class).putExtra("userid", 20001L), android.R.id.list);
        start(MyLoveActivity.class, R.id.viewPager);
        start(screen(PropsListActivity.class).putExtra("userid", 20001L), R.id.props_list);
        // The photo URL is a path with no host; the viewer is checked only for its scroll view,
        // not for a loaded image.
        PhotoInfo photo = new PhotoInfo();
        photo.photoUrl = "/20001.jpg";
        // An ArrayList, which is Serializable, so putExtra takes it through its Serializable
        // overload.
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        start(screen(NewPhotoViewer.class).putExtra("photos", photos), R.id.photoview_scroll);
    }

    @Test
    public void searchAndRankScreens() throws Exception {
        start(SearchActivity.class, R.id.search_edit);
        start(CustomerServceSearchActivity.class, R.id.search_edit);
        // The search text comes in as a string extra; the check is only that the back button
        // shows.
        start(screen(SearchDetailActivity.class).putExtra("key", "星河"), R.id.search_back);
        start(RankActivity.class, R.id.viewpage_list);
        // rank_type goes in as an int, 12, and the same viewpage_list check as RankActivity
        // applies.
        start(screen(PreRankActivity.class).putExtra("rank_type", 12), R.id.viewpage_list);
        // A RoomDetailBean with its default fields stands for the gift rank entry.
        start(screen(RankGiftDetailActivity.class).putExtra("GiftRankInfo", new RoomDetailBean()), R.id.kk_title_text);
    }

    @Test
    public void topUpAndPayoutScreens() throws Exception {
        // The amount extra is an int, 10; the view checked is money_10.
        start(screen(PaymentMethods.class).putExtra("money", 10), R.id.money_10);
        // the user's packages, which the main screen fetches at start for a signed-in user
        CommonSetting.getInstance().setUserPackages(new ArrayList<>());
        // Opens on the empty package list set just above; its packageList view must still be
        // shown.
        start(ChargePackageGiftActivity.class, R.id.packageList);
        // the noble list comes from the pay config that the top-up screens load before they open it
        ConfigManager.getInstance().getAppConfig().update(new Gson().fromJson("{\"nobleList\":[]}", ConfigListener.class));
        // Gson builds a ConfigListener whose nobleList is an empty array, and update writes it
        // into the shared app config that this screen then reads.
        start(ChargeNobleActivity.class, R.id.nobleList);
        start(PaySuccessActivity.class, R.id.kk_pay_success_money_num);
        start(IamActorActivity.class, R.id.kk_imactor_take_money_btn);
        // the payee screen stays hidden behind its loading dialog until the server answers
        Activity payee = screens.closeAfterTest(Robolectric.buildActivity(PayeeActivity.class).setup()).get();
        // getLatestDialog returns the most recently created dialog, so this check must come before
        // any later screen of this test creates a dialog of its own.
        assertTrue(payee.findViewById(R.id.kk_payee_root) != null && ShadowDialog.getLatestDialog().isShowing());
        start(PayeeRecordActivity.class, R.id.kk_payee_record_recycler_view);
        // The extra key is the class's simple name, and the bean keeps its default fields.
        start(screen(PayeeRecordDetailsActivity.class).putExtra(GetWithdrawList.class.getSimpleName(), new GetWithdrawList.WithdrawListBean()),
                R.id.kk_payee_record_details_values);
        // totalcash is a long, while amount in the next line is an int; each matches what its
        // screen reads.
        start(screen(OrderWithdrawCashActivity.class).putExtra("totalcash", 10000L), R.id.edit_withdraw_amount);
        start(screen(WithdrawCashResultActivity.class).putExtra("amount", 100).putExtra("cardnum", "6222000011112222"), R.id.amount);
        start(BindBankCardActivity.class, R.id.bind_card_btn);
        start(VerifyIdCardActivity.class, R.id.btn_apply);
        start(screen(VerifyIdCardResultActivity.class).putExtra("status", 1), R.id.txt_info);
        UserVerifyInfo verifyInfo = new UserVerifyInfo();
        verifyInfo.certName = "张三";
        verifyInfo.certNo = "110101199001011234";
        // As with the withdraw bean, the key is the simple name of the passed class.
        start(screen(DisplayPersonalActivity.class).putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo), R.id.card_id_content);
        start(ServiceAgreementWebView.class, R.id.kk_sg_webview);
    }

    @Test
    public void messageScreens() throws Exception {
        start(NewsFragment.class, R.id.pullToRefresh);
        start(screen(MessageNotification.class).putExtra("msgType", 1), R.id.pullToRefresh);
        start(screen(MeshowIMDetailActivity.class).putExtra("identify", "20001"), R.id.edt_input);
        start(screen(DetailImageShow.class).putExtra("url", "/20001.jpg"), R.id.news_image);
        // android.R.id.content is the window's own content frame, which every activity has.
        Activity preview = start(screen(BaseIMImagePreviewActivity.class).putExtra("imageUrl", "/20001.jpg"), android.R.id.content);
        // The first child of the content frame is the view the screen set as its content, so this
        // checks that the screen builds its view in code around an ImageView.
        assertTrue(((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }

    /**
     * An explicit intent for the application context; putExtra returns the same intent, which lets
     * callers chain extras onto it.
     */
    static Intent screen(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * For screens whose onCreate reads no extras.
     */
    Activity start(Class<? extends Activity> screen, int viewId) throws Exception {
        return start(screen(screen), viewId);
    }

    /** Starts the screen the intent names (create, start, resume, visible) and checks that the view is shown. */
    Activity start(Intent intent, int viewId) throws Exception {
        // The rule drives the screen through create, start, resume and visible, and keeps it so
        // that it can close it after the test.
        Activity activity = screens.start(intent);
        // Done after the lifecycle calls, since the view may only appear once data has arrived.
        assertShown(activity, viewId);
        return activity;
    }

    /** The view is shown, waiting up to a few seconds for a screen that shows it once the server has answered. */
    static void assertShown(Activity activity, int viewId) throws InterruptedException {
        // When the view is null the loop does not run, so a missing view fails at once, with no
        // five-second wait.
        View view = activity.findViewById(viewId);
        // The deadline uses wall-clock time, while runFor advances the app by one STEP per turn. A
        // view that is still hidden after five real seconds falls through to the assertions below.
        for (long end = System.currentTimeMillis() + 5_000; view != null && !view.isShown() && System.currentTimeMillis() < end; ) {
            runFor(STEP.toMillis());
        }
        // The messages name the screen and the id's resource entry name, for example "About
        // version_txt not shown".
        String name = activity.getClass().getSimpleName() + " " + activity.getResources().getResourceEntryName(viewId);
        // When the view is null this assertion fails first, so the isShown call below is never
        // made on null.
        assertTrue(name + " missing", view != null);
        assertTrue(name + " not shown", view.isShown());
        // A screen that finishes itself while opening fails here, even if its view was shown.
        assertFalse(activity.getClass().getSimpleName() + " finished", activity.isFinishing());
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    static void tap(View view) {
        // Both events use the same down time; the up event is 50 ms later, a short press and not a
        // long one.
        long now = SystemClock.uptimeMillis();
        // The events go straight to the view at point (1,1), in the view's own coordinates, with
        // no hit testing through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling for the double-tap timeout plus 100 ms lets a delayed single-tap confirmation run
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
