/*
 * Callbacks that MessageInThread calls as it routes each inbound message by tag, mostly one method
 * per tag or group of tags, receiving either a parser or values read from the JSON.
 * MessageOutThread also uses it, through onPairDone, to report a send attempted while the socket
 * was not connected.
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

public interface MessageListener {
    /**
     * Called after a catalog or list has been parsed: tags 10010382, 10010407, 10010409, 10010438,
     * 10010539 and 10010804, and 10010439 when appMode is 1.
     */
    void onReady();

    void onTagAck(int msgTag);

    void onCountUpdate(int userCount, int guestCount);

    void onCoinsChanged(long coins);

    /**
     * MessageInThread passes the message's all field first and its total field as in.
     */
    void onTotalUpdated(long all, long in);

    void onGiftReceived(Gift gift, int count);

    void onGiftHit(GiftHitMessage strDic);

    void onPmc(PmcParser pmcParser);

    void onGiftSent(GiftSendParser giftSendParser);

    void onGiftMessage(GiftMessageParser giftMessageParser);

    void onUpgradeInfo(UpgradeInfoParser upgradeInfoParser);

    void onUpgradeInfoRemoved(UpgradeInfoParser upgradeInfoParser);

    void onUpgradeInfoUpdated(UpgradeInfoParser upgradeInfoParser);

    /**
     * Called for tag 10010201; the LeftMoneyParser2 overload below is used for 10010238.
     */
    void onLeftMoney(LeftMoneyParser leftMoneyParser);

    void onRoomMemberList(RoomMemberParser memberParser);

    void onRoomMemberRemoved(RoomMemberParser memberParser);

    @Deprecated
    void onRoomOwner(RoomOwnerParser roomOwnerParser);

    void onGiftSend(GiftSendParser2 sendParser);

    void onDialog(DialogParser dialogParser);

    void onStockGift(StockGiftCountParser stockGiftCountParser);

    void onStockGiftRemoved(StockGiftCountParser stockGiftCountParser);

    void onContent(ContentParser p);

    void onTextContent(TextContentParser p);

    void onTextContentRemoved(TextContentParser p);

    void onTextContentUpdated(TextContentParser p);

    void onLoginBlack(LoginBlackParser loginBlackParser);

    void onRoomCount(RoomCountParser roomCount);

    void onRoomCountRemoved(RoomCountParser roomCount);

    void onChatMsg(ChatMsgParser chatMsgParser);

    void onChatMessage(RoomChatMessageParser chatMessageParser);

    void onChatMessageRemoved(RoomChatMessageParser chatMessageParser);

    void onChatMessageUpdated(RoomChatMessageParser chatMessageParser);

    void onLeftMoney(LeftMoneyParser2 leftMoneyParser);

    void onDelayRedPacket(DelayRedPacket delayRedPacket);

    /**
     * The PopupData's msgTag holds 10010800 or 10010898 to show which tag produced it.
     */
    void onPopup(PopupData redPacket);

    /**
     * Receives the bean taken from LightGiftParser.UserInfoParser for tag 10010320.
     */
    void onRoomMember(RoomMember userBean);

    void onRoomTask(RoomTask userBean);

    void onRoomTaskRemoved(RoomTask userBean);

    void onError(Exception e);

    void onText(String text);

    void onTextWithCode(String balloonId, int code);

    void onPair(String sendId, String secretKey);

    /**
     * May receive null when the parser yields no list. The recommend list in CommonSetting is then
     * left unchanged.
     */
    void onShareContents(ArrayList<ShareContent> contents);

    /**
     * May receive null when Gson returns nothing for a present array. It is not called at all when
     * the array is missing.
     */
    void onBalloons(List<BalloonAnim> anim);

    void onRawMessage(JSONObject rawMessage);

    void onStateChanged(boolean isConnected, long when);

    /**
     * Fallback for tags without a case in MessageInThread.dispatch. The returned value is not
     * acted on there.
     */
    boolean handleMessage(int tag, JSONObject rjo);

    /**
     * Always followed by onReady for the same message, with the new data parsed in between.
     */
    void onClear();

    void onTagDone(int tag);

    /**
     * Inbound tags arrive as (tag, -1). A failed send from MessageOutThread arrives as (101, tag
     * of the unsent message).
     */
    void onPairDone(int sentTag, int msgTag);

    void onRefresh();

    /**
     * chance is -1 when the message lacked that field.
     */
    void onRangeUpdate(int chance, int leftTime);

    void onConnectionReleased();

    void onConnectionOpened();

    /**
     * Signals that the stock gift list for tag 10010266 has been parsed.
     */
    void onFlush();

    /**
     * onBegin, onEnd and onClose follow tags 10010384, 10010385 and 10010387. Each fires only when
     * appMode is 1.
     */
    void onBegin();

    void onEnd();

    void onClose();


}
