package com.galmeto.meshow.fillmoney;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.fillmoney.ChargePackageGiftActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.wxapi.WXPayEntryActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetReceivePackagesReq;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.stubserver.StandInServer;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Top-up: a logged-in user picks an amount and Alipay on the pay screen, the app gets an order
 * from the server and hands it to Alipay, which (a stand-in for billing) answers unpaid; the app
 * shows the failure and credits nothing.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUpTest {
    static StandInServer server;
    /** The data file's account. */
    static JSONObject account;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close, and the user logs out, so the next tests of this sandbox start with a guest. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    /** The data's account logged in, as the account login screen (StartKKLogin, login type -2) does it. */
    @Before
    public void logIn() throws Exception {
        AppTestSupport.logIn(account);
    }

    @Test
    public void unpaidAlipayOrderShowsTheFailureAndCreditsNothing() throws Exception {
        long balance = CommonSetting.getInstance().getActorStartTime();
        Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
        // the pay methods come from the server's pay config
        String alipayName = payScreen.getString(R.string.fill_money_alipay);
        waitFor(() -> payMethod(payScreen, alipayName) != null);
        String shownBalance = ((TextView) payScreen.findViewById(R.id.left_money)).getText().toString();
        // the amount and the recharge button the user taps are on the screen
        waitFor(() -> payScreen.findViewById(R.id.money_50_view).getGlobalVisibleRect(new Rect()) && payScreen.findViewById(R.id.charge_btn).getGlobalVisibleRect(new Rect()));

        payScreen.findViewById(R.id.money_50_view).performClick();
        payMethod(payScreen, alipayName).performClick();
        payScreen.findViewById(R.id.charge_btn).performClick();

        // the Alipay screen asks the server for the order of 50 yuan (in fen) and hands it to Alipay
        ShadowActivity.IntentForResult order = shadowOf(payScreen).getNextStartedActivityForResult();
        assertEquals(AlipayActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(5000L, order.intent.getLongExtra("money", 0));
        Activity alipayScreen = screens.start(order.intent);
        waitFor(alipayScreen::isFinishing);
        assertEquals(alipayScreen.getString(R.string.payment_unknown_error), ShadowToast.getTextOfLatestToast());

        // its result goes back to the pay screen, which opens the failure screen
        ShadowActivity alipayShadow = shadowOf(alipayScreen);
        shadowOf(payScreen).receiveResult(order.intent, alipayShadow.getResultCode(), alipayShadow.getResultIntent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), next.getComponent().getClassName());
        TextView failure = (TextView) ((ViewGroup) screens.start(next).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(alipayScreen.getString(R.string.payment_unknown_error), failure.getText().toString());

        assertEquals(balance, CommonSetting.getInstance().getActorStartTime());
        assertEquals(shownBalance, ((TextView) payScreen.findViewById(R.id.left_money)).getText().toString());
        assertFalse(payScreen.isFinishing());
    }

    /**
     * The recharge button of a room's gift panel opens the pay screen with the room, and the order
     * the user then makes carries it to the server (referrerId): the rooms 20001 and 20002 of the data.
     */
    @Test
    public void rechargeFromARoomCarriesTheRoomToTheOrder() throws Exception {
        JSONArray rooms = AppTestSupport.startData().getJSONArray("rooms");
        for (int i = 0; i < 2; i++) {
            JSONObject room = rooms.getJSONObject(i);
            Intent enter = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class);
            enter.putExtra("roomId", room.getLong("roomId"));
            enter.putExtra("userId", room.getLong("userId"));
            enter.putExtra("roomSource", room.getInt("roomSource"));
            // the user leaves each room before entering the next
            ActivityController<KKRoomActivity> roomController = Robolectric.buildActivity(KKRoomActivity.class, enter).setup();
            KKRoomActivity roomScreen = roomController.get();
            MeshowRoomFragment fragment = waitFor(() -> roomScreen.getRoomInfo() != null
                    && room.optString("nickname").equals(roomScreen.getRoomInfo().getNickname())
                    ? AppTestSupport.roomFragment(roomScreen, MeshowRoomFragment.class) : null);
            // the gift panel shows what the room had when it opened (the gifts come over the room's
            // socket): until its recharge button is set for them the user closes it and opens it again
            View recharge = null;
            for (long end = System.currentTimeMillis() + AppTestSupport.WAIT_MS; recharge == null && System.currentTimeMillis() < end; ) {
                ((MeshowRoomAction) fragment.getRoom()).openPanel(0, "");
                PopupWindow panel = AppTestSupport.waitUpTo(1000, () -> {
                    PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    View button = shown == null || !shown.isShowing() ? null : shown.getContentView().findViewById(com.galmeto.meshow.room.R.id.go_fill_mon);
                    return button != null && Boolean.TRUE.equals(button.getTag()) ? shown : null;
                });
                if (panel != null) {
                    recharge = panel.getContentView().findViewById(com.galmeto.meshow.room.R.id.go_fill_mon);
                } else if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                }
            }
            assertNotNull("no recharge button in the gift panel", recharge);
            recharge.performClick();

            Intent payIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PaymentMethods.class.getName(), payIntent.getComponent().getClassName());
            Activity payScreen = screens.start(payIntent);
            String alipayName = payScreen.getString(R.string.fill_money_alipay);
            waitFor(() -> payMethod(payScreen, alipayName) != null);
            payScreen.findViewById(R.id.money_50_view).performClick();
            payMethod(payScreen, alipayName).performClick();
            payScreen.findViewById(R.id.charge_btn).performClick();
            Intent order = shadowOf(payScreen).getNextStartedActivityForResult().intent;
            int ordersBefore = server.keptChargeOrders().size();
            screens.start(order);

            List<JsonObject> orders = waitFor(() -> server.keptChargeOrders().size() > ordersBefore ? server.keptChargeOrders() : null);
            assertEquals(room.getLong("roomId"), orders.get(orders.size() - 1).get("referrerId").getAsLong());
            assertEquals(5000L, orders.get(orders.size() - 1).get("payMoney").getAsLong());
            roomController.pause().stop().destroy();
        }
    }

    /**
     * Alipay on a Unicom network, where the Alipay plugin is not installed: the screen's plugin
     * checks tell that the check failed, and their threads end when the user leaves the screen.
     */
    @Test
    public void pluginCheckThreadsEndWithTheAlipayScreen() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("46001");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlipayActivity.class);
            intent.putExtra("money", 5000L);
            ActivityController<AlipayActivity> alipay = Robolectric.buildActivity(AlipayActivity.class, intent).setup();
            String checkFailed = alipay.get().getString(R.string.alipay_plugin_check_failed);
            waitFor(() -> checkFailed.equals(ShadowToast.getTextOfLatestToast()) && pluginCheckThreads() == 2);

            alipay.pause().stop().destroy();
            waitFor(() -> pluginCheckThreads() == 0);
        } finally {
            shadowOf(telephony).setNetworkOperator("");
        }
    }

    /** The threads alive that run AlipayActivity's plugin check. */
    static long pluginCheckThreads() {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().isAlive()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(AlipayActivity.class.getName() + "$")
                && frame.getMethodName().equals("run"))).count();
    }

    /**
     * WeChat pay: WeChat's app is not here, so the pay screen offers to get it; the WeChat screen
     * (as the pay screen starts it for 50 yuan) gets an unpaid order from the server and hands it
     * to WeChat's SDK, and WeChat's answer, not paid, ends in the failure screen with nothing credited.
     */
    @Test
    public void wechatOrderIsKeptUnpaidAndWechatsAnswerEndsInTheFailure() throws Exception {
        long balance = CommonSetting.getInstance().getActorStartTime();
        Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
        String wechatName = payScreen.getString(R.string.fill_money_wechat);
        waitFor(() -> payMethod(payScreen, wechatName) != null);
        payScreen.findViewById(R.id.money_50_view).performClick();
        payMethod(payScreen, wechatName).performClick();
        payScreen.findViewById(R.id.charge_btn).performClick();
        String notInstalled = payScreen.getString(R.string.wechat_not_install);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notInstalled) != null);

        // the WeChat screen, with the extras PaymentMethods.startWechatPay gives it
        Intent wechat = new Intent(payScreen, WXPayEntryActivity.class);
        wechat.putExtra("PaymentMethods.roomid", 0L);
        wechat.putExtra("money", 50 * 100L);
        payScreen.startActivityForResult(wechat, 12);
        wechat = shadowOf(payScreen).getNextStartedActivityForResult().intent;
        int ordersBefore = server.keptChargeOrders().size();
        WXPayEntryActivity wechatScreen = (WXPayEntryActivity) screens.start(wechat);
        JsonObject order = waitFor(() -> server.keptChargeOrders().size() > ordersBefore
                ? server.keptChargeOrders().get(ordersBefore) : null);
        assertEquals(22, order.get("paymentMode").getAsInt());
        assertEquals(5000L, order.get("payMoney").getAsLong());
        assertFalse(order.get("paid").getAsBoolean());
        AppTestSupport.runFor(200);
        assertFalse("the screen waits for WeChat's answer", wechatScreen.isFinishing());

        PayResp notPaid = new PayResp();
        notPaid.errCode = BaseResp.ErrCode.ERR_COMM;
        wechatScreen.onResp(notPaid);
        assertTrue(wechatScreen.isFinishing());
        assertEquals(payScreen.getString(R.string.payment_unknown_error), ShadowToast.getTextOfLatestToast());
        shadowOf(payScreen).receiveResult(wechat, shadowOf(wechatScreen).getResultCode(), shadowOf(wechatScreen).getResultIntent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(balance, CommonSetting.getInstance().getActorStartTime());
    }

    /**
     * Nobility: the pay screen's noble tip opens the noble list of the pay config; the noble the
     * user picks there sets the amount on the pay screen, which the order then takes.
     */
    @Test
    public void noblePickedSetsTheAmountToPay() throws Exception {
        Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
        String alipayName = payScreen.getString(R.string.fill_money_alipay);
        waitFor(() -> payMethod(payScreen, alipayName) != null);
        payScreen.findViewById(R.id.noble_get_tip).performClick();
        ShadowActivity.IntentForResult noble = shadowOf(payScreen).getNextStartedActivityForResult();
        assertEquals(ChargeNobleActivity.class.getName(), noble.intent.getComponent().getClassName());
        assertEquals(102, noble.requestCode);
        Activity nobleScreen = screens.start(noble.intent);
        JSONObject picked = AppTestSupport.startData().getJSONObject("payConfig").getJSONArray("nobleList").getJSONObject(1);
        String pickedText = nobleScreen.getString(R.string.kk_charge_noble_info, picked.getString("coins"), picked.getString("title"));
        TextView pickedRow = waitFor(() -> AppTestSupport.findText(nobleScreen.getWindow().getDecorView(), pickedText));
        ((View) pickedRow.getParent()).findViewById(R.id.charge_btn).performClick();
        assertTrue(nobleScreen.isFinishing());

        shadowOf(payScreen).receiveResult(noble.intent, shadowOf(nobleScreen).getResultCode(), shadowOf(nobleScreen).getResultIntent());
        payMethod(payScreen, alipayName).performClick();
        payScreen.findViewById(R.id.charge_btn).performClick();
        Intent order = shadowOf(payScreen).getNextStartedActivityForResult().intent;
        assertEquals(picked.getLong("coins") * 100, order.getLongExtra("money", 0));
    }

    /**
     * A pay config that offers no pay method and no gift package: the pay screen still takes the
     * config, sets its preset amount of 100 yuan and offers no pay method to pick; the package
     * screen (as a room's first-recharge dialog opens it) lists no package.
     */
    @Test
    public void payConfigWithoutPayMethodsOrPackagesStillOpensItsScreens() throws Exception {
        JSONObject data = AppTestSupport.startData();
        data.getJSONObject("payConfig").put("payMethods", new JSONArray());
        data.getJSONObject("payConfig").remove("packageList");
        StandInServer noPayMethods = AppTestSupport.startServer(data);
        try {
            AppTestSupport.logIn(account);
            Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
            TextView scale = payScreen.findViewById(R.id.noble_get_tip);
            waitFor(() -> payScreen.getString(R.string.kk_pay_scale, 1000, 1).contentEquals(scale.getText()));
            assertNull(payMethod(payScreen, payScreen.getString(R.string.fill_money_alipay)));
            assertFalse(payScreen.isFinishing());

            Activity packages = screens.start(new Intent(RuntimeEnvironment.getApplication(), ChargePackageGiftActivity.class));
            ListView list = packages.findViewById(R.id.packageList);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            AppTestSupport.stopServer(noPayMethods);
            System.setProperty("server.address", server.getAddress());
        }
    }

    /**
     * A pay config without a largest amount: an amount typed past the range of a whole number and
     * committed is not taken, and the screen stays with the amount it had.
     */
    @Test
    public void typedAmountPastAWholeNumberIsNotTaken() throws Exception {
        JSONObject data = AppTestSupport.startData();
        data.getJSONObject("payConfig").remove("maxMoney");
        StandInServer noMaxMoney = AppTestSupport.startServer(data);
        try {
            AppTestSupport.logIn(account);
            Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
            waitFor(() -> payMethod(payScreen, payScreen.getString(R.string.fill_money_alipay)) != null);
            assertTrue(payScreen.findViewById(R.id.money_100_view).isSelected());
            TextView moneyEdit = payScreen.findViewById(R.id.money_edit);
            moneyEdit.setText("3000000000");
            assertEquals(View.VISIBLE, payScreen.findViewById(R.id.commit).getVisibility());

            payScreen.findViewById(R.id.commit).performClick();
            assertEquals("3000000000", moneyEdit.getText().toString());
            assertTrue(payScreen.findViewById(R.id.money_100_view).isSelected());
            assertFalse(payScreen.isFinishing());
        } finally {
            AppTestSupport.stopServer(noMaxMoney);
            System.setProperty("server.address", server.getAddress());
        }
    }

    /**
     * Gift packages: a user who holds packages taps the package line of the pay screen; the package
     * screen lists each package with the gifts of its recharge tier.
     */
    @Test
    public void packageRowsShowTheGiftsOfTheirTier() throws Exception {
        JSONObject data = AppTestSupport.startData();
        data.getJSONObject("payConfig").put("packageList", new JSONArray()
                .put(new JSONObject("{\"count\": 1, \"amount\": 500000, \"price\": 50, \"details\": [{\"amount\": 1, \"label\": \"跑车\"}]}"))
                .put(new JSONObject("{\"count\": 2, \"amount\": 100000, \"price\": 10, \"details\": [{\"amount\": 3, \"label\": \"玫瑰\"}, {\"amount\": 9, \"label\": \"棒棒糖\"}]}")));
        data.getJSONArray("accounts").getJSONObject(0).put("packages", new JSONArray("[{\"packageId\": 1}, {\"packageId\": 2}]"));
        StandInServer withPackages = AppTestSupport.startServer(data);
        try {
            // the user signs in again, to this server
            CommonSetting.getInstance().logout();
            AppTestSupport.logIn(account);
            // the packages the user holds, which the main screen fetches at start
            TaskQueue.getInstance().add(new GetReceivePackagesReq());
            waitFor(() -> CommonSetting.getInstance().getUserPackages().size() == 2);
            Activity payScreen = screens.start(new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class));
            waitFor(() -> payMethod(payScreen, payScreen.getString(R.string.fill_money_alipay)) != null);
            payScreen.findViewById(R.id.userinfo).performClick();
            Intent packagesIntent = shadowOf(payScreen).getNextStartedActivityForResult().intent;
            assertEquals(ChargePackageGiftActivity.class.getName(), packagesIntent.getComponent().getClassName());
            Activity packages = screens.start(packagesIntent);
            ListView list = packages.findViewById(R.id.packageList);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
            String[][] gifts = {{"跑车"}, {"玫瑰", "棒棒糖"}};
            for (int row = 0; row < 2; row++) {
                ViewGroup giftList = (ViewGroup) ((ViewGroup) list.getChildAt(row).findViewById(R.id.gift_list)).getChildAt(0);
                assertEquals(gifts[row].length, giftList.getChildCount());
                for (int gift = 0; gift < gifts[row].length; gift++) {
                    assertEquals(gifts[row][gift], ((TextView) giftList.getChildAt(gift).findViewById(R.id.gift_unit)).getText().toString());
                }
            }
        } finally {
            // the next tests' user holds none
            CommonSetting.getInstance().clearUserPackages();
            AppTestSupport.stopServer(withPackages);
            System.setProperty("server.address", server.getAddress());
        }
    }

    /** The pay method button named name that holds an order from the pay config, or null. */
    static Button payMethod(Activity payScreen, String name) {
        int[] ids = {R.id.paymethod_1, R.id.paymethod_2, R.id.paymethod_3, R.id.paymethod_4, R.id.paymethod_5,
                R.id.paymethod_6, R.id.paymethod_7, R.id.paymethod_8, R.id.paymethod_9};
        for (int id : ids) {
            Button button = payScreen.findViewById(id);
            if (button.getTag() != null && button.getVisibility() == View.VISIBLE && name.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }
}
