/*
 * Forwards every MessageListener callback unchanged to a single replaceable target listener, so
 * the object handed to the socket code can stay fixed while the receiver of its events is swapped
 * by reassigning delegate. Each method makes one call on the target with the same arguments and
 * adds no state, buffering, filtering or threading of its own. Only onConnectionOpened checks the
 * target for null, and handleMessage is the only method that returns a value, which is whatever
 * the target returns.
 */
package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMsgParser;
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

/**
 * Holds nothing besides the target reference, so each event is forwarded on the calling thread and
 * in the order the caller invokes these methods.
 */
public class DelegatingSocketListener implements MessageListener{
    /**
     * Public and reassignable. It must be non-null whenever a callback arrives, because every
     * method except onConnectionOpened dereferences it directly and would throw a NullPointerException.
     */
    public MessageListener delegate;

    /**
     * The listener is stored as given. A null here is tolerated only by onConnectionOpened until the field
     * is reassigned.
     */
    public DelegatingSocketListener(MessageListener listener){
        this.delegate = listener;
    }

    @Override
    public void onTextContent(TextContentParser textContent) {
        delegate.onTextContent(textContent);
    }

    @Override
    public void onTextContentUpdated(TextContentParser textContent) {
        delegate.onTextContentUpdated(textContent);
    }

    @Override
    public void onTextContentRemoved(TextContentParser textContent) {
        delegate.onTextContentRemoved(textContent);
    }

    @Override
    public void onContent(ContentParser content) {
        delegate.onContent(content);
    }

    @Override
    public void onChatMessage(RoomChatMessageParser chatMessage) {
        delegate.onChatMessage(chatMessage);
    }

    @Override
    public void onChatMessageUpdated(RoomChatMessageParser chatMessage) {
        delegate.onChatMessageUpdated(chatMessage);
    }

    @Override
    public void onLeftMoney(LeftMoneyParser leftMoney) {
        delegate.onLeftMoney(leftMoney);
    }

    @Override
    public void onText(String text) {
        delegate.onText(text);
    }

    /**
     * The index pair is forwarded unchecked; no ordering such as startIndex <= endIndex is
     * enforced here.
     */
    @Override
    public void onCountUpdate(int startIndex, int endIndex) {
        delegate.onCountUpdate(startIndex,endIndex);
    }

    @Override
    public void onReady() {
        delegate.onReady();
    }

    @Override
    public void onClear() {
        delegate.onClear();
    }

    @Override
    public void onRefresh() {
        delegate.onRefresh();
    }

    @Override
    public void onConnectionReleased() {
        delegate.onConnectionReleased();
    }

    @Override
    public void onConnectionOpened() {
        // The only null guard in the class: a connection can open while the target is still unset,
        // and in that case the event is dropped, since nothing here stores it for later delivery.
        if(delegate != null){
            delegate.onConnectionOpened();
        }
    }

    @Override
    public void onPairDone(int intType, int value) {
        delegate.onPairDone(intType,value);
    }

    @Override
    public void onError(Exception exception) {
        // The exception is handed to the target as a value and is not logged or rethrown here, so
        // anything the target's own onError throws propagates back to whoever called this method.
        delegate.onError(exception);
    }

    @Override
    public void onStockGift(StockGiftCountParser stockgift) {
        delegate.onStockGift(stockgift);
    }

    @Override
    public void onFlush() {
        delegate.onFlush();
    }

    @Override
    public void onBegin() {
        delegate.onBegin();
    }

    @Override
    public void onEnd() {
        delegate.onEnd();
    }

    @Override
    public void onClose() {
        delegate.onClose();
    }

    @Override
    public void onStockGiftRemoved(StockGiftCountParser stockgift) {
        delegate.onStockGiftRemoved(stockgift);
    }

    /**
     * Still forwarded although marked deprecated, so a target that overrides onRoomOwner keeps
     * receiving it.
     */
    @Override
    @Deprecated
    public void onRoomOwner(RoomOwnerParser owner) {
        delegate.onRoomOwner(owner);
    }

    @Override
    public void onChatMessageRemoved(RoomChatMessageParser chatMessage) {
        delegate.onChatMessageRemoved(chatMessage);
    }

    @Override
    public void onGiftSend(GiftSendParser2 gift) {
        delegate.onGiftSend(gift);
    }

    @Override
    public void onTagAck(int msgTag) {
        delegate.onTagAck(msgTag);
    }

    /**
     * The long amount is forwarded as is, with no conversion or range check.
     */
    @Override
    public void onCoinsChanged(long money) {
        delegate.onCoinsChanged(money);
    }

    /**
     * The list is forwarded by reference, so any change the target makes to it is visible to the
     * caller as well.
     */
    @Override
    public void onBalloons(List<BalloonAnim> balloons) {
        delegate.onBalloons(balloons);
    }

