/*
 * Turns raw socket text into JSON and routes each message by its integer tag. handleMessage parses
 * the string and lets SocketMessageCache keep the message; if the cache does not keep it,
 * handleMessage calls dispatch. dispatch first offers the message to the registered MessageFilter
 * objects in the order they were added. Only if none claims it does dispatch run the tag switch,
 * which usually builds a parser and calls one MessageListener method. Tags without a case go to
 * the listener's handleMessage. setState(CLOSED) makes handleMessage drop incoming text, but
 * direct calls to dispatch still go through.
 */
package com.galmeto.kkcommon.sns.socket;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.basic.util.CollectionUtil;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.socket.parser.AnimationCatalogParser;
import com.galmeto.kkcommon.sns.socket.parser.AwardInfoParser;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.sns.socket.parser.BoxParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMsgParser;
import com.galmeto.kkcommon.sns.socket.parser.ContentParser;
import com.galmeto.kkcommon.sns.socket.parser.DialogParser;
import com.galmeto.kkcommon.sns.socket.parser.EmotionListParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftCatalogParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftIdListParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftListParser;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftListParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.GiftTabRefreshParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftTimeParser;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser2;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.sns.socket.parser.PmcParser;
import com.galmeto.kkcommon.sns.socket.parser.RedPacketParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomCountParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomMemberParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomOwnerParser;
import com.galmeto.kkcommon.sns.socket.parser.ShareContentParser;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftParser;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftCountParser;
import com.galmeto.kkcommon.sns.socket.parser.LightGiftParser;
import com.galmeto.kkcommon.sns.socket.parser.TextContentParser;
import com.galmeto.kkcommon.sns.socket.parser.UpgradeInfoParser;
import com.galmeto.kkcommon.struct.BalloonAnim;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInThread extends MessageThread {
    /**
     * Passed to the parsers that take a Context: StockGiftListParser, StockGiftCountParser,
     * StockGiftParser, GiftTimeParser and LightGiftParser.
     */
    protected Context context;
    /**
     * May be null. Every callback checks it first, so parsing still runs with no listener, and
     * unmatched tags are then logged as errors instead of being forwarded.
     */
    MessageListener listener;
    /**
     * Starts as CONNECTED. Only CLOSED is tested, and only in handleMessage.
     */
    private SocketMessageBase.ConnectionState state = SocketMessageBase.ConnectionState.CONNECTED;
    /**
     * Created on the first addListener call. While it is null there are no filters, and dispatch
     * goes straight to the switch.
     */
    private Vector<MessageFilter> listeners;

    /**
     * The dispatcher is stored in the MessageListener field. Registration with SocketMessageCache
     * happens here, before any message can reach handleMessage.
     */
    public MessageInThread(Context context, SocketEventDispatcher listener) {
        this.tag = "MessageInThread";
        this.context = context;
        this.listener = listener;
        SocketMessageCache.setMessageInThread(this);
    }

    /**
     * Duplicates are judged by equals through contains and are ignored. The order of addition is
     * the order dispatch asks the filters, so an earlier filter wins a tag that two filters would
     * both claim.
     */
    public void addListener(MessageFilter filter) {
        if (listeners == null)
            listeners = new Vector<>();

        if (!listeners.contains(filter)) {
            listeners.add(filter);
        }
    }

    /**
     * Does nothing when no filter was ever added.
     */
    public void removeListener(MessageFilter filter) {
        if (listeners != null)
            listeners.remove(filter);
    }

    /**
     * Calls the consumer once for each filter in insertion order, or not at all when the list was
     * never created.
     */
    public void forEachListener(ValueConsumer<MessageFilter> consumer) {
        if (listeners != null) {
            CollectionUtil.forEach(listeners, filter -> consumer.accept(filter));
        }
    }

    /**
     * Entry point for each inbound string; MessageThread.submit calls it on the caller's thread. A
     * CLOSED state stops it before parsing or logging anything but the raw text.
     */
    @Override
    protected void handleMessage(String handleString) {
        Logger.info(tag, "doTask->msgIn " + handleString);
        if (state == SocketMessageBase.ConnectionState.CLOSED)
            return;

        // This lowers the priority of whichever thread called submit, because no separate worker
        // thread runs this code.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        JSONObject rjo = null;
        try {
            rjo = new JSONObject(handleString);
        } catch (JSONException e) {
            Logger.error(tag, "JSONObject format error:" + e.getMessage());
            e.printStackTrace();
        }

        // rjo is still null only when the JSON constructor threw. In that case the text is logged
        // again and neither the cache nor the listener sees it.
        if (rjo == null) {
            Logger.error(tag, "what msg ?!! ->" + handleString);
        } else {
            int sMsgTag = BaseJsonParser.getMsgTag(rjo);
            Logger.info(tag, "msgTag->" + sMsgTag);
            // When cacheMessage returns true, the message is held and not dispatched now. Only
            // when it returns false does the message go on to dispatch.
            if (!SocketMessageCache.cacheMessage(sMsgTag, rjo)) {
                dispatch(rjo, sMsgTag);
            }

        }
    }

    /**
     * For callers that hold only the JSON object. The tag is read again inside the two-argument
     * dispatch.
     */
    public void dispatch(JSONObject rjo) {
        // -110076: the tag is not known yet and has to be read from the message
        dispatch(rjo, -110076);
    }

    /**
     * Filters come first and the switch second, so a filter can take over any tag, including the
     * ones that have a case below. For example, with filters A and B added in that order, if A
     * returns true for tag 21, B is never asked and DialogParser never runs.
     */
    public void dispatch(JSONObject rjo, int msgTag) {
        // 如果是从缓存中分发就需要取出真实的tag
        if (msgTag == -110076) {
            msgTag = BaseJsonParser.getMsgTag(rjo);
            Logger.debug("hsw", "socket cache message out from cache " + msgTag);
        }
        // A final copy is taken because the lambda below and the callbacks need a value that is
        // not reassigned.
        final int t = msgTag;

        // 先过一下注册在内部的filter
        final boolean[] handled = {false};
        // A one-element array is used because the lambda cannot assign a captured local. After one
        // filter returns true, the loop still visits the rest, but the guard stops it from calling
        // them.
        forEachListener(filter -> {
            if (!handled[0] && filter.handleMessage(t, rjo)) {
                handled[0] = true;
            }
        });
        // A claimed message skips the whole switch, including the default fallback to
        // listener.handleMessage.
        if (handled[0]) {
            return;
        }

        // Each case parses before it checks listener, so parser side effects happen even when
        // there is no listener. Trace for tag 10010209: a RoomChatMessageParser is built and
        // parsed, then passed to onChatMessageUpdated.
        switch (t) {
            // The five tags share one callback. The tag itself is passed on, so the listener can
            // tell them apart.
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                if (listener != null) {
                    listener.onTagDone(t);
                }
                break;
            // doNothing is called on the parser only after the listener has returned.
            case 21: {
                DialogParser dialogParser = new DialogParser(rjo);
                dialogParser.parse();
                if (listener != null)
                    listener.onDialog(dialogParser);
                dialogParser.doNothing();
                break;
            }
            // These tags go to onPairDone with the tag first and -1 second. MessageOutThread calls
            // the same method with 101 first and a message tag second.
            case 49:
            case 20020101:
            case 20020103:
            case 20020104:
            case 20020105:
            case 20020106:
            case 20020107:
            case 20020109:
            case 20020110:
            case 20020111:
            case 20020114:
            case 20020115:
            case 20020118:
            case 20020130:
            case 20020131:
            case 20020133:
            case 50010202:
                if (listener != null) {
                    listener.onPairDone(t, -1);
                }
                break;
            // This tag and 10010238 both reach onLeftMoney through different overloads. Only this
            // one calls afterParse after the listener returns.
            case 10010201: {
                LeftMoneyParser leftMoneyParser = new LeftMoneyParser(rjo);
                leftMoneyParser.parse();
                if (listener != null)
                    listener.onLeftMoney(leftMoneyParser);
                leftMoneyParser.afterParse();
                break;
            }
            case 10010204: {
                RoomOwnerParser roomOwnerParser = new RoomOwnerParser(rjo);
                roomOwnerParser.parseRoomOwner();
                if (listener != null)
                    listener.onRoomOwner(roomOwnerParser);
                break;
            }
            // This tag is accepted and dropped. Without this case it would fall to default and
            // reach handleMessage.
            case 10010207:
                break;
            // release runs right after onGiftSend returns. A listener that keeps the parser past
            // the callback sees it after that call.
            case 10010208: {
                GiftSendParser2 sendParser = new GiftSendParser2(rjo);
                sendParser.parse();
                if (listener != null)
                    listener.onGiftSend(sendParser);
                sendParser.release();
                break;
            }
            case 10010209: {
                RoomChatMessageParser chatMessageParser = new RoomChatMessageParser(rjo);
                chatMessageParser.parse();
                if (listener != null)
                    listener.onChatMessageUpdated(chatMessageParser);
                break;
            }
            case 10010238: {
                LeftMoneyParser2 leftMoneyParser = new LeftMoneyParser2(rjo);
                leftMoneyParser.parse();
                if (listener != null)
                    listener.onLeftMoney(leftMoneyParser);
                break;
            }
            case 10010265: {
                PmcParser pmcParser = new PmcParser(rjo);
                pmcParser.parse();
                if (listener != null)
                    listener.onPmc(pmcParser);
                break;
            }
            // The parsed stock list is not handed to the listener. onFlush is called only after
            // parse has finished.
            case 10010266:
                new StockGiftListParser(rjo, context).parse();
                if (listener != null)
                    listener.onFlush();
                break;
            // This tag and 10010268 use the same parser type. They differ only in calling
            // onStockGift or onStockGiftRemoved.
            case 10010267: {
                StockGiftCountParser stockGiftParser = new StockGiftCountParser(
                        rjo, context);
                stockGiftParser.parse();
                if (listener != null)
                    listener.onStockGift(stockGiftParser);
                break;
            }
            case 10010268: {
                StockGiftCountParser stockGiftParser = new StockGiftCountParser(
                        rjo, context);
                stockGiftParser.parse();
                if (listener != null)
                    listener.onStockGiftRemoved(stockGiftParser);
                break;
            }
            case 10010300: {
                GiftSendParser giftSendParser = new GiftSendParser(rjo);
                giftSendParser.parse();
                if (listener != null)
                    listener.onGiftSent(giftSendParser);
                giftSendParser.afterParse();
                break;
            }
            // The RoomMember is taken from the parser before release is called on it. The listener
            // gets the bean, not the parser.
            case 10010320: {
                LightGiftParser.UserInfoParser memberParser = new LightGiftParser.UserInfoParser(rjo);
                memberParser.parseUserInfo();
                RoomMember member = memberParser.getUserBean();
                if (listener != null)
                    listener.onRoomMember(member);
                memberParser.release();
                break;
            }
            // A missing chance gives -1, while a missing leftTime gives optInt's default of 0. The
            // listener can therefore tell an absent chance from a zero one.
            case 10010353: {
                int chance = rjo.optInt("chance", -1);
                int leftTime = rjo.optInt("leftTime");
                if (listener != null)
                    listener.onRangeUpdate(chance, leftTime);
                break;
            }
            // The Gift is built straight from top-level fields. Missing fields give 0 for the ids
            // and counts and an empty string for the texts, following org.json's opt defaults.
            case 10010354: {
                Gift gift = new Gift();
                gift.setId(rjo.optInt("giftId"));
                gift.setName(rjo.optString("giftName"));
                gift.setUnit(rjo.optString("unit"));
                int count = rjo.optInt("count");
                if (listener != null)
                    listener.onGiftReceived(gift, count);
                break;
            }
            // The arguments are passed as (all, total), which lands total in the interface
            // parameter named in. Both default to 0.
            case 10010370: {
                long total = rjo.optLong("total", 0L);
                long all = rjo.optLong("all", 0L);
                if (listener != null)
                    listener.onTotalUpdated(all, total);
                break;
            }
            // The listener receives the unparsed JSON object itself.
            case 10010373:
                if (listener != null) {
                    listener.onRawMessage(rjo);
                }
                break;
            case 10010375: {
                ShareContentParser shareContentParser = new ShareContentParser(rjo);
                shareContentParser.parse();
                ArrayList<ShareContent> contents = shareContentParser.getShareContents();
                // The recommend list is updated only for a non-null list, but the listener is called even
                // when contents is null.
                if (contents != null) {
                    CommonSetting.getInstance().setRecommendList(contents);
                }
                if (listener != null)
                    listener.onShareContents(contents);
                break;
            }
            // The three upgrade-info tags share parse-then-release handling. They differ only in
            // the callback: plain, removed or updated.
            case 10010376: {
                UpgradeInfoParser upgradeinfo = new UpgradeInfoParser(rjo);
                upgradeinfo.parse();
                if (listener != null)
                    listener.onUpgradeInfo(upgradeinfo);
                upgradeinfo.release();
                break;
            }
            case 10010377: {
                UpgradeInfoParser upgradeinfo = new UpgradeInfoParser(rjo);
                upgradeinfo.parse();
                if (listener != null)
                    listener.onUpgradeInfoRemoved(upgradeinfo);
                upgradeinfo.release();
                break;
            }
            case 10010378: {
                UpgradeInfoParser upgradeinfo = new UpgradeInfoParser(rjo);
                upgradeinfo.parse();
                if (listener != null)
                    listener.onUpgradeInfoUpdated(upgradeinfo);
                upgradeinfo.release();
                break;
            }
            // onClear is called before parsing and onReady after it, so the listener sees a clear,
            // then the new data, then ready. 10010804 follows the same pattern.
            case 10010382: {
                if (listener != null)
                    listener.onClear();
                GiftIdListParser giftIdListParser = new GiftIdListParser(rjo);
                giftIdListParser.parse();
                if (listener != null)
                    listener.onReady();
                break;
            }
            case 10010383: {
                GiftMessageParser giftMessageParser = new GiftMessageParser(rjo);
                giftMessageParser.parse();
                if (listener != null)
                    listener.onGiftMessage(giftMessageParser);
                break;
            }
            // This case, 10010385, 10010387 and 10010439 act only when AppConfig.appMode is 1. For
            // any other mode the message is consumed and dropped, and it does not reach the
            // default fallback.
            case 10010384:
                if (AppConfig.appMode == 1) {
                    StockGiftParser stockGiftParser = new StockGiftParser(rjo, context);
                    stockGiftParser.parseStockGifts();
                    if (listener != null)
                        listener.onBegin();
                }
                break;
            case 10010385:
                if (AppConfig.appMode == 1) {
                    GiftTimeParser giftTimeParser = new GiftTimeParser(rjo, context);
                    giftTimeParser.parse();
                    if (listener != null)
                        listener.onEnd();
                }
                break;
            case 10010387:
                if (AppConfig.appMode == 1) {
                    LightGiftParser stockGiftParser = new LightGiftParser(rjo, context);
                    stockGiftParser.loadStockGifts();
                    if (listener != null)
                        listener.onClose();
                }
                break;
            // Both tags parse the same animation catalog and end in onReady. Nothing parsed is
            // passed along.
            case 10010407:
            case 10010409: {
                AnimationCatalogParser animationParser = new AnimationCatalogParser(
                        rjo);
                animationParser.parse();
                if (listener != null)
                    listener.onReady();
                break;
            }
            case 10010438: {
                GiftCatalogParser giftCatalogParser = new GiftCatalogParser(
                        rjo);
                giftCatalogParser.parse();
                if (listener != null)
                    listener.onReady();
                break;
            }
            case 10010439:
                if (AppConfig.appMode == 1) {
                    new EmotionListParser(rjo).parse();
                    if (listener != null)
                        listener.onReady();
                }
                break;
            // A missing nickname is sent to the listener as an empty string.
            case 10010440: {
                if (listener != null)
                    listener.onText(rjo.optString("nickname"));

                break;
            }
            // A missing count is sent as 0.
            case 10010441: {
                if (listener != null)
                    listener.onCountUpdate(rjo.optInt("userCount"), rjo.optInt("guestCount"));

                break;
            }
            // Nothing is called when balloonResultDTOList is absent. If Gson returns null,
            // onBalloons still receives null. Each element is stamped with the message's uuid; for
            // example, uuid "x" with three balloons gives all three a uuid of "x".
            case 10010453: {
                String sendId = rjo.optString("uuid");
                JSONArray balloons = rjo.optJSONArray("balloonResultDTOList");
                if (balloons != null) {
                    List<BalloonAnim> l = GsonUtil.fromJsonType(balloons.toString(),
                                new TypeToken<List<BalloonAnim>>() {}.getType());
                    if (l != null) {
                        for (BalloonAnim a : l)
                            a.uuid = sendId;
                    }
                    if (listener != null)
                        listener.onBalloons(l);
                }

                break;
            }
            // The code field is forwarded as the listener's code argument.
            case 10010454: {
                String balloonId = rjo.optString("balloonId");
                int giftType = rjo.optInt("code");
                if (listener != null)
                    listener.onTextWithCode(balloonId, giftType);
                break;
            }
            case 10010539: {
                GiftListParser giftListParser = new GiftListParser(rjo);
                giftListParser.parse();
                if (listener != null)
                    listener.onReady();
                break;
            }
            // The tag is written onto the PopupData so that one onPopup callback can tell the two
            // tags apart. clear runs after the listener returns.
            case 10010800:
            case 10010898: {
                RedPacketParser redPacketParser = new RedPacketParser(rjo);
                redPacketParser.parse();
                PopupData redPacket = redPacketParser.getRedPacket();
                redPacket.msgTag = t;
                if(listener != null)
                    listener.onPopup(redPacket);
                redPacketParser.clear();
                break;
            }
            case 10010804: {
                if (listener != null)
                    listener.onClear();
                GiftTabRefreshParser parser = new GiftTabRefreshParser(rjo);
                parser.parse();
                if (listener != null)
                    listener.onReady();
                break;
            }
            // This tag and 10010825 both produce a RoomTask. Only this one calls release, and it
            // sends onRoomTask instead of onRoomTaskRemoved.
            case 10010824: {
                AwardInfoParser awardInfoParser = new AwardInfoParser(rjo);
                awardInfoParser.parse();
                RoomTask awardInfoCache = awardInfoParser.getAwardBox();
                if(listener != null)
                    listener.onRoomTask(awardInfoCache);
                awardInfoParser.release();
                break;
            }
            case 10010825: {
                BoxParser boxParser = new BoxParser(rjo);
                boxParser.parseBox();
                RoomTask boxInfo = boxParser.getBoxInfo();
                if(listener != null)
                    listener.onRoomTaskRemoved(boxInfo);
                break;
            }
            // A missing leftCoins is reported as 0.
            case 10040001: {
                long leftCoins = rjo.optLong("leftCoins");
                if (listener != null)
                    listener.onCoinsChanged(leftCoins);
                break;
            }
            // The whole message is mapped to DelayRedPacket through Gson, without a dedicated
            // parser.
            case 10040003: {
                DelayRedPacket delayRedPacket = GsonUtil.fromJson(rjo.toString(), DelayRedPacket.class);
                if(listener != null)
                    listener.onDelayRedPacket(delayRedPacket);
                break;
            }
            case 10040006: {
                String sendId = rjo.optString("sendId");
                String secretKey = rjo.optString("secretKey");
                if (listener != null)
                    listener.onPair(sendId, secretKey);
                break;
            }
            // This tag goes to onRoomCountRemoved and 20020122 goes to onRoomCount. Likewise,
            // 20020113 and 20020123 split member info into removed and list callbacks.
            case 20020112: {
                RoomCountParser roomCountParser = new RoomCountParser(rjo);
                roomCountParser.parse();
                if (listener != null)
                    listener.onRoomCountRemoved(roomCountParser);
                break;
            }
            case 20020113: {
                RoomMemberParser memberParser = new RoomMemberParser(rjo);
                memberParser.parseMemberInfo();
                if (listener != null)
                    listener.onRoomMemberRemoved(memberParser);
                break;
            }
            case 20020122: {
                RoomCountParser roomCountParser = new RoomCountParser(rjo);
                roomCountParser.parse();
                if (listener != null)
                    listener.onRoomCount(roomCountParser);
                break;
            }
            case 20020123: {
                RoomMemberParser memberParser = new RoomMemberParser(rjo);
                memberParser.parseMemberInfo();
                if (listener != null)
                    listener.onRoomMemberList(memberParser);
                break;
            }
            // clear runs on the hit message after onGiftHit returns.
            case 20020132: {
                GiftHitMessage giftHitMessage = new GiftHitMessage(rjo);
                giftHitMessage.parse();
                if (listener != null)
                    listener.onGiftHit(giftHitMessage);
                giftHitMessage.clear();
                break;
            }
            // The content is logged whatever it is. The listener is called only when the content
            // is neither null nor empty.
            case 30000001: {
                ContentParser contentParser = new ContentParser(rjo);
                contentParser.parse();
                Logger.debug("hsw", "addSystem msg get " + contentParser.getContent() + (listener == null ? false : true));
                if (listener != null && !TextUtils.isEmpty(contentParser.getContent()))
                    listener.onContent(contentParser);
                break;
            }
            // The parser is built only when a listener exists, and reset runs after onLoginBlack.
            case 30000003: {
                if (listener != null) {
                    LoginBlackParser loginBlackParser = new LoginBlackParser(rjo);
                    loginBlackParser.parse();
                    if (listener != null)
                        listener.onLoginBlack(loginBlackParser);
                    loginBlackParser.reset();
                }
                break;
            }
            // All three 4000000x tags use TextContentParser. They differ only in the callback:
            // updated, plain or removed.
            case 40000001: {
                TextContentParser textContentParser = new TextContentParser(rjo);
                textContentParser.parse();
                if (listener != null)
                    listener.onTextContentUpdated(textContentParser);
                break;
            }
            case 40000002: {
                TextContentParser textContentParser = new TextContentParser(rjo);
                textContentParser.parse();
                if (listener != null)
                    listener.onTextContent(textContentParser);
                break;
            }
            case 40000003: {
                TextContentParser textContentParser = new TextContentParser(rjo);
                textContentParser.parse();
                if (listener != null)
                    listener.onTextContentRemoved(textContentParser);
                break;
            }
            case 50010101: {
                ChatMsgParser chatMsgParser = new ChatMsgParser(rjo);
                chatMsgParser.parse();
                if (listener != null)
                    listener.onChatMsg(chatMsgParser);
                break;
            }
            // 60000001, 60000002 and 10010209 all parse a RoomChatMessageParser. They go to
            // onChatMessage, onChatMessageRemoved and onChatMessageUpdated respectively.
            case 60000001: {
                RoomChatMessageParser chatMessageParser = new RoomChatMessageParser(rjo);
                chatMessageParser.parse();
                if (listener != null)
                    listener.onChatMessage(chatMessageParser);
                break;
            }
            case 60000002: {
                RoomChatMessageParser chatMessageParser = new RoomChatMessageParser(rjo);
                chatMessageParser.parse();
                if (listener != null)
                    listener.onChatMessageRemoved(chatMessageParser);
                break;
            }

            // Any tag without a case here goes to handleMessage. The error log fires only when
            // there is no listener.
            default:
                if (listener != null) {
                    if (listener.handleMessage(t, rjo)) {
                    }
                } else {
                    Logger.error(tag, "uncache msgtag->" + t);
                }
                break;
        }
    }

    /**
     * Only CLOSED changes behavior: it makes handleMessage drop text. dispatch ignores the state.
     */
    public void setState(SocketMessageBase.ConnectionState state) {
        this.state = state;
    }
}
