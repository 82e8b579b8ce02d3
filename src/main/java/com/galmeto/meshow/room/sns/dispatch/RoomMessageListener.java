/*
 * Turns socket messages for a live room into calls on typed callbacks. handleMessage passes the
 * integer tag and JSON body to dispatchMessage, whose switch picks a parser, a Gson model or
 * hand-read fields for that tag and then calls the matching abstract or overridable hook.
 * Subclasses supply the behaviour by implementing the hooks; the no-op and deprecated hooks are
 * still called, so overriding them takes effect. The boolean returned to the socket layer is set
 * per tag: some branches return true, many return false even after their callback runs, and any
 * exception from parsing or from the callback is logged and turns into false. The class keeps no
 * state besides its log tag, so each message is handled on its own.
 */
package com.galmeto.meshow.room.sns.dispatch;

import android.text.TextUtils;

import com.galmeto.bangim.frame.model.IMUserUpdateModel;
import com.galmeto.compservice.matchgame.bean.MatchGameStateBean;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.flyway.BaseRunway;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.sns.socket.GiftHitMessage;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.ComboGiftAnimationParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.FlyMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.FuncTagParser;
import com.galmeto.kkcommon.sns.socket.parser.GenericParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.PictureListParser;
import com.galmeto.kkcommon.sns.socket.parser.PlugStateParser;
import com.galmeto.kkcommon.sns.socket.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.socket.parser.PropListParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomOwnerParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomStatusParser;
import com.galmeto.kkcommon.sns.socket.parser.UserAmountParser;
import com.galmeto.kkcommon.sns.socket.parser.UserIdParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSvgaBean;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.breakingnews.BreakingNewsFilter;
import com.galmeto.meshow.room.breakingnews.payload.JsonNews;
import com.galmeto.meshow.room.chat.PostContent;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.parser.ChatListParser;
import com.galmeto.meshow.room.sns.parser.PublicHistoryParser;
import com.galmeto.meshow.room.sns.parser.RedPacketParser;
import com.galmeto.meshow.room.sns.parser.RoomAwardParser;
import com.galmeto.meshow.room.sns.parser.RoomBannerParser;
import com.galmeto.meshow.room.sns.parser.RoomCountParser;
import com.galmeto.meshow.room.sns.parser.RoomEvent;
import com.galmeto.meshow.room.sns.parser.RoomFansParser;
import com.galmeto.meshow.room.sns.parser.RoomGiftParser;
import com.galmeto.meshow.room.sns.parser.RoomIndexParser;
import com.galmeto.meshow.room.sns.parser.RoomLuckParser;
import com.galmeto.meshow.room.sns.parser.RoomMemParser;
import com.galmeto.meshow.room.sns.parser.RoomNoticeParser;
import com.galmeto.meshow.room.sns.parser.RoomParkParser;
import com.galmeto.meshow.room.sns.parser.RoomPlayParser;
import com.galmeto.meshow.room.sns.parser.RoomPostParser;
import com.galmeto.meshow.room.sns.parser.RoomSeatParser;
import com.galmeto.meshow.room.sns.parser.RoomSongParser;
import com.galmeto.meshow.room.sns.parser.RoomStateParser;
import com.galmeto.meshow.room.sns.parser.RoomUserListParser;
import com.galmeto.meshow.room.sns.parser.RoomVideoParser;
import com.galmeto.meshow.room.struct.CarParkInfo;
import com.galmeto.meshow.room.struct.RedPacketBean;
import com.galmeto.meshow.room.struct.RoomGiftItem;
import com.galmeto.meshow.room.struct.RoomNoticeBean;
import com.galmeto.meshow.room.struct.RoomUserItem;
import com.galmeto.meshow.struct.BoxWinResult;
import com.galmeto.meshow.struct.CompositeKey;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.NobilityAniBean;
import com.galmeto.meshow.struct.RecordBean;
import com.galmeto.meshow.struct.RoomActivityBean;
import com.galmeto.meshow.struct.UserUpdateMoneyChangeBean;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses room socket messages by their tag and hands the results to typed callbacks.
 *
 * @see MessageListener
 */
public abstract class RoomMessageListener implements MessageListener {

    /**
     * Log tag for the per-message debug line and the public history, red packet and prop list
     * logs; the error path in every branch logs under its own fixed tag instead.
     */
    private static final String TAG = RoomMessageListener.class.getSimpleName();

    /**
     * Entry point from the socket layer. The result is exactly what dispatchMessage decides, so
     * whether a tag counts as handled is settled case by case in the switch, not by this method.
     */
    @Override
    public boolean handleMessage(int msgTag, JSONObject jo) {
        return dispatchMessage(msgTag, jo);
    }

