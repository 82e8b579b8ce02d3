/*
 * Checks that a one-to-one message sent between two IM accounts shows up in the conversation list
 * on both sides. The test must set up the common settings, the request dispatcher and the IM SDK
 * in that order, then log in as SELF. It reads the list both through ConversationList and its
 * ConversationAdapter. After each step that posts work, it idles the main looper so the list has
 * updated before the asserts run. It then logs in as PEER on the same device and fires a message
 * event so the list reloads for that user.
 */
package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.OneToOneMessageSender;
import com.galmeto.bangim.frame.core.business.LoginBusiness;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.stubserver.StandInServer;
import com.tencent.TIMCallBack;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Private messages: a message sent to a peer shows in the conversation lists of both sides, with
 * its summary, unread on the peer's side only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class ConversationListTest {
    /**
     * Each id goes through BangImUtils.toImId to get the IM id used for login, the signature and
     * the conversation's peer.
     */
    static final long SELF = 1001;
    static final long PEER = 2002;

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The session refresh that follows a sent message goes to this server on 127.0.0.1.
        server = AppTestSupport.startServer(new JSONObject());
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void sentMessageShowsWithSummaryAndUnreadCount() {
        Application app = RuntimeEnvironment.getApplication();
        CommonSetting.init(app);
        RequestDispatcher.init();
        ImSdk.init(app);
        login(SELF);

        ConversationAdapter adapter = new ConversationAdapter(app);
        ConversationList list = ConversationList.getInstance(adapter, new MeshowImPopup.PopupOptions());
        // Before anything is sent, SELF has no conversations, so the refresh gives zero items.
        list.refresh();
        assertEquals(0, list.getItems().size());

        OneToOneMessageSender.sendMissYou(PEER);
        // Idling runs the updates the send posted to the main thread; without it the list could
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        String summary = app.getString(R.string.kk_1v1_want_video);
        List<Conversation> mine = list.getItems();
        assertEquals(1, mine.size());
        // On SELF's side the conversation's peer is PEER's IM id; on PEER's side below it is
        // SELF's, with the same summary.
        assertEquals(BangImUtils.toImId(PEER), mine.get(0).getPeer());
        assertEquals(summary, mine.get(0).getSummary().toString());
        assertEquals(0, mine.get(0).getUnreadCount());
        assertEquals(1, adapter.getCount());

        // The peer logs in on this device; a refresh shows the message there, unread.
        login(PEER);
        // The list reloads on this message event, fired here with null, so it reflects PEER's
        // login; the idle that follows lets the reload finish.
        MessageEvent.getInstance().notifyMessage(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<Conversation> theirs = list.getItems();
        assertEquals(1, theirs.size());
        assertEquals(BangImUtils.toImId(SELF), theirs.get(0).getPeer());
        assertEquals(summary, theirs.get(0).getSummary().toString());
        assertEquals(1, theirs.get(0).getUnreadCount());
    }

    private void login(long uid) {
        // The signature for the IM id comes from the server. A login error throws, so a failed
        // login fails the test rather than leaving the list empty.
        LoginBusiness.loginIm(BangImUtils.toImId(uid), server.imSigOf(BangImUtils.toImId(uid)), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError("IM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