    @Override
    public void onTextWithCode(String text, int resultCode) {
        delegate.onTextWithCode(text,resultCode);
    }


    @Override
    public void onPair(String key, String value) {
        delegate.onPair(key,value);
    }

    @Override
    public void onGiftMessage(GiftMessageParser gift) {
        delegate.onGiftMessage(gift);
    }

    @Override
    public void onUpgradeInfo(UpgradeInfoParser info) {
        delegate.onUpgradeInfo(info);
    }

    @Override
    public void onUpgradeInfoUpdated(UpgradeInfoParser info) {
        delegate.onUpgradeInfoUpdated(info);
    }

    @Override
    public void onUpgradeInfoRemoved(UpgradeInfoParser info) {
        delegate.onUpgradeInfoRemoved(info);
    }

    @Override
    public void onRoomMemberList(RoomMemberParser member) {
        delegate.onRoomMemberList(member);
    }

    @Override
    public void onRoomMemberRemoved(RoomMemberParser roomMember) {
        delegate.onRoomMemberRemoved(roomMember);
    }

    @Override
    public void onRoomCount(RoomCountParser roomCount) {
        delegate.onRoomCount(roomCount);
    }

    @Override
    public void onRoomCountRemoved(RoomCountParser roomCount) {
        delegate.onRoomCountRemoved(roomCount);
    }

    /**
     * Only the reference is passed along; whether parse() has already been called on the message
     * is up to the caller.
     */
    @Override
    public void onGiftHit(GiftHitMessage giftHitParser){
        delegate.onGiftHit(giftHitParser);
    }

    /**
     * Overload of onLeftMoney(LeftMoneyParser); Java chooses between the two by the static type of
     * the argument, and each forwards to the matching overload on the target.
     */
    @Override
    public void onLeftMoney(LeftMoneyParser2 leftMoney) {
        delegate.onLeftMoney(leftMoney);
    }

    @Override
    public void onLoginBlack(LoginBlackParser loginBlack) {
        delegate.onLoginBlack(loginBlack);
    }

    /**
     * The parameter name is kept as written; the DialogParser is passed on unchanged to onDialog.
     */
    @Override
    public void onDialog(DialogParser leftMoney) {
        delegate.onDialog(leftMoney);
    }

    @Override
    public void onTagDone(int msgTag) {
        delegate.onTagDone(msgTag);
    }

    @Override
    public void onTotalUpdated(long socketCount, long serverCount) {
        delegate.onTotalUpdated(socketCount, serverCount);
    }

    @Override
    public void onPmc(PmcParser pmc) {
        delegate.onPmc(pmc);
    }

    /**
     * Unlike the void callbacks, this returns the target's answer unchanged, so whether the tagged
     * JSON counts as handled is decided entirely by the target.
     */
    @Override
    public boolean handleMessage(int tag, JSONObject object) {
        return delegate.handleMessage(tag, object);
    }

    /**
     * Same unchecked forwarding of an index pair as onCountUpdate, but to onRangeUpdate on the
     * target.
     */
    @Override
    public void onRangeUpdate(int startIndex, int endIndex) {
        delegate.onRangeUpdate(startIndex, endIndex);
    }

    @Override
    public void onGiftReceived(Gift gift, int number) {
        delegate.onGiftReceived(gift, number);
    }

    @Override
    public void onGiftSent(GiftSendParser gift) {
        delegate.onGiftSent(gift);
    }

    @Override
    public void onChatMsg(ChatMsgParser chat) {
        delegate.onChatMsg(chat);
    }

    @Override
    public void onPopup(PopupData popup) {
        delegate.onPopup(popup);
    }

    @Override
    public void onDelayRedPacket(DelayRedPacket delayRedPacket) {
        delegate.onDelayRedPacket(delayRedPacket);
    }

    @Override
    public void onRoomTask(RoomTask task) {
        delegate.onRoomTask(task);
    }

    @Override
    public void onRoomTaskRemoved(RoomTask task) {
        delegate.onRoomTaskRemoved(task);
    }

    /**
     * The raw JSON is passed by reference; no copy is made here.
     */
    @Override
    public void onRawMessage(JSONObject rawMessage) {
        delegate.onRawMessage(rawMessage);
    }

    @Override
    public void onShareContents(ArrayList<ShareContent> shareData) {
        delegate.onShareContents(shareData);
    }
    /**
     * Both values of one state change reach the target together in a single call.
     */
    @Override
    public void onStateChanged(boolean connected, long ping) {
        delegate.onStateChanged(connected,ping);
    }

    @Override
    public void onRoomMember(RoomMember info) {
        delegate.onRoomMember(info);
    }
}
