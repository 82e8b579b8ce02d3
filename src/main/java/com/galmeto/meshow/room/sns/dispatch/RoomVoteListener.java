/*
 * Handles vote, mic-seat and session tags after the delegate listener declines them. Vote start
 * and result messages are deserialised whole into VoteInfo with Gson. Vote detail comes from a
 * nested JSON string, and vote end and total updates are read field by field. Seat and mode tags
 * pass one or two fields, or parsed RoomMember objects, to callbacks. Callbacks that are called
 * here but not declared here are inherited from its supertypes, including the mic callback
 * interface it implements.
 */
package com.galmeto.meshow.room.sns.dispatch;

import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.RoomMicMemberParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.struct.VoteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RoomVoteListener extends DelegatingSocketListener implements VertRoomCallback.MicCallback {
    public RoomVoteListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean handleMessage(int msgTag, JSONObject json) {
        boolean handled = super.handleMessage(msgTag, json);
        // Returning early keeps a tag the delegate claimed from also firing a callback here.
        if (handled) {
            return handled;
        }

        switch (msgTag) {
            case 10021000:{
                // The whole message, MsgTag included, is given to Gson, which fills only the
                // fields VoteInfo declares.
                onVoteStarted(GsonUtil.fromJson(json.toString(), VoteInfo.class));
                handled = true;
                break;
            }
            case 10021001: {
                String data = json.optString("roomVoteDetailDTO");
                // When roomVoteDetailDTO is absent or empty, the callback is skipped but the tag
                // is still reported handled.
                if (!TextUtils.isEmpty(data)) {
                    onVoteDetailReceived(GsonUtil.fromJson(data, VoteInfo.class));
                }
                handled = true;
                break;
            }
            case 10021002: {
                long roomVoteId = json.optLong("roomVoteId");
                long roomId = json.optLong("roomId");
                onVoteEnded(roomVoteId, roomId);
                handled = true;
                break;
            }
            case 10021003: {
                onVoteResultReceived(GsonUtil.fromJson(json.toString(), VoteInfo.class));
                handled = true;
                break;
            }

            case 10021004: {
                long roomVoteId = json.optLong("roomVoteId");
                long roomId = json.optLong("roomId");
                long userId = json.optLong("userId");
                int total = json.optInt("total");
                // userId is passed before roomId, matching the parameter order of
                // onVoteTotalUpdated rather than the order the fields are read.
                onVoteTotalUpdated(roomVoteId, userId, roomId, total);
                handled = true;
                break;
            }

            case 20020102: {
                onCheckLogin();
                handled = true;
                break;
            }

            case 61000011: {
                onIndexChanged(json.optInt("reason"));
                // The application's foreground notification runs only after onIndexChanged has
                // returned.
                KKCommonApplication.getInstance().onEnterForeground();
                handled = true;
                break;
            }

            case 61000013: {
                onSeatRemoved(json.optLong("userId"), json.optInt("reason"));
                handled = true;
                break;
            }

            case 61000003: {
                // The flag is true only when roomLiveMode is exactly 2. A missing field defaults
                // to 0 and gives false.
                onVisibilityChanged(json.optInt("roomLiveMode", 0) == 2);
                handled = true;
                break;
            }

            case 61000021: {
                onSeatUpdate(json.optLong("userId"), json.optInt("type"));
                handled = true;
                break;
            }

            case 61000023: {
                onSeatChanged(json.optLong("userId"), json.optInt("state"));
                handled = true;
                break;
            }

            case 61000004: {
                JSONArray liveUsers = json.optJSONArray("liveList");
                // A null liveList runs the loop zero times. Each entry has its own try, so one bad
                // entry is skipped without stopping the rest.
                for (int i = 0; liveUsers != null && i < liveUsers.length(); i++) {
                    try {
                        JSONObject member = liveUsers.optJSONObject(i);
                        RoomMicMemberParser parser = new RoomMicMemberParser(member);
                        parser.parseMicMemberInfo();
                        onLiveItemAdded(parser.getMemberInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handled = true;
                break;
            }

            // Both tags deliver a single liveUser object. No try surrounds this parse, so any
            // exception it throws propagates out of handleMessage.
            case 61000010:
            case 61000012: {
                JSONObject liveUser = json.optJSONObject("liveUser");
                RoomMicMemberParser parser = new RoomMicMemberParser(liveUser);
                parser.parseMicMemberInfo();
                onLiveItemAdded(parser.getMemberInfo());
                handled = true;
                break;
            }

            case 61000015: {
                // templateId is 0 when the field is missing.
                onMicTemplate(json.optInt("templateId", 0));
                handled = true;
                break;
            }

            case 61000018: {
                JSONArray jRanks = json.optJSONArray("positions");
                JSONArray jHide = json.optJSONArray("hide");
                // fullScreen is 0 when absent.
                long fullScreen = json.optLong("fullScreen", 0);
                ArrayList<Long> mRanks = new ArrayList<Long>();
                ArrayList<Long> mHide = new ArrayList<Long>();
                if (null != jRanks) {
                    try {
                        // An element that cannot be read as a long ends the loop but keeps the
                        // entries already added. For example, positions [3, "x", 5] yields [3].
                        for (int i = 0; i < jRanks.length(); i++) {
                            mRanks.add(jRanks.getLong(i));
                        }
                    } catch (Exception ex) {

                    }
                }

                if (null != jHide) {
                    try {
                        for (int i = 0; i < jHide.length(); i++) {
                            // The hide list follows the same rule: reading stops at the first
                            // unreadable element.
                            mHide.add(jHide.getLong(i));
                        }
                    } catch (Exception ex) {
                    }

                }


                // This runs even when both arrays were missing, in which case it gets two empty
                // lists.
                onUsersChanged(fullScreen, mRanks, mHide);
                handled = true;
                break;
            }

            case 35:
                onClear();
                handled = true;
                break;

            case 61000000:
                onReset();
                handled = true;
                break;

            case 38:
                onMessage(json.optString("channelId"));
                handled = true;
                break;

            case 61000007:
                onNotice(json.optString("channelId"));
                handled = true;
                break;

            // acknowledged without further handling
            case 61100012:
                handled = true;
                break;
        }

        return handled;
    }

    public abstract void onVoteTotalUpdated(long roomVoteId, long userId, long roomId, int total);

    public abstract void onVoteStarted(VoteInfo voteInfo);

    public abstract void onVoteEnded(long roomVoteId, long roomId);

    public abstract void onLiveItemAdded(RoomMember memberInfo);

    public abstract void onVoteDetailReceived(VoteInfo voteInfo);

    public abstract void onVoteResultReceived(VoteInfo voteInfo);

    /**
     * Unlike the other callbacks declared here, this one is protected.
     */
    protected abstract void onCheckLogin();
}
