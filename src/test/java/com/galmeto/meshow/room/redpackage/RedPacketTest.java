package com.galmeto.meshow.room.redpackage;

import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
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
 * Sending a red packet in a room (RedPacketActivity, started with the room's roomId): the page
 * shows the limits of the room's config, the first-recharge prompt comes first, an amount under
 * the minimum is refused by the page, and a packet of 1000 in 5 shares is sent and paid from the
 * sender's money.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketTest {
    static StandInServer server;
    static JSONObject sender;
    static JSONObject config;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        sender = data.getJSONArray("accounts").getJSONObject(0);
        config = data.getJSONObject("redPacketConfig");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void packetIsSentAndPaid() throws Exception {
        AppTestSupport.logIn(sender);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class)
                .putExtra("roomId", 20002L).putExtra("roomSource", 8);
        Activity page = screens.start(intent);
        EditText money = page.findViewById(R.id.redpacket_money);
        EditText count = page.findViewById(R.id.redpacket_num);
        // the config's limits
        String limits = config.getInt("minCount") + "~" + config.getInt("maxCount");
        waitFor(() -> limits.contentEquals(count.getHint()));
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
}
