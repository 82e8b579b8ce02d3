package com.galmeto.meshow.room.rank;

import android.content.Context;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.parser.ArtistMessage;
import com.galmeto.meshow.room.sns.parser.RoomIndexParser;
import com.galmeto.kkbasiclib.struct.RoomNode;

import java.util.ArrayList;

/**
 * The rank layout of a room with a visitor and an actor on stage: it follows the actor of the
 * pair, and reloads its ranks when a guest artist comes on stage.
 */
public class SnsPopup extends RoomRankLayout {

    private long visitorId;
    private ArtistMessage artistMessage;

    public SnsPopup(Context context, GiftListInfo roomInfo, RoomCallbacks.OnUserSelectListener listener,
                    BaseRoomFragment room) {
        // rows open their user's card, as the main popup's do in a vertical room (flag 1)
        super(context, roomInfo, listener, room, 1);
    }

    public void bindCallback(ArtistMessage message) {
        artistMessage = message;
        if (isShowing()) {
            loadRankData();
        }
    }

    public ArtistMessage getArtistMessage() {
        return artistMessage;
    }

    public void updateUserPair(long visitorId, long anchorId) {
        this.visitorId = visitorId;
        setRoomId(anchorId);
    }

    public long getVisitorId() {
        return visitorId;
    }

    public void setFans(ArrayList<RoomNode> fans) {
        setRankData(fans);
    }

    public void applyIndex(RoomIndexParser parser) {
        sendRankMessage(parser);
    }
}
