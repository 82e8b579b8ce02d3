/*
 * Routes most room and PK socket tags to abstract callbacks. Many tags share a parser type and
 * differ only in which callback gets its fields. Fields are passed by position, so a parser's
 * field often lands in a callback parameter with a different name. The method returns true for
 * every tag listed in the switch, and otherwise whatever the delegate returned. A few tags read
 * one or two fields directly from the JSON or carry no payload.
 */
package com.galmeto.meshow.room.sns.dispatch;

import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.ActorIdParser;
import com.galmeto.kkcommon.sns.socket.parser.ActorParser;
import com.galmeto.kkcommon.sns.socket.parser.ActorPunishmentParser;
import com.galmeto.kkcommon.sns.socket.parser.InviteParser;
import com.galmeto.kkcommon.sns.socket.parser.PkInviteParser;
import com.galmeto.kkcommon.sns.socket.parser.InviteResultParser;
import com.galmeto.kkcommon.sns.socket.parser.PkActorMessage;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.PkIdParser;
import com.galmeto.kkcommon.sns.socket.parser.PkInfoParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStageParser;
import com.galmeto.kkcommon.sns.socket.parser.PkPropListParser;
import com.galmeto.kkcommon.sns.socket.parser.PkResultMessage;
import com.galmeto.kkcommon.sns.socket.parser.PkScoreParser;
import com.galmeto.kkcommon.sns.socket.parser.PkTotalParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.sns.socket.parser.PropActionParser;
import com.galmeto.kkcommon.sns.socket.parser.PropExchangeParser;
import com.galmeto.kkcommon.sns.socket.parser.PropListMessage;
import com.galmeto.kkcommon.sns.socket.parser.PropListParser;
import com.galmeto.kkcommon.sns.socket.parser.PunishmentListParser;
import com.galmeto.kkcommon.sns.socket.parser.PunishmentParser;
import com.galmeto.kkcommon.sns.socket.parser.PunishmentResultParser;
import com.galmeto.kkcommon.sns.socket.parser.UserBasicParser;
import com.galmeto.kkcommon.sns.socket.parser.UserInfoParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.Tag;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Room socket tags, handled after the delegate listener has had them. For each tag the pattern is:
 * parse the message, call the callback, then run the parser's closing call. The callback therefore
 * sees fully parsed fields before that closing call runs.
 */