    /**
     * Declared final with an empty body, so no subclass can react to room owner parsing through
     * this listener; the call ends here.
     */
    @Override
    public final void onRoomOwner(RoomOwnerParser parser) {
        // ignored
    }

    /**
     * No-op by default. Two tags reach it: the public history message, parsed with the application
     * context, and the chat list message, so an override receives both kinds of list through this
     * one hook.
     */
    public void onChatList(ArrayList<ChatItem> list) {
    }

    /**
     * Receives the tag itself as the code, so the value is one of 5, 8, 9, 10 or 11; no body field
     * is read for these tags.
     */
    public abstract void onCodeEvent(int code);

    /**
     * Receives the userId read by UserIdParser for tag 10010828; the dispatcher reports the tag as
     * unhandled afterwards.
     */
    public abstract void onLongEvent(long value);

    /**
     * Receives a JsonNews.Builder constructed from the raw body of tag 10010802; whatever is built
     * from it is left to the implementation.
     */
    public abstract void onBreakingNews(JsonNews.Builder jsonBuilder);

    /**
     * Called for tag 10010317 with the type, value and text read by RoomCountParser, in that
     * order.
     */
    public abstract void onRoomTextEvent(int type, int value, String text);

    /**
     * Called for tag 10010368; state is the parser's type and list holds the posts produced by
     * parsePosts rather than a plain parse.
     */
    public abstract void onRoomChatEvent(int state, ArrayList<PostContent> list);

    /**
     * Called for tag 10010229. Either argument is null when its key (noticeContent, noticeHref) is
     * absent or reading it fails, and the call still happens.
     */
    public abstract void onStringPairEvent(String content, String href);


    /**
     * No-op by default. For tag 10010248 it receives the value of key a, or null when that key is
     * missing or cannot be read.
     */
    public void onAnnouncement(String announcement) {
    }

    /**
     * Called for tag 10010206 after load(). Tag 10010212 uses the same parser but goes to
     * onRoomMemberUpdate instead.
     */
    public abstract void onRoomMember(RoomMemParser roomMember);

    /**
     * Receives the code field of tag 10010522, or 0 when that field is absent.
     */
    public abstract void onRoomEventCode(int code);

    /**
     * Receives a RoomEvent that has already parsed itself from the body of tag 10010321.
     */
    public abstract void onRoomEvent(RoomEvent roomEvent);

    /**
     * For tag 10010424, seatCount is the parser's currentPlug and seatSetType is its shouldPlug.
     */
    public abstract void onSeatChanged(int seatCount, int seatSetType);

    /**
     * Receives RoomStateParser's state for tag 10010202.
     */
    public abstract void onOnlineState(int onlineState);

    /**
     * Receives the parser after parseFans() for tag 10010233.
     */
    public abstract void onRoomFans(RoomFansParser parser);

    /**
     * Receives the parsed RoomIndexParser for tag 10010240.
     */
    public abstract void onRoomIndex(RoomIndexParser roomBoss);

    /**
     * Deprecated no-op that tag 10010219 still calls, so an override keeps working; nothing from
     * the body is passed in.
     */
    @Deprecated
    public void onRoomReset() {
    }

    /**
     * Deprecated no-op still called for tags 10010216, 10010217 and 10010218. Each of them gets
     * one parsed RoomSongParser, and the tag is not passed, so the three cannot be told apart
     * here.
     */
    @Deprecated
    public void onUserUpdate(RoomSongParser songParser) {
    }

    /**
     * type mirrors the tag: 1 for 10010814 and 2 for 10010815. It is the same value given to the
     * parser's constructor.
     */
    public abstract void onRoomUserList(ArrayList<RoomUserItem> list, int type);

    /**
     * Single-user counterpart of onRoomUserList: type is 1 for tag 10010816 and 2 for 10010817.
     */
    public abstract void onRoomUser(RoomUserItem user, int type);

    /**
     * Called for tag 10010277 with the list and the events string taken from RoomVideoParser.
     */
    public abstract void onRedPacketListEvent(ArrayList<RedPacketBean> list, String events);

    /**
     * For tag 10010520, record and send come from RoomSeatParser's record and type fields; the
     * dispatcher reports false afterwards.
     */
    public abstract void onRecord(RecordBean record, int send);

    public abstract void onStringLongEvent(String name, String modelId, long money);

    /**
     * Deprecated no-op still called for tag 20020120, after which the dispatcher reports true.
     */
    @Deprecated
    public void onRoomClose() {
    }

