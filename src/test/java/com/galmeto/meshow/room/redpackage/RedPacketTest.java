package com.galmeto.meshow.room.redpackage;

import static com.galmeto.kk.AppTestSupport.roomFragment;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;
import com.galmeto.meshow.room.poplayout.RedPacketResultPop;
import com.galmeto.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a red packet in a room (RedPacketActivity, started with the room's roomId): the page
 * shows the limits of the room's config, the first-recharge prompt comes first, an amount under
 * the minimum is refused by the page, and a packet of 1000 in 5 shares is sent and paid from the
 * sender's money; in the room it pops up, and another user there grabs a share of it, which its
 * details then list. The history of a room without packets says so.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketTest {
    StandInServer server;
    JSONObject sender;
    /** A user of the data with no money, who grabs. */
    JSONObject grabber;
    JSONObject room;
    JSONObject config;

    public final AppTestSupport screens = new AppTestSupport();

    /** A server of its own for each test (each test spends the sender's money), around the app's start work and its screens. */
    @Rule
    public final RuleChain serverAndScreens = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() throws Throwable {
            JSONObject data = AppTestSupport.startData();
            sender = data.getJSONArray("accounts").getJSONObject(0);
            grabber = data.getJSONArray("accounts").getJSONObject(3);
            room = data.getJSONArray("rooms").getJSONObject(1);
            config = data.getJSONObject("redPacketConfig");
            server = AppTestSupport.startServer(data);
        }

        @Override
        protected void after() {
            AppTestSupport.stopServer(server);
        }
    }).around(screens);

    @Test
    public void packetIsSentAndPaid() throws Exception {
        AppTestSupport.logIn(sender);
        // a user who has not seen the first-recharge prompt yet
        AppSettings.getInstance().setFirstRechargeGuide(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class)
                .putExtra("roomId", room.getLong("roomId")).putExtra("roomSource", room.getInt("roomSource"));
        Activity page = screens.start(intent);
        EditText money = page.findViewById(R.id.redpacket_money);
        EditText count = page.findViewById(R.id.redpacket_num);
        // the config's limits, on the screen
        String limits = config.getInt("minCount") + "~" + config.getInt("maxCount");
        waitFor(() -> limits.contentEquals(count.getHint()) && count.getGlobalVisibleRect(new Rect()));
        assertEquals(page.getString(R.string.kk_redpacket_validity, String.valueOf(config.getLong("validTime"))),
                ((TextView) page.findViewById(R.id.redpacket_validtime)).getText().toString());

        // the first send brings the first-recharge prompt, and sends nothing
        money.setText("500");
        count.setText("5");
        page.findViewById(R.id.send_btn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        prompt.findViewById(R.id.dialog_close).performClick();

        // an amount under the minimum: the page's own message
        page.findViewById(R.id.send_btn).performClick();
        assertEquals(page.getString(R.string.kk_redpacket_min_money, CommonUtil.formatNumber(1000)), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());

        // 1000 in 5 shares: sent, the page closes and the sender's money is what the server left
        money.setText("1000");
        page.findViewById(R.id.send_btn).performClick();
        waitFor(page::isFinishing);
        assertEquals(sender.getLong("money") - 1000, CommonSetting.getInstance().getActorStartTime());
    }

    @Test
    public void anotherUserInTheRoomGrabsAShare() throws Exception {
        AppTestSupport.logIn(sender);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KKRoomActivity.class).putExtra("roomId", room.getLong("roomId"))
                .putExtra("userId", room.getLong("userId")).putExtra("roomSource", room.getInt("roomSource"));
        KKRoomActivity roomScreen = (KKRoomActivity) screens.start(intent);
        String nickname = room.getString("nickname");
        MeshowRoomFragment fragment = waitFor(() -> roomScreen.getRoomInfo() != null && nickname.equals(roomScreen.getRoomInfo().getNickname())
                ? roomFragment(roomScreen, MeshowRoomFragment.class) : null);

        // the sender, who has seen the first-recharge prompt, sends 1000 in 5 shares in this room
        AppSettings.getInstance().setFirstRechargeGuide(false);
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class)
                .putExtra("roomId", room.getLong("roomId")).putExtra("roomSource", room.getInt("roomSource")));
        EditText count = page.findViewById(R.id.redpacket_num);
        String limits = config.getInt("minCount") + "~" + config.getInt("maxCount");
        waitFor(() -> limits.contentEquals(count.getHint()));
        ((EditText) page.findViewById(R.id.redpacket_money)).setText("1000");
        count.setText("5");
        page.findViewById(R.id.send_btn).performClick();
        waitFor(page::isFinishing);

        // the room pops the packet up with its sender's name
        View packet = waitFor(() -> shownWindow(R.id.grab_btn));
        assertEquals(sender.getString("nickname"), ((TextView) packet.findViewById(R.id.name)).getText().toString());

        // another user in the room grabs: a fifth of it
        AppTestSupport.logIn(grabber);
        waitFor(() -> CommonSetting.getInstance().getSelfId() == grabber.optLong("userId"));
        packet.findViewById(R.id.grab_btn).performClick();
        // while the grab runs, the button is gone, so a second tap sends no second grab
        assertFalse(packet.findViewById(R.id.grab_btn).isShown());
        waitFor(() -> fragment.roomListener.getHost() instanceof RedPacketResultPop && fragment.roomListener.isShowing());
        assertEquals(CommonUtil.formatNumber(1000 / 5) + page.getString(R.string.kk_money),
                ((TextView) fragment.roomListener.getPopupWindow().getContentView().findViewById(R.id.result_money)).getText().toString());

        // its details list the grabber
        fragment.roomListener.getPopupWindow().getContentView().findViewById(R.id.more).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof RedPacketDetailPopup
                && AppTestSupport.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), grabber.optString("nickname")) != null);
    }

    @Test
    public void historyOfARoomWithoutPacketsSaysSo() throws Exception {
        AppTestSupport.logIn(sender);
        Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class)
                .putExtra("roomId", room.getLong("roomId")).putExtra("roomSource", room.getInt("roomSource")));
        page.findViewById(R.id.redpacket_history).performClick();
        TextView none = page.findViewById(R.id.none_tv);
        waitFor(() -> none.isShown() && page.getString(R.string.kk_redpacket_none).contentEquals(none.getText()));
    }

    /** The shown window (one added to the window manager, as the room's red packet is) that holds the view, or null. */
    private static View shownWindow(int viewId) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = window.findViewById(viewId);
            if (view != null && view.isShown()) {
                return window;
            }
        }
        return null;
    }
}
