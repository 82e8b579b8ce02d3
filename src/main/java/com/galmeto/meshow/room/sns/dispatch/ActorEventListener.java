/*
 * Adds actor-related room tags to a delegating socket listener. The delegate sees each tag first,
 * and only tags it leaves unhandled are matched here. Recognised tags become callbacks: actor
 * entry, actor down with downActorId, parsed owner info, and a rank update built from the parser's
 * user. Any other tag returns false so the caller can route it elsewhere.
 */
package com.galmeto.meshow.room.sns.dispatch;

import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.ProgRoomOwnerParser;
import com.galmeto.meshow.room.sns.parser.RoomUserListParser;

import org.json.JSONObject;

public abstract class ActorEventListener extends DelegatingSocketListener {
    public ActorEventListener(MessageListener listener) {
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
            case 10010811:
                onActorEnter();
                handled = true;
                break;

            case 10010813:
                // optLong yields 0 when downActorId is absent.
                onActorDown(json.optLong("downActorId"));
                handled = true;
                break;

            case 10010809: {
                ProgRoomOwnerParser infoParser = new ProgRoomOwnerParser(json);
                infoParser.parse();
                onActorInfo(infoParser);
                handled = true;
                break;
            }

            case 10010818: {
                // total and userId both come from the single user the parser builds.
                RoomUserListParser rankParser = new RoomUserListParser(json, 1);
                rankParser.parse();
                // The callback's first parameter is named rank, but it receives the user's total.
                onActorRankUpdated(rankParser.getUser().total, rankParser.getUser().userId);
                handled = true;
                break;
            }
        }

        return handled;
    }

    /**
     * This is a no-op by default, so subclasses override it only when they react to an actor going
     * down.
     */
    public void onActorDown(long userId) {

    }

    public abstract void onActorInfo(ProgRoomOwnerParser rankItems);

    public abstract void onActorRankUpdated(long rank, long userId);

    public abstract void onActorEnter();
}