    /**
     * Receives the raw, unparsed body for the group of tags listed together in the switch; the
     * dispatcher returns true once this returns normally.
     */
    public abstract void onUnhandledMessage(int msgTag, JSONObject jo);

    /**
     * Deprecated no-op still fed the park list from RoomParkParser for tag 50010201.
     */
    @Deprecated
    public void onUserList(ArrayList<CarParkInfo> list) {
    }

    /**
     * Receives the whole runway list for tag 50010102, before any per-runway onFlywayMessage call.
     */
    public abstract void onFlywayList(ArrayList<BaseRunway> runways);

    /**
     * Called once for every GlRunway in that list that BreakingNewsFilter accepts, always after
     * onFlywayList has returned.
     */
    public abstract void onFlywayMessage(GlRunway runway);

    /**
     * Called for each rich message of tag 50010102, with receiveFromOwner set to true by the
     * dispatcher, after the runway callbacks.
     */
    public abstract void onSocketItem(GiftHitMessage giftHit, boolean receiveFromOwner);

    /**
     * Deprecated no-op still given RoomBannerParser's gift list for tag 10010273, before the
     * parser is released.
     */
    @Deprecated
    public void onGiftList(ArrayList<RoomGiftItem> list) {
    }

    /**
     * Called for tag 10010425 only when the body has a roomMode key; that value is read with
     * getInt.
     */
    public abstract void onRoomMode(int roomMode);


    /**
     * Variant without a count, used for tag 10010224.
     */
    public abstract void onGiftSend(RoomMember sender, RoomMember receiver, String giftName);

    /**
     * Used for tag 10010223. Both gift tags share RoomNoticeParser and differ only in whether the
     * count is passed on.
     */
    public abstract void onGiftSendWithCount(RoomMember sender, RoomMember receiver, String giftName, int count);

