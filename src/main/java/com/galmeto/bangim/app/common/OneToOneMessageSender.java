/*
 * Sends a one-to-one text message, built from a string resource, to the IM account bang_<uid>.
 * MessageEvent is told about the message as soon as it is handed to the SDK. When the SDK reports
 * success, MessageEvent is notified again with null, a session refresh request is queued for the
 * peer, and a dispatcher request is sent. Errors are only logged.
 */
package com.galmeto.bangim.app.common;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.model.RefreshPrivateSessionReq;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.galmeto.kkcommon.util.ResourceUtil;

public class OneToOneMessageSender
{

    public static void sendMissYou(long uid)
    {
        Logger.info("1v1_OneIMSender", "sendMissYou");
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(ResourceUtil.getFormattedString(R.string.kk_1v1_want_video));
        msg.addElement(elem);
        sendToC2C(uid, msg);
    }

    private static void sendToC2C(long uid, final TIMMessage msg) {
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, BangImUtils.toImId(uid));
        conversation.sendMessage(msg, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((TIMMessage) o);
            }

            @Override
            public void onError(int i, String s) {
                Logger.info("1v1_OneIMSender", "onError");
            }

            public void handleSuccess(TIMMessage message) {
                Logger.info("1v1_OneIMSender", "onSuccess");
                MessageEvent.getInstance().notifyMessage(null);
                // The peer id is turned back into the numeric uid for the refresh request, for
                // example bang_104552 gives 104552. The response is only logged.
                TaskQueue.getInstance().add(new RefreshPrivateSessionReq(BangImUtils.parseImId(message.getConversation().getPeer()), responseBody -> {
                    Logger.info("1v1_OneIMSender", "refreshPrivateSession onResponse");
                }));

                RequestDispatcher.getInstance().sendRequest(-65471, new Object[0]);
            }
        });
        // This notification does not depend on the outcome of the send, so it also happens when
        // the send fails.
        MessageEvent.getInstance().notifyMessage(msg);
    }

}
