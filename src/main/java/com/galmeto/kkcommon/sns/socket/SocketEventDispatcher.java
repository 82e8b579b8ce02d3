/*
 * Fans every MessageListener callback it receives out to the socket handlers held by
 * RoomFragmentManager, so one object can serve as the connection's listener while many handlers
 * receive the events. Every override goes through dispatch(), which looks the handler array up
 * again for each event, so handlers added or removed between events take effect on the next one. A
 * volatile stopped flag gates all delivery: prepare() clears it before a connection opens,
 * markConnected() announces the open connection, and stop() announces the release and then sets
 * the flag. Between stop() and the next prepare(), nothing is forwarded to any handler.
 */
package com.galmeto.kkcommon.sns.socket;

import android.util.SparseArray;

import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.socket.parser.ChatMsgParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.ContentParser;
import com.galmeto.kkcommon.sns.socket.parser.DialogParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser2;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.sns.socket.parser.PmcParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomCountParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomMemberParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomOwnerParser;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftCountParser;
import com.galmeto.kkcommon.sns.socket.parser.TextContentParser;
import com.galmeto.kkcommon.sns.socket.parser.UpgradeInfoParser;
import com.galmeto.kkcommon.struct.BalloonAnim;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.struct.ShareContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocketEventDispatcher implements MessageListener {
    /**
     * Written by prepare() and stop() and read by dispatch(); volatile makes a write on one thread
     * visible to reads on other threads without locking.
     */
    private volatile boolean stopped;

    /**
     * Looks the handler array up from the RoomFragmentManager singleton on every call; nothing is
     * stored or cleared in this class.
     */
    public SparseArray<MessageListener> reset() {
        return RoomFragmentManager.getInstance().getSocketHandlers();
    }

    // 依次把事件转发给所有已注册的监听者
    private void dispatch(ValueConsumer<MessageListener> consumer) {
        // Checked before the handler lookup, so a stopped dispatcher neither touches
        // RoomFragmentManager nor calls any handler.
        if (stopped)
            return;
        // One try wraps the whole loop: if a handler throws, the exception is printed and the
        // handlers after it in the array miss this event.
        try {
            // Fetched inside the try, so a failure of the lookup itself, or a null array failing
            // at size(), is also caught and printed instead of reaching the caller.
            SparseArray<MessageListener> array = reset();
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    // SparseArray keeps its keys sorted, so handlers run in ascending key order;
                    // with handlers under keys 3 and 1, the one under 1 is called first.
                    consumer.accept(array.get(array.keyAt(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called by SocketMessageBase before a new connection is opened. Events are delivered again
     * after a stop().
     */
    public void prepare() {
        stopped = false;
    }

    /**
     * Called by SocketMessageBase once the connection is open and both message threads exist.
     */
    public void markConnected() {
        // Sends the same callback as onConnectionOpened(); it reaches handlers only if prepare()
        // has run since the last stop().
        dispatch(MessageListener::onConnectionOpened);
    }

    /**
     * Called by SocketMessageBase.release(), which pauses sending and receiving. Listeners get
     * onConnectionReleased, and nothing more is delivered until the next prepare().
     */
    public void stop() {
        // The release notice goes out before the flag is set; swapping these two lines would mean
        // handlers never hear onConnectionReleased.
        dispatch(MessageListener::onConnectionReleased);
        stopped = true;
    }

    /**
     * The overrides below pass their arguments through unchanged. Only onError and handleMessage
     * add behaviour of their own.
     */
    @Override
    public void onTextContent(TextContentParser parser) {
        dispatch(x -> x.onTextContent(parser));
    }

    @Override
    public void onTextContentUpdated(TextContentParser parser) {
        dispatch(x -> x.onTextContentUpdated(parser));
    }

    @Override
    public void onTextContentRemoved(TextContentParser parser) {
        dispatch(x -> x.onTextContentRemoved(parser));
    }

    @Override
    public void onContent(ContentParser parser) {
        dispatch(x -> x.onContent(parser));
    }

    @Override
    public void onChatMessage(RoomChatMessageParser parser) {
        dispatch(x -> x.onChatMessage(parser));
    }

    @Override
    public void onChatMessageUpdated(RoomChatMessageParser parser) {
        dispatch(x -> x.onChatMessageUpdated(parser));
    }

    @Override
    public void onClear() {
        dispatch(MessageListener::onClear);
    }

    @Override
    public void onReady() {
        dispatch(MessageListener::onReady);
    }

    @Override
    public void onRefresh() {
        dispatch(MessageListener::onRefresh);
    }

    @Override
    public void onPairDone(int pos1, int pos2) {
        dispatch(x -> x.onPairDone(pos1, pos2));
    }

    @Override
    public void onError(Exception e) {
        dispatch(x -> x.onError(e));
        // The trace is printed even while stopped, because only the forwarding to handlers is
        // gated by the flag.
        e.printStackTrace();
    }

    @Override
    public void onFlush() {
        dispatch(MessageListener::onFlush);
    }

    @Override
    public void onBegin() {
        dispatch(MessageListener::onBegin);
    }

    @Override
    public void onEnd() {
        dispatch(MessageListener::onEnd);
    }

    @Override
    public void onClose() {
        dispatch(MessageListener::onClose);
    }

    @Override
    public void onChatMessageRemoved(RoomChatMessageParser parser) {
        dispatch(x -> x.onChatMessageRemoved(parser));
    }

    @Override
    public void onGiftSend(GiftSendParser2 parser) {
        dispatch(x -> x.onGiftSend(parser));
    }

    @Override
    public void onTagAck(int ackId) {
        dispatch(x -> x.onTagAck(ackId));
    }

    @Override
    public void onCoinsChanged(long coins) {
        dispatch(x -> x.onCoinsChanged(coins));
    }

    @Override
    public void onBalloons(List<BalloonAnim> balloonAnims) {
        // The same list instance is handed to every handler in turn, so a change one handler makes
        // to it is seen by the handlers after it.
        dispatch(x -> x.onBalloons(balloonAnims));
    }

    @Override
    public void onTextWithCode(String text, int code) {
        dispatch(x -> x.onTextWithCode(text, code));
    }

    @Override
    public void onPair(String senderId, String messageId) {
        dispatch(x -> x.onPair(senderId, messageId));
    }

    @Override
    public void onGiftMessage(GiftMessageParser parser) {
        dispatch(x -> x.onGiftMessage(parser));
    }

    @Override
    public void onUpgradeInfo(UpgradeInfoParser parser) {
        dispatch(x -> x.onUpgradeInfo(parser));
    }

    @Override
    public void onUpgradeInfoUpdated(UpgradeInfoParser parser) {
        dispatch(x -> x.onUpgradeInfoUpdated(parser));
    }

    @Override
    public void onUpgradeInfoRemoved(UpgradeInfoParser parser) {
        dispatch(x -> x.onUpgradeInfoRemoved(parser));
    }

    @Override
    public void onRoomMemberList(RoomMemberParser parser) {
        dispatch(x -> x.onRoomMemberList(parser));
    }

    @Override
    public void onRoomMemberRemoved(RoomMemberParser parser) {
        dispatch(x -> x.onRoomMemberRemoved(parser));
    }

    @Override
    public void onRoomCount(RoomCountParser parser) {
        dispatch(x -> x.onRoomCount(parser));
    }

    @Override
    public void onRoomCountRemoved(RoomCountParser parser) {
        dispatch(x -> x.onRoomCountRemoved(parser));
    }

    @Override
    public void onGiftHit(GiftHitMessage parser) {
        dispatch(x -> x.onGiftHit(parser));
    }

    @Override
    public void onLeftMoney(LeftMoneyParser2 parser) {
        dispatch(x -> x.onLeftMoney(parser));
    }

    @Override
    public void onLoginBlack(LoginBlackParser loginBlackParser) {
        dispatch(x -> x.onLoginBlack(loginBlackParser));
    }

    @Override
    public void onDialog(DialogParser dialogParser) {
        dispatch(x -> x.onDialog(dialogParser));
    }

    @Override
    public void onTagDone(int value) {
        dispatch(x -> x.onTagDone(value));
    }

    @Override
    public void onTotalUpdated(long total, long revenue) {
        dispatch(x -> x.onTotalUpdated(total, revenue));
    }

    @Override
    public void onPmc(PmcParser parser) {
        dispatch(x -> x.onPmc(parser));
    }

    @Override
    public void onLeftMoney(LeftMoneyParser parser) {
        dispatch(x -> x.onLeftMoney(parser));
    }

    @Override
    public void onText(String text) {
        dispatch(x -> x.onText(text));
    }

    @Override
    public void onCountUpdate(int oldValue, int value) {
        dispatch(x -> x.onCountUpdate(oldValue, value));
    }

    @Override
    public void onStockGift(StockGiftCountParser parser) {
        dispatch(x -> x.onStockGift(parser));
    }

    @Override
    public void onStockGiftRemoved(StockGiftCountParser parser) {
        dispatch(x -> x.onStockGiftRemoved(parser));
    }

    @Override
    public void onRoomOwner(RoomOwnerParser parser) {
        dispatch(x -> x.onRoomOwner(parser));
    }

    @Override
    public boolean handleMessage(int retryCount, JSONObject jo) {
        // Each handler's boolean result is discarded and false is returned whatever they answer,
        // so one handler claiming the message does not keep the others from seeing it.
        dispatch(x -> x.handleMessage(retryCount, jo));
        return false;
    }

    @Override
    public void onConnectionReleased() {
        // Unlike stop(), this forwards the release without setting stopped, so later events still
        // reach the handlers.
        dispatch(MessageListener::onConnectionReleased);
    }

    @Override
    public void onConnectionOpened() {
        // Neither this nor markConnected() clears stopped, so after a stop() only prepare() turns
        // delivery back on.
        dispatch(MessageListener::onConnectionOpened);
    }

    @Override
    public void onRangeUpdate(int newRange, int gainedPoints) {
        dispatch(x -> x.onRangeUpdate(newRange, gainedPoints));
    }

    @Override
    public void onGiftReceived(Gift gift, int count) {
        dispatch(x -> x.onGiftReceived(gift, count));
    }

    @Override
    public void onGiftSent(GiftSendParser parser) {
        dispatch(x -> x.onGiftSent(parser));
    }

    @Override
    public void onChatMsg(ChatMsgParser parser) {
        dispatch(x -> x.onChatMsg(parser));
    }

    @Override
    public void onPopup(PopupData popupData) {
        dispatch(x -> x.onPopup(popupData));
    }

    @Override
    public void onDelayRedPacket(DelayRedPacket packet) {
        dispatch(x -> x.onDelayRedPacket(packet));
    }

    @Override
    public void onRoomTask(RoomTask roomTask) {
        dispatch(x -> x.onRoomTask(roomTask));
    }

    @Override
    public void onRoomTaskRemoved(RoomTask roomTask) {
        dispatch(x -> x.onRoomTaskRemoved(roomTask));
    }

    @Override
    public void onRawMessage(JSONObject jo) {
        // The same JSONObject goes to every handler; org.json objects are mutable, so a handler
        // that edits it changes what the later handlers read.
        dispatch(x -> x.onRawMessage(jo));
    }

    @Override
    public void onShareContents(ArrayList<ShareContent> contents) {
        // Like onBalloons, every handler receives this one list instance.
        dispatch(x -> x.onShareContents(contents));
    }

    @Override
    public void onStateChanged(boolean connected, long timestamp) {
        dispatch(x -> x.onStateChanged(connected, timestamp));
    }

    @Override
    public void onRoomMember(RoomMember roomMember) {
        dispatch(x -> x.onRoomMember(roomMember));
    }
}