    /**
     * @return true if the message is handled, otherwise, false
     */
    private boolean dispatchMessage(int msgTag, JSONObject jo) {
        // Logs every incoming tag before the switch, including tags that fall through to the
        // default.
        Logger.debug(TAG, "msgTag = " + msgTag);
        // Tags are matched as raw integers and several tags share one branch. Each branch's fixed
        // return value, not the callback's result, decides what handleMessage reports, unless an
        // exception turns it into false.
        switch (msgTag) {
            // These five tags carry no payload that the code reads; the tag is passed straight
            // through as the event code.
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                try {
                    onCodeEvent(msgTag);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            // A fixed set of tags forwarded untouched. Adding a tag here makes handleMessage
            // return true for it even though no parsing happens.
            case 12:
            case 13:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 10010251:
            case 10010252:
            case 10010253:
            case 10010254:
            case 10010257:
            case 10010258:
            case 10010259:
            case 10010260:
            case 10010262:
            case 10010293:
            case 10010294:
                try {
                    onUnhandledMessage(msgTag, jo);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            // Tag 29 triggers onSocketEvent with no arguments and no body reading.
            case 29:
                try {
                    onSocketEvent();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010202:
                try {
                    // The pattern most branches follow: construct with the body, call the parse
                    // method, then read getters or fields. An exception from parsing skips the
                    // callback and makes the branch return false.
                    RoomStateParser stateParser = new RoomStateParser(jo);
                    stateParser.parse();

                    onOnlineState(stateParser.getState());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010206:
                try {
                    RoomMemParser roomMember = new RoomMemParser(jo);
                    roomMember.load();

                    onRoomMember(roomMember);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010212:
                try {
                    // Same parsing as tag 10010206 with a different target hook, so a change to
                    // RoomMemParser affects both member callbacks.
                    RoomMemParser roomMember = new RoomMemParser(jo);
                    roomMember.load();

                    onRoomMemberUpdate(roomMember);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010216:
            case 10010217:
            case 10010218:
                try {
                    // Three tags feed one deprecated hook through a single parse.
                    RoomSongParser songParser = new RoomSongParser(jo);
                    songParser.parse();

                    onUserUpdate(songParser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010219:
                try {
                    if (jo.has("c")) {
                        try {
                            jo.getString("c");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // onRoomReset runs whether or not key c exists or reads, because the inner
                    // catch absorbs the JSONException.
                    onRoomReset();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010223:
            case 10010224:
                try {
                    RoomNoticeParser noticeParser = new RoomNoticeParser(jo);
                    noticeParser.parse();

                    // The tag picks the variant. For example, 10010223 calls onGiftSendWithCount
                    // with getCount(), while 10010224 drops the count.
                    if (msgTag == 10010223) {
                        onGiftSendWithCount(noticeParser.getSender(), noticeParser.getReceiver(), noticeParser.getGiftName(), noticeParser.getCount());
                    } else {
                        onGiftSend(noticeParser.getSender(), noticeParser.getReceiver(), noticeParser.getGiftName());
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010229:
                try {
                    String content = null;
                    String href = null;
                    // Both reads share one inner try, and the call follows whatever was read. For
                    // example, a body with only noticeContent yields (text, null).
                    try {
                        if (jo.has("noticeContent")) {
                            content = jo.getString("noticeContent");
                        }
                        if (jo.has("noticeHref")) {
                            href = jo.getString("noticeHref");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onStringPairEvent(content, href);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010233:
                try {
                    RoomFansParser fansParser = new RoomFansParser(jo);
                    fansParser.parseFans();
                    onRoomFans(fansParser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010234:
            case 10010235:
                try {
                    // 10010234 maps to true and 10010235 to false. optLong gives 0 when userId is
                    // missing, so the hook can be called with 0.
                    onStateChanged(msgTag == 10010234, jo.optLong("userId"));
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            // Reported as handled without reading the body or calling any hook.
            case 10010239:
                return true;
            case 10010240:
                try {
                    RoomIndexParser roomBoss = new RoomIndexParser(jo);
                    roomBoss.parse();

                    onRoomIndex(roomBoss);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010248:
                try {
                    String announcement = null;
                    if (jo.has("a")) {
                        try {
                            announcement = jo.getString("a");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onAnnouncement(announcement);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            // Reported as handled without reading the body or calling any hook.
            case 10010263:
                return true;
            case 10010264:
                try {
                    Logger.debug(TAG, "llll ON_ROOM_PUBLIC_HISTORY_MSG jo: " + jo.toString());
                    // This parser needs the application instance as a context, unlike most others
                    // that take only the body.
                    PublicHistoryParser parser = new PublicHistoryParser(KKCommonApplication.getInstance(), jo);
                    parser.parse();
                    onChatList(parser.getChatList());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010273:
                try {
                    RoomBannerParser bannerParser = new RoomBannerParser(jo);
                    bannerParser.parse();
                    onGiftList(bannerParser.getGiftList());
                    // release() is called only after onGiftList returns, so the hook sees the list
                    // before the parser is released.
                    bannerParser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010274:
                try {
                    Logger.info(TAG, "RedPacket newGiftRed jo= " + jo);
                    // Each field is copied only when its key exists, so missing keys leave
                    // RedPacketBean's defaults. A read error on any field throws JSONException,
                    // which skips onRedPacket but still lets the branch return true.
                    try {
                        RedPacketBean redPacketBean = new RedPacketBean();
                        if (jo.has("redPaperId")) {
                            redPacketBean.id = jo.getString("redPaperId");
                        }
                        if (jo.has("sUserId")) {
                            redPacketBean.senderId = jo.getLong("sUserId");
                        }
                        if (jo.has("sNickname")) {
                            redPacketBean.senderName = jo.getString("sNickname");
                        }
                        if (jo.has("sPortrait") && jo.getString("sPortrait") != null) {
                            // The portrait path from the body is wrapped in a fixed prefix and a
                            // fixed suffix to form the full image address.
                            redPacketBean.senderPortrait = "http://img.media.example/live" + jo.getString("sPortrait") + "!60";
                        }
                        if (jo.has("sRichLevel")) {
                            redPacketBean.richLevel = jo.getInt("sRichLevel");
                        }
                        // sPropList holds a JSON array serialized as a string, so it is parsed a
                        // second time here into a JSONArray. An empty string leaves propList unset
                        // and only logs.
                        if (jo.has("sPropList")) {
                            String senderPropList = jo.getString("sPropList");
                            if (!TextUtils.isEmpty(senderPropList)) {
                                JSONArray listJo = new JSONArray(senderPropList);
                                redPacketBean.propList = RoomUtils.parsePropList(listJo);
                            } else {
                                Logger.error(TAG, "no propList value");
                            }
                        }
                        if (jo.has("giveTime")) {
                            redPacketBean.giveTime = jo.getLong("giveTime");
                        }
                        if (jo.has("moneyCount")) {
                            redPacketBean.moneyCount = jo.getLong("moneyCount");
                        }
                        if (jo.has("redCount")) {
                            redPacketBean.redCount = jo.getInt("redCount");
                        }

                        // Reached only after every present field was read without error.
                        onRedPacket(redPacketBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010275:
                try {
                    ChatListParser parser = new ChatListParser(jo);
                    // The parsed chat list goes to the same onChatList hook as the public history
                    // tag; release follows the callback.
                    parser.parse();
                    onChatList(parser.getChatList());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010276:
                try {
                    RoomAwardParser parser = new RoomAwardParser(jo);
                    parser.parse();
                    // RoomAwardParser's red packet list is what reaches onRedPacketList.
                    onRedPacketList(parser.getRedPacketList());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010277:
                try {
                    RoomVideoParser parser = new RoomVideoParser(jo);
                    parser.parse();
                    // RoomVideoParser supplies both the red packet list and the events string for
                    // onRedPacketListEvent.
                    onRedPacketListEvent(parser.getRedPacketList(), parser.getEvents());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010308:
                try {
                    // Tag 10010308 carries no data the code reads; it only signals onMicChanged.
                    onMicChanged();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010314:
                try {
                    RoomGiftParser parser = new RoomGiftParser(jo);
                    parser.parse();
                    // RoomGiftParser produces the RoomNoticeBean passed to onRoomNotice, and the
                    // parser is released after the callback.
                    onRoomNotice(parser.getNotice());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010317:
                try {
                    RoomCountParser parser = new RoomCountParser(jo);
                    parser.parse();
                    onRoomTextEvent(parser.getType(), parser.getValue(), parser.getText());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010321:
                try {
                    RoomEvent roomEvent = new RoomEvent(jo);
                    roomEvent.parse();

                    onRoomEvent(roomEvent);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010322:
                try {
                    RoomPlayParser parser = new RoomPlayParser(jo);
                    parser.parse();
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010323:
                try {
                    // onStringEvent is skipped when url is absent or unreadable; the tag is
                    // reported handled either way.
                    if (jo.has("url")) {
                        try {
                            onStringEvent(jo.getString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010324:
                try {
                    PropListParser parser = new PropListParser(jo);
                    parser.parse();
                    // Passes the prop name, the prop url and the nickname, in that order, as the
                    // three strings.
                    onStringStringEvent(parser.getPropName(), parser.getPropUrl(), parser.getNickname());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010366:
                try {
                    RoomLuckParser parser = new RoomLuckParser(jo);
                    parser.parse();
                    // The parser itself is handed over, so the hook reads whatever fields it needs
                    // after parse().
                    onRoomLuck(parser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010367:
                try {
                    RedPacketParser parser = new RedPacketParser(jo);
                    parser.parse();
                    // RedPacketParser here yields the GuardInfo that goes to onGuardInfo.
                    onGuardInfo(parser.getGuardInfo());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010368:
                try {
                    RoomPostParser parser = new RoomPostParser(jo);
                    parser.parsePosts();
                    onRoomChatEvent(parser.getType(), parser.getPostList());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010374:
                try {
                    PictureListParser parser = new PictureListParser(jo);
                    parser.parse();
                    // The parsed PictureListParser itself is passed on, and the tag is reported as
                    // handled.
                    onPictureList(parser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010423:
                try {
                    RoomStatusParser statusParser = new RoomStatusParser(jo);
                    statusParser.parse();
                    // The numeric reason and roomSource become strings via String.valueOf; for
                    // example, reason 2 and roomSource 7 arrive as "2" and "7". desc is passed as
                    // read. onParsed runs after the callback, and the tag is reported unhandled.
                    onStringStringEvent(String.valueOf(statusParser.reason), String.valueOf(statusParser.roomSource), statusParser.desc);
                    statusParser.onParsed();
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010424:
                try {
                    PlugStateParser plgParser = new PlugStateParser(jo);
                    plgParser.parsePlugState();
                    onSeatChanged(plgParser.currentPlug, plgParser.shouldPlug);
                    // onParseFinished runs after onSeatChanged, and the tag is reported unhandled
                    // even on success.
                    plgParser.onParseFinished();
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010425:
                try {
                    // The one branch that checks jo for null. A missing roomMode skips the hook,
                    // and the branch returns false in every outcome.
                    if (jo != null && jo.has("roomMode")) {
                        onRoomMode(jo.getInt("roomMode"));
                    }
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010437:
                try {
                    // optInt with a fallback of -1, so a body without giftId hands -1 to onTagAck.
                    int giftId = jo.optInt("giftId", -1);

                    onTagAck(giftId);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010520:
                try {
                    RoomSeatParser seatParser = new RoomSeatParser(jo);
                    seatParser.parse();
                    onRecord(seatParser.record, seatParser.type);
                    seatParser.release();
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010521:
                try {
                    GiftSendParser2 giftSendParser = new GiftSendParser2(jo);
                    giftSendParser.parse();
                    // Passes the parser together with its gift id; release follows the callback,
                    // and false is returned.
                    onPropSend(giftSendParser, giftSendParser.getGiftId());
                    giftSendParser.release();
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010522:
                try {
                    // The has() check plus optInt means an absent code gives 0.
                    int code = jo.has("code") ? jo.optInt("code") : 0;
                    onRoomEventCode(code);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010548:
                try {
                    ComboGiftAnimationParser parser = new ComboGiftAnimationParser(jo);
                    parser.parse();
                    // Hands over the parser's animationSet field rather than the parser.
                    onComboGiftAnimation(parser.animationSet);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010549:
                try {
                    // The empty anonymous subclass records BoxWinResult in the class's generic
                    // superclass, where reflection can read it at runtime. A plain generic
                    // instance would lose that type argument to erasure.
                    GenericParser<BoxWinResult> genericParser = new GenericParser<BoxWinResult>(jo) {
                    };
                    genericParser.parse();
                    onBoxWin(genericParser.value);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010802:
                try {
                    // The builder is created from the raw body and handed over unbuilt.
                    onBreakingNews(new JsonNews.Builder(jo));
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010807:
                try {
                    // Tag 10010807 carries nothing the code reads and reports true after
                    // onRoomRefresh.
                    onRoomRefresh();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010812:
                try {
                    ProgRoomChangeParser parser = new ProgRoomChangeParser(jo);
                    parser.parse();
                    onTaskUpdate(parser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010814:
                try {
                    // The second constructor argument selects the list kind, and the same number
                    // is passed to the hook.
                    RoomUserListParser parser = new RoomUserListParser(jo, 1);
                    parser.parse();
                    onRoomUserList(parser.getUserList(), 1);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010815:
                try {
                    RoomUserListParser parser = new RoomUserListParser(jo, 2);
                    parser.parse();
                    onRoomUserList(parser.getUserList(), 2);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010816:
                try {
                    RoomUserListParser parser = new RoomUserListParser(jo, 1);
                    parser.parse();
                    // Same parser and type values as the list tags, but getUser() supplies a
                    // single entry.
                    onRoomUser(parser.getUser(), 1);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010817:
                try {
                    RoomUserListParser parser = new RoomUserListParser(jo, 2);
                    parser.parse();
                    onRoomUser(parser.getUser(), 2);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010820:
                try {
                    ChatMessageParser parser = new ChatMessageParser(jo);
                    parser.parse();
                    onChatMessage(parser);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010821:
                try {
                    FuncTagParser parser = new FuncTagParser(jo);
                    parser.parseFuncTag();
                    // Only funcTag 50002012 triggers onFuncTagEvent and counts as handled; any
                    // other value returns false with no callback.
                    if (parser.funcTag == 50002012) {
                        onFuncTagEvent();
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010822:
                try {
                    UserAmountParser parser = new UserAmountParser(jo);
                    parser.parseAmountInfo();
                    // The parser is passed on after parseAmountInfo, and the tag is reported
                    // unhandled.
                    onUserAmount(parser);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010826:
                try {
                    // Builds a CompositeKey by hand: width goes into y, height into x, url into
                    // tag and roomId into time. Absent keys give 0, 0, an empty string and 0.
                    CompositeKey compositeKey = new CompositeKey();
                    compositeKey.y = (jo.optInt("width"));
                    compositeKey.x = (jo.optInt("height"));
                    compositeKey.tag = (jo.optString("url"));
                    compositeKey.time = (jo.optLong("roomId"));
                    onRoomVideo(compositeKey);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010827:
                try {
                    GenericParser<RoomSvgaBean> roomSvgaBeanGenericParser = new GenericParser<RoomSvgaBean>(jo) {
                    };
                    // Same type-capturing anonymous subclass as the box win branch, here for
                    // RoomSvgaBean.
                    roomSvgaBeanGenericParser.parse();
                    onRoomSvga(roomSvgaBeanGenericParser.value);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010828:
                try {
                    UserIdParser userIdParser = new UserIdParser(jo);
                    userIdParser.parse();
                    onLongEvent(userIdParser.userId);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10010829:// 表情雨
                try {
                    // The body is turned back into text and handed to GsonUtil to build the bean;
                    // anything thrown there is caught like a parser failure.
                    ExpressionRainBean expressionRainBean = GsonUtil.fromJson(jo.toString(), ExpressionRainBean.class);
                    onExpressionRain(expressionRainBean);
                    return true;
                } catch (Exception exception) {
                    Logger.error("xyz", "810==== " + exception.getStackTrace().toString());
                    exception.printStackTrace();
                    return false;
                }
            case 10010871:// 贵族进场动画
                try {
                    // Same Gson round trip as the expression rain branch, but the tag is reported
                    // unhandled.
                    NobilityAniBean mNobilityAniBean = GsonUtil.fromJson(jo.toString(), NobilityAniBean.class);
                    onNobilityAnimation(mNobilityAniBean);
                    return false;
                } catch (Exception exception) {
                    Logger.error("xyz", "810==== " + exception.getStackTrace().toString());
                    exception.printStackTrace();
                    return false;
                }
            case 10010873:
                try {
                    // Gson-built bean for the show panel; reported unhandled after the callback.
                    UserUpdateShowPanelBean showPanelBean = GsonUtil.fromJson(jo.toString(), UserUpdateShowPanelBean.class);
                    onShowPanelUpdate(showPanelBean);
                    return false;
                } catch (Exception exception) {
                    Logger.error("xyz", "810==== " + exception.getStackTrace().toString());
                    exception.printStackTrace();
                    return false;
                }
            case 10010874:
                try {
                    // Gson-built bean for the money change; reported unhandled after the callback.
                    UserUpdateMoneyChangeBean moneyChangeBean = GsonUtil.fromJson(jo.toString(), UserUpdateMoneyChangeBean.class);
                    onMoneyChange(moneyChangeBean);
                    return false;
                } catch (Exception exception) {
                    Logger.error("xyz", "810==== " + exception.getStackTrace().toString());
                    exception.printStackTrace();
                    return false;
                }
            case 10010875:// 用户信息更新
                try {
                    // Gson-built model handed to onUserUpdateModel; reported unhandled after the
                    // callback.
                    IMUserUpdateModel changeModel = GsonUtil.fromJson(jo.toString(), IMUserUpdateModel.class);
                    onUserUpdateModel(changeModel);
                    return false;
                } catch (Exception exception) {
                    Logger.error("xyz", "810==== " + exception.getStackTrace().toString());
                    exception.printStackTrace();
                    return false;
                }
            case 10040004:
                try {
                    // Type-capturing anonymous subclass again, so RoomActivityBean stays readable
                    // at runtime.
                    GenericParser<RoomActivityBean> activityBeanGenericParser = new GenericParser<RoomActivityBean>(jo) {
                    };
                    activityBeanGenericParser.parse();
                    onRoomActivity(activityBeanGenericParser.value);
                    return false;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 10040221:
                try {
                    // Logs the whole body at verbose level before conversion.
                    Logger.verbose("matchgame", "matchgame msg->" + jo.toString());
                    MatchGameStateBean state = GsonUtil.fromJson(jo.toString(), MatchGameStateBean.class);
                    onMatchGameState(state);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 20020120:
                try {
                    onRoomClose();
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 50010102:
                try {
                    // Parses the runway messages with the application context. The callbacks below
                    // run in a fixed order: the whole list first, then the filtered GlRunway
                    // entries, then the rich messages.
                    FlyMessageParser parser = new FlyMessageParser(KKCommonApplication.getInstance(), jo);
                    parser.parseMsgList();
                    ArrayList<BaseRunway> list = parser.getFlyMessages();
                    onFlywayList(list);
                    // Only GlRunway entries are tested against the filter; other runway kinds
                    // appear only in the onFlywayList call.
                    for (int i = 0; i < list.size(); i++) {
                        BaseRunway runway = list.get(i);
                        if (runway instanceof GlRunway && BreakingNewsFilter.getInstance().test((GlRunway) runway)) {
                            onFlywayMessage((GlRunway) runway);
                        }
                    }

                    // Rich messages are skipped when their list is null or empty.
                    if (parser.getRichMessages() != null && parser.getRichMessages().size() > 0) {
                        for (int i = 0; i < parser.getRichMessages().size(); i++) {
                            onSocketItem(parser.getRichMessages().get(i), true);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 50010201:
                try {
                    RoomParkParser parkParser = new RoomParkParser(jo);
                    parkParser.parseParks();

                    // The park list from RoomParkParser goes to the deprecated onUserList hook.
                    onUserList(parkParser.getParkList());
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            case 50010202:
                try {
                    // Passes the tag together with a fixed -1 as the second argument.
                    onPairDone(msgTag, -1);
                    return true;
                } catch (Exception e) {
                    Logger.error("xyz", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
            // Unlisted tags get no callback and report false.
            default:
                return false;
        }
    }

    /**
     * Called for tag 10010875 with the Gson-built model; the dispatcher returns false afterwards.
     */
    protected abstract void onUserUpdateModel(IMUserUpdateModel model);

    /**
     * Called for tag 10040221 with the Gson-built state after a verbose log of the body; the
     * dispatcher returns true afterwards.
     */
    protected abstract void onMatchGameState(MatchGameStateBean state);

    /**
     * Called for tag 10010548 with the animation set read by ComboGiftAnimationParser.
     */
    protected abstract void onComboGiftAnimation(ComboGiftAnimationParser.ComboGiftAnimationSet animationSet);

    /**
     * Called for tag 10010822 with the parser after parseAmountInfo.
     */
    public abstract void onUserAmount(UserAmountParser parser);

    /**
     * Called for tag 10010521 before the parser is released, so the parser is still unreleased
     * during the call.
     */
    public abstract void onPropSend(GiftSendParser2 giftSendParser, int giftId);

    /**
     * Called for tag 10010820 with the parsed ChatMessageParser; the tag is reported handled.
     */
    public abstract void onChatMessage(ChatMessageParser chatMessageParser);

    /**
     * Called for tag 10010374 with the parsed parser itself.
     */
    public abstract void onPictureList(PictureListParser pictureListParser);

    /**
     * No-op by default. Tag 10010812 calls it with a parsed ProgRoomChangeParser and reports true.
     */
    public void onTaskUpdate(ProgRoomChangeParser progRoomChangeParser) {
    }

    /**
     * Receives the value field of the RoomSvgaBean GenericParser for tag 10010827.
     */
    public abstract void onRoomSvga(RoomSvgaBean roomSvgaBean);

    /**
     * Receives the parsed RoomLuckParser for tag 10010366.
     */
    public abstract void onRoomLuck(RoomLuckParser luckParser);

    /**
     * Receives the notice built by RoomGiftParser for tag 10010314.
     */
    public abstract void onRoomNotice(RoomNoticeBean roomNoticeBean);

    /**
     * Receives the bean built field by field from the body of tag 10010274; it is skipped when any
     * present field fails to read.
     */
    public abstract void onRedPacket(RedPacketBean redPacketBean);

    public abstract void onRedPacketEvent(RedPacketBean redPacketBean);

    /**
     * Receives the value field of the BoxWinResult GenericParser for tag 10010549.
     */
    protected abstract void onBoxWin(BoxWinResult boxWinResult);

    /**
     * Receives the Gson-built bean for tag 10010829, the one Gson case besides the match game tag
     * that reports true.
     */
    public abstract void onExpressionRain(ExpressionRainBean expressionRainBean);

    /**
     * Receives the GuardInfo produced by RedPacketParser for tag 10010367.
     */
    public abstract void onGuardInfo(GuardInfo guardInfo);

    /**
     * Receives the Gson-built bean for tag 10010871.
     */
    protected abstract void onNobilityAnimation(NobilityAniBean mNobilityAniBean);

    /**
     * Receives the value field of the RoomActivityBean GenericParser for tag 10040004.
     */
    protected abstract void onRoomActivity(RoomActivityBean bean);

    /**
     * Receives the Gson-built bean for tag 10010874.
     */
    protected abstract void onMoneyChange(UserUpdateMoneyChangeBean moneyChangeBean);

    /**
     * Receives the Gson-built bean for tag 10010873.
     */
    protected abstract void onShowPanelUpdate(UserUpdateShowPanelBean bean);

    /**
     * Receives the hand-built key for tag 10010826, with width in y, height in x, url in tag and
     * roomId in time.
     */
    public abstract void onRoomVideo(CompositeKey compositeKey);

    /**
     * Shared by tags 10010324 (prop name, url, nickname) and 10010423 (reason, roomSource, desc).
     * The tag is not passed, so the meaning of each position depends on which of the two produced
     * the call.
     */
    public abstract void onStringStringEvent(String first, String second, String third);

    /**
     * Receives RoomAwardParser's red packet list for tag 10010276.
     */
    public abstract void onRedPacketList(ArrayList<RedPacketBean> list);

    /**
     * Receives the loaded RoomMemParser for tag 10010212.
     */
    public abstract void onRoomMemberUpdate(RoomMemParser roomMember);

    /**
     * Receives the url of tag 10010323, and only when that key is present.
     */
    public abstract void onStringEvent(String value);

    /**
     * Called for tag 10010308 with no data.
     */
    public abstract void onMicChanged();

    /**
     * Called for tag 29 with no data.
     */
    public abstract void onSocketEvent();

    /**
     * Called for tag 10010807 with no data.
     */
    public abstract void onRoomRefresh();

    /**
     * Called for tag 10010821 only when the parsed funcTag equals 50002012.
     */
    public abstract void onFuncTagEvent();
}
