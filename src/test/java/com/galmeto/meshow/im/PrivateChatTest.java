package com.galmeto.meshow.im;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.BlackListManager;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.app.common.view.BaseImAdapter;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.ShieldAccountTip;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
import com.galmeto.stubserver.StandInServer;
import com.tencent.ImPeer;
import com.tencent.TIMMessageStatus;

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

/**
 * Private messages: a logged-in user's IM signs in with the signature the server gives, and the
 * chat screen (as NameUserCard and the news list open it) names the peer, sends and keeps what is
 * typed, and shows the peer's reply.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateChatTest {
    static StandInServer server;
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

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Before
    public void logIn() throws Exception {
        AppTestSupport.logIn(account);
        waitFor(() -> ImLoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void chatSendsKeepsAndShowsTheReply() throws Exception {
        String self = BangImUtils.toImId(account.getLong("userId"));
        Activity first = openChat(20001, "星河夜话");
        send(first, "你好，星河夜话");
        int shown = adapter(first).getCount();
        // blanks send nothing
        send(first, "   ");
        assertEquals(shown, adapter(first).getCount());

        ImPeer.send(BangImUtils.toImId(20001), self, "晚上好呀");
        waitFor(() -> findText(first.findViewById(R.id.list), "晚上好呀") != null);

        send(openChat(20002, "橘子汽水"), "橘子汽水晚上好");

        // the chat opened again shows what was sent and received
        Activity again = openChat(20001, "星河夜话");
        assertTrue(findText(again.findViewById(R.id.list), "你好，星河夜话") != null);
        assertTrue(findText(again.findViewById(R.id.list), "晚上好呀") != null);
    }

    @Test
    public void shieldingPutsThePeerOnTheBlackListWithATip() throws Exception {
        Activity chat = openChat(20001, "星河夜话");
        chat.findViewById(R.id.right_bt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dynamic_list_item_delete).performClick();

        waitFor(() -> BlackListManager.getInstance().isBlocked(BangImUtils.toImId(20001)));
        BaseImAdapter adapter = adapter(chat);
        waitFor(() -> adapter.getCount() > 0 && adapter.getMessage(adapter.getCount() - 1) instanceof ShieldAccountTip);
        // the tip names the peer, whose info has a portrait
        waitFor(() -> findText(chat.findViewById(R.id.list), chat.getString(R.string.kk_im_shield_account, "星河夜话")) != null);
    }

    /** The chat with userId as startChat opens it from a name card, once the title names the peer. */
    Activity openChat(long userId, String name) throws Exception {
        MeshowIMDetailActivity.startChat(RuntimeEnvironment.getApplication(), BangImUtils.toImId(userId),
                BaseImDetailView.DisplayMode.NAMECARD, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chat = screens.start(intent);
        TextView title = chat.findViewById(R.id.kk_title_text);
        waitFor(() -> name.equals(title.getText().toString()));
        return chat;
    }

    /** Types text and taps send; waits for a message typed to be sent. */
    static void send(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.edt_input)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        if (text.trim().isEmpty()) {
            return;
        }
        BaseImAdapter adapter = adapter(chat);
        waitFor(() -> {
            for (ChatMessage message : adapter.getMessages()) {
                if (text.equals(message.buildSummary().toString()) && message.getTimMessage().status() == TIMMessageStatus.SendSucc
                        && findText(chat.findViewById(R.id.list), text) != null) {
                    return true;
                }
            }
            return false;
        });
    }

    static BaseImAdapter adapter(Activity chat) {
        return (BaseImAdapter) ((ListView) chat.findViewById(R.id.list)).getAdapter();
    }
}
