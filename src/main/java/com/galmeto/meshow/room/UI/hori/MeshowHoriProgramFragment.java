package com.galmeto.meshow.room.UI.hori;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.ProgRoomOwnerParser;
import com.galmeto.meshow.room.sns.dispatch.ActorEventListener;

/**
 * Horizontal program room (room type 8).
 */
public class MeshowHoriProgramFragment extends HoriFragment {
    private MessageListener roomSocketListener;

    @Override
    public int getType() {
        return BasicLibUtils.RoomTypeMap.encodeHigh(8);
    }

    /**
     * The actor on stage goes to the anchor info, as the portrait program room hands it to its top
     * bar; the other events keep the default handling.
     */
    @Override
    public MessageListener getSocketHandler() {
        if (roomSocketListener == null) {
            roomSocketListener = new ActorEventListener(super.getSocketHandler()) {
                @Override
                public void onActorInfo(ProgRoomOwnerParser actorInfo) {
                    infoPanel.onNewActor(actorInfo.owner);
                }

                @Override
                public void onActorRankUpdated(long rank, long userId) {
                }

                @Override
                public void onActorEnter() {
                }
            };
        }
        return roomSocketListener;
    }
}
