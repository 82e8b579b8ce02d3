/*
 * Routes incoming IM messages. The observer that init installs receives messages from
 * MessageEvent, drops null ones and those whose peer BlackListManager blocks, and hands the rest
 * to dispatch. dispatch sends a message whose type has a registered UI filter to that filter on
 * the top activity, and otherwise offers it to the MessageFilter list. release unregisters the
 * observer and empties the UI filter table.
 */
package com.galmeto.bangim.filter;

import android.util.SparseArray;

import com.galmeto.bangim.app.common.BlackListManager;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.core.observer.MessageObserver;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Observable;

public class ConversationMessageFilter {

    /**
     * Tried from the last entry to the first; the first filter that returns true stops the loop.
     */
    ArrayList<MessageFilter> filters = new ArrayList<>();// 过滤器
    SparseArray<BaseUiFilter> filtersByType = new SparseArray<>();// 过滤器
    private MessageObserver conversationObserver;

    public void dispatch(TIMMessage timMsg) {
        CustomMessage msg = new CustomMessage(timMsg);

        // A type with a UI filter never reaches the MessageFilter list, even when the time check
        // drops the message.
        if (filtersByType.get(msg.getType()) != null) {
            if (!shouldFilterByTime(msg))
                KKCommonApplication.getInstance().getTopActivity(activity -> {
                    filtersByType.get(msg.getType()).setMessage(msg).showInActivity(activity);
                });
        } else {
            for (int i = filters.size() - 1; i >= 0; i--) {
                // 返回 true 时不再传递给其余过滤器
                if (filters.get(i).accept(msg))
                    break;
            }
        }

    }

    /**
     * Also registers type 7 with NoOpUiFilter, so those messages are consumed without any UI and
     * never reach the MessageFilter list.
     */
    public void init() {

        conversationObserver = new MessageObserver(null) {
            @Override
            public void update(Observable observable, Object data) {
                if (observable instanceof MessageEvent) {
                    TIMMessage msg = (TIMMessage) data;
                    if (msg != null && !isPeerBlocked(msg.getConversation().getPeer())){
                          Logger.info("ConversationMessageFilter", "msg.timestamp = " + msg.timestamp());
                            ConversationMessageFilter.getInstance().dispatch(msg);
                    }
                }
            }
        };
        // 按消息类型注册UI filter
        filtersByType.put(7, new NoOpUiFilter());
        filtersByType.put(8, new UserLevelUpdateFilter());
        filtersByType.put(9, new UserLevelUpdateRedEnvelopeFilter());

    }

    /**
     * 被屏蔽（在黑名单中）的用户的消息不再分发
     */
    private boolean isPeerBlocked(String peer) {
        return BlackListManager.getInstance().isBlocked(peer);
    }

    /**
     * Only types 8 and 9 are aged out; a null message or a missing TIMMessage counts as fresh.
     */
    private boolean shouldFilterByTime(CustomMessage msg) {
        if (msg == null || msg.getTimMessage() == null){
            return false;
        }
        int type = msg.getType();
        if (type == 8 || type == 9) {
            long now = System.currentTimeMillis();
            // timestamp() is taken as seconds and scaled to milliseconds. Example: a message sent
            // 3 hours ago gives 10800000 ms, above the 7200000 ms limit, so it is dropped; a
            // future timestamp gives a negative age and passes.
            long timesTamp = msg.getTimMessage().timestamp() * 1000;
            long durTime = now - timesTamp;
            Logger.info("ConversationMessageFilter", "filterUserUpdateMsgTime now = " + now + " timesTamp = " + timesTamp + " durTime = " + durTime);
            if (durTime > 2 * 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }
    /**
     * After release, dispatch sends types 7 to 9 to the MessageFilter list until init registers
     * the UI filters again.
     */
    public void release() {
        if (conversationObserver != null)
            conversationObserver.unregister();
        if (filtersByType != null)
            filtersByType.clear();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ConversationMessageFilter getInstance() {
        if (instance == null) {
            instance = new SingletonHolder().instance;
        }
        return instance;
    }

    private static ConversationMessageFilter instance;

    static class SingletonHolder {
        ConversationMessageFilter instance = new ConversationMessageFilter();
    }
}