public abstract class RoomMessageHandler extends DelegatingSocketListener {
    public RoomMessageHandler(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean handleMessage(int msgTag, JSONObject json) {
        // The delegate gets the first chance at every tag. A tag it handles still reaches the
        // cases below: a room fragment's handler wraps its base fragment's, which claims the same
        // tags.
        boolean handled = super.handleMessage(msgTag, json);
        switch (msgTag) {
            case 10010399: {
                // The callback gets the RoomInfo object held by the parser, not a separate result.
                PkInfoParser infoParser = new PkInfoParser(json);
                infoParser.parse();
                onAnchorChanged(infoParser.pkInfo);
                infoParser.onParsed();
                handled = true;
                break;
            }

            case 10010400: {
                PkFansParser fansParser = new PkFansParser(json);
                fansParser.parse();
                // The whole parser is handed over, so the callback reads whichever fields it needs
                // before doNothing() runs.
                onPkResultReceived(fansParser);
                fansParser.doNothing();
                handled = true;
                break;
            }

            case 10010401: {
                PropExchangeParser exchangeParser = new PropExchangeParser(json);
                // For this parser, onInit stands where the other cases call parse, and onRelease
                // is its closing call.
                exchangeParser.onInit();
                // source goes to items1 and target to items2.
                onTeamChanged(exchangeParser.source, exchangeParser.target);
                exchangeParser.onRelease();
                handled = true;
                break;
            }

            case 10010405: {
                PkStatusParser statusParser = new PkStatusParser(json);
                statusParser.parse();
                onPkEnded(statusParser);
                statusParser.doNothing();
                handled = true;
                break;
            }

            case 10010406: {
                PkActorMessage pkActorMessage = new PkActorMessage(json);
                pkActorMessage.parseFields();
                // pkId and actorId are passed in that order, matching the callback's parameters.
                onGiftCountChanged(pkActorMessage.pkId, pkActorMessage.actorId);
                pkActorMessage.finish();
                handled = true;
                break;
            }

            // a positive userId, else a positive code, else only the invite id is delivered
            case 10010411: {
                PkInviteParser liveUserParser = new PkInviteParser(json);
                liveUserParser.parse();
                if (liveUserParser.userId > 0L) {
                    // portrait is passed exactly as received here, unlike tags 10010530 and
                    // 10010534, which wrap it in an image URL.
                    onPkInvite(liveUserParser.inviteId, liveUserParser.userId, liveUserParser.nickname, liveUserParser.portrait);
                } else if (liveUserParser.code > 0) {
                    onLiveModeChanged(liveUserParser.code);
                } else {
                    onUserLeft(liveUserParser.inviteId);
                }
                liveUserParser.reset();
                handled = true;
                break;
            }

            case 10010412: {
                InviteResultParser superAdminParser = new InviteResultParser(json);
                superAdminParser.parse();
                // The parser's inviteId is what reaches onUserJoined's userId parameter.
                onUserJoined(superAdminParser.inviteId);
                superAdminParser.onParsed();
                handled = true;
                break;
            }

            case 10010413: {
                InviteResultParser roleParser = new InviteResultParser(json);
                roleParser.parse();
                // This uses the same parser type as 10010412. Here inviteId fills the userId
                // parameter and code fills role.
                onRoleChanged(roleParser.inviteId, roleParser.code);
                roleParser.onParsed();
                handled = true;
                break;
            }

            case 10010414: {
                InviteResultParser parser = new InviteResultParser(json);
                parser.parse();
                // Again InviteResultParser, with inviteId arriving as roomId and code as level.
                onLevelChanged(parser.inviteId, parser.code);
                parser.onParsed();
                handled = true;
                break;
            }

            case 10010415: {
                ActorParser chairmanParser = new ActorParser(json);
                chairmanParser.parse();
                // ActorParser also serves tag 10010541. Here actorId and code go to
                // onChairmanChanged.
                onChairmanChanged(chairmanParser.actorId, chairmanParser.code);
                chairmanParser.onFinish();
                handled = true;
                break;
            }

            case 10010416: {
                ActorIdParser actorIdParser = new ActorIdParser(json);
                actorIdParser.parse();
                onUserMuted(actorIdParser.actorId);
                actorIdParser.reset();
                handled = true;
                break;
            }

            case 10010417: {
                PkIdParser pkIdParser = new PkIdParser(json);
                pkIdParser.parse();
                // The parser's pkId is what onUserKicked receives.
                onUserKicked(pkIdParser.pkId);
                pkIdParser.onParsed();
                handled = true;
                break;
            }

            case 10010427:
                // This tag carries no payload that is read; only the callback fires.
                onPkBegin();
                handled = true;
                break;

            case 10010428: {
                PropListParser acquirepropParser = new PropListParser(json);
                // PropListParser fills propList during onInit and is closed with onRelease. The
                // list reaches onSeatListUpdated.
                acquirepropParser.onInit();
                onSeatListUpdated(acquirepropParser.propList);
                acquirepropParser.onRelease();
                handled = true;
                break;
            }

            case 10010429: {
                PkPropListParser pkParser = new PkPropListParser(json);
                // PkPropListParser is started with onStart and closed with onParsed. Tag 10022014
                // uses the same type and also passes propResource.
                pkParser.onStart();
                onAudienceListUpdated(pkParser.propList);
                pkParser.onParsed();
                handled = true;
                break;
            }

            case 10010431: {
                PropActionParser bannedMessage = new PropActionParser(json);
                bannedMessage.parse();
                // The parser's actorId fills onRoomBanned's startTime parameter, and propId fills
                // propId.
                onRoomBanned(bannedMessage.userId, bannedMessage.nickname, bannedMessage.propId, bannedMessage.actorId);
                bannedMessage.doNothing();
                handled = true;
                break;
            }

            case 10010432: {
                UserBasicParser changeParser = new UserBasicParser(json);
                changeParser.parse();
                onUserNameChanged(changeParser.userId, changeParser.nickname);
                changeParser.reset();
                handled = true;
                break;
            }

            case 10010433: {
                PunishmentListParser listParser = new PunishmentListParser(json);
                listParser.onStart();
                // punishmentList is delivered to onPkListUpdated, which takes a list of Tag.
                onPkListUpdated(listParser.punishmentList);
                listParser.onParsed();
                handled = true;
                break;
            }

            case 10010434: {
                PunishmentParser punishParser = new PunishmentParser(json);
                punishParser.parse();
                // punishmentContent arrives as the content parameter.
                onMessageReceived(punishParser.userId, punishParser.nickname, punishParser.punishmentContent);
                punishParser.doNothing();
                handled = true;
                break;
            }

            case 10010435: {
                ActorPunishmentParser parser = new ActorPunishmentParser(json);
                parser.onStart();
                // actorId fills the roomId parameter and punishmentContent fills remark.
                onKickedOut(parser.actorId, parser.nickname, parser.punishmentContent);
                parser.onParsed();
                handled = true;
                break;
            }

            case 10010436: {
                PkResultMessage resultMessage = new PkResultMessage(json);
                resultMessage.parseFields();
                // pkId is passed as roomId and endPkResults as the Badge list.
                onUserListUpdated(resultMessage.pkId, resultMessage.endPkResults);
                resultMessage.finish();
                handled = true;
                break;
            }

            case 10010505: {
                PunishmentResultParser templateParser = new PunishmentResultParser(json);
                templateParser.parse();
                // Unlike most cases, no closing call follows the callback here. The same holds for
                // tags 10010509 and 10010510.
                onTemplateChanged(templateParser.code);
                handled = true;
                break;
            }

            case 10010506:
                // Tags 10010506 and 10010507 carry no fields; each only fires its callback.
                onPkCanceled();
                handled = true;
                break;

            case 10010507:
                onPkTimeout();
                handled = true;
                break;

            case 10010509: {
                UserInfoParser userInfoParser = new UserInfoParser(json);
                userInfoParser.parse();
                // The parser's pkInfo, a RoomInfo, is what onFollowResult receives.
                onFollowResult(userInfoParser.pkInfo);
                handled = true;
                break;
            }

            case 10010510: {
                PkTotalParser pkStatusParser = new PkTotalParser(json);
                pkStatusParser.parse();
                // The source total, pkId and the target total are passed in the order the callback
                // declares.
                onPkStatusChanged(pkStatusParser.sourcePkTotal, pkStatusParser.pkId, pkStatusParser.targetPkTotal);
                handled = true;
                break;
            }

            case 10010511: {
                int pkId = 0;
                // This is the only case that checks json for null. pkId stays 0 when json is null
                // or lacks the key, and it is read as an int here.
                if (json != null && json.has("pkId")) {
                    pkId = json.optInt("pkId");
                }
                onPkIdChanged(pkId);
                handled = true;
                break;
            }

            case 10010519: {
                PkScoreParser pointParser = new PkScoreParser(json);
                pointParser.parse();
                // score is passed as a Range object.
                onScoreChanged(pointParser.score);
                pointParser.onParsed();
                handled = true;
                break;
            }

            case 10010530: {
                PkInviteParser pkInviteParser = new PkInviteParser(json);
                pkInviteParser.parse();
                // The portrait is wrapped with the image base in front and !60 after it, so a
                // portrait value p becomes base + p + "!60".
                onPkInvited(pkInviteParser.inviteId, pkInviteParser.userId, pkInviteParser.nickname, "http://img.example/res" + pkInviteParser.portrait + "!60");
                pkInviteParser.reset();
                handled = true;
                break;
            }

            case 10010531: {
                InviteParser inviteParser = new InviteParser(json);
                inviteParser.parse();
                // inviteId is passed in onVoteChanged's roomId slot.
                onVoteChanged(inviteParser.inviteId, inviteParser.userId);
                inviteParser.doNothing();
                handled = true;
                break;
            }

            case 10010532:
                // This calls json without a null check, as do the direct reads for 10010538,
                // 10010543 and 10010546. A missing inviteId reads as 0.
                onInvited(json.optLong("inviteId"));
                handled = true;
                break;

            case 10010534: {
                PkInviteParser recParser = new PkInviteParser(json);
                recParser.parse();
                // Only userId, nickname and the wrapped portrait are delivered; the parser's
                // inviteId is not used.
                onInviteReceived(recParser.userId, recParser.nickname, "http://img.example/res" + recParser.portrait + "!60");
                recParser.reset();
                handled = true;
                break;
            }

            case 10010536: {
                InviteParser roomOwnerParser = new InviteParser(json);
                roomOwnerParser.parse();
                // This uses the same parser type as 10010531, with inviteId and userId passed to
                // onRoomOwnerChanged.
                onRoomOwnerChanged(roomOwnerParser.inviteId, roomOwnerParser.userId);
                roomOwnerParser.doNothing();
                handled = true;
                break;
            }

            case 10010538:
                // pkId is read as long and state as int, and each is 0 when absent.
                onStateChanged(json.optLong("pkId"), json.optInt("state"));
                handled = true;
                break;

            case 10010541: {
                ActorParser pkEndParser = new ActorParser(json);
                pkEndParser.parse();
                // ActorParser again, with code arriving as onPkFinished's roomId parameter.
                onPkFinished(pkEndParser.actorId, pkEndParser.code);
                pkEndParser.onFinish();
                handled = true;
                break;
            }

            case 10010542:
                onPkSettled();
                handled = true;
                break;

            case 10010543:
                onCodeReceived(json.optInt("code"));
                handled = true;
                break;

            case 10010544: {
                PkStageParser roomInfoParser = new PkStageParser(json);
                roomInfoParser.parse();
                // This parser exposes its RoomInfo through getPkInfo() rather than a field.
                onFollowRemoved(roomInfoParser.getPkInfo());
                roomInfoParser.onParsed();
                handled = true;
                break;
            }

            case 10010545: {
                PkStatusParser giftParser = new PkStatusParser(json);
                giftParser.parse();
                // This uses the same parser type as 10010405, but the fields are unpacked. userId
                // fills toUserId and pkTotal fills the roomId parameter.
                onGiftReceived(giftParser.pkId, giftParser.userId, giftParser.pkTotal);
                giftParser.doNothing();
                handled = true;
                break;
            }

            case 10010546:
                onUserIdReceived(json.optLong("userId"));
                handled = true;
                break;

            case 10010547: {
                PropListMessage userList = new PropListMessage(json);
                userList.parseFields();
                // The parsed props list goes to onTeamListUpdated as a list of PagedItems.
                onTeamListUpdated(userList.props);
                userList.finish();
                handled = true;
                break;
            }

            case 10022014: {
                PkPropListParser propListParser = new PkPropListParser(json);
                propListParser.onStart();
                // propResource comes first, then the same propList field that 10010429 delivers.
                onOnlineListUpdated(propListParser.propResource, propListParser.propList);
                propListParser.onParsed();
                handled = true;
                break;
            }

            case 10022015: {
                PropActionParser actionParser = new PropActionParser(json);
                actionParser.parse();
                // Positional mapping: the parser's userId fills pkId, propId fills userId, and
                // actorId fills startTime.
                onPkStart(actionParser.code, actionParser.userId, actionParser.nickname, actionParser.propId, actionParser.actorId);
                actionParser.doNothing();
                handled = true;
                break;
            }
        }
        // true for any tag in the switch; otherwise this is the delegate's result.
        return handled;
    }

    public abstract void onPkStart(int code, long pkId, String nickname, long userId, long startTime);

    public abstract void onRoomBanned(long userId, String nickname, long propId, long startTime);

    public abstract void onUserListUpdated(long roomId, ArrayList<Badge> userList);

    public abstract void onPkResultReceived(PkFansParser result);

    public abstract void onPkEnded(PkStatusParser parser);

    public abstract void onTemplateChanged(int id);

    public abstract void onRoomOwnerChanged(long roomId, long userId);

    public abstract void onGiftCountChanged(long pkId, long actorId);

    public abstract void onUserNameChanged(long userId, String nickName);

    public abstract void onScoreChanged(Range score);

    public abstract void onPkSettled();

    public abstract void onRoleChanged(long userId, int role);

    public abstract void onUserJoined(long userId);

    public abstract void onVoteChanged(long roomId, long userId);

    public abstract void onMessageReceived(long userId, String nickname, String content);

    public abstract void onPkBegin();

    public abstract void onAnchorChanged(RoomInfo info);

    public abstract void onCodeReceived(int code);

    public abstract void onFollowRemoved(RoomInfo roomInfo);

    public abstract void onPkCanceled();

    public abstract void onPkTimeout();

    public abstract void onTeamChanged(PagedItems items1, PagedItems items2);

    public abstract void onInvited(long inviteId);

    public abstract void onInviteReceived(long userId, String nickName, String portrait);

    public abstract void onChairmanChanged(long userId, int code);

    public abstract void onStateChanged(long pkId, int state);

    public abstract void onLiveModeChanged(int mode);

    public abstract void onPkFinished(long userId, int roomId);

    public abstract void onUserLeft(long userId);

    public abstract void onSeatListUpdated(ArrayList<RoomItem> list);

    public abstract void onUserMuted(long userId);

    public abstract void onGiftReceived(long pkId, long toUserId, long roomId);

    public abstract void onUserIdReceived(long userId);

    public abstract void onOnlineListUpdated(String propResource, ArrayList<RoomItem> list);

    public abstract void onKickedOut(long roomId, String nickName, String remark);

    public abstract void onFollowResult(RoomInfo info);

    public abstract void onUserKicked(long pkId);

    public abstract void onTeamListUpdated(ArrayList<PagedItems> list);

    public abstract void onAudienceListUpdated(ArrayList<RoomItem> list);

    public abstract void onPkInvited(long inviteId, long userId, String nickName, String portrait);

    public abstract void onPkListUpdated(ArrayList<Tag> punishmentList);
    
    public abstract void onLevelChanged(long roomId, int level);
    
    public abstract void onPkIdChanged(int pkId);

    public abstract void onPkInvite(long pkId, long toNmber, String toName, String pic);

    public abstract void onPkStatusChanged(int maxPoints, int pkId, int roomId);


}
