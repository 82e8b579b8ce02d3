/*
 * Maps three artist tags to abstract callbacks once the delegate listener has declined them.
 * Receiver info and artist info are both parsed into an ArtistMessage before the callback runs.
 * The earnings update passes artistId and earnTotal straight from the JSON. Unmatched tags return
 * false.
 */
package com.galmeto.meshow.room.sns.dispatch;

import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.sns.parser.ArtistMessage;

import org.json.JSONObject;

public abstract class ArtistMessageListener extends DelegatingSocketListener {
    public ArtistMessageListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean handleMessage(int msgTag, JSONObject json) {
        boolean handled = super.handleMessage(msgTag, json);
        if (handled) {
            return handled;
        }

        switch (msgTag) {
            case 10010395:
            {
                Logger.info("GuestMessageInListener", "GuestMessageInListener receive ROOM_ARTIST_RECEIVER_INFO ");
                ArtistMessage artistMessage = new ArtistMessage(json);
                // parse() runs before the callback so the message already carries its fields when
                // the subclass reads it.
                artistMessage.parse();
                onArtistReceiverInfo(artistMessage);
                handled = true;
                break;
            }
            case 10010396:
            {
                ArtistMessage guestMessage = new ArtistMessage(json);
                guestMessage.parse();
                onArtistInfo(guestMessage);
                handled = true;
                break;
            }
            case 10010397:
            {
                // optLong returns 0 for a missing artistId or earnTotal instead of throwing.
                long artistId = json.optLong("artistId");
                long earnTotal = json.optLong("earnTotal");
                onArtistEarnUpdated(artistId, earnTotal);
                handled = true;
                break;
            }
        }
        // A false result means neither the delegate nor this class recognised the tag.
        return handled;
    }

    public abstract void onArtistReceiverInfo(ArtistMessage artistInfo);
    public abstract void onArtistInfo(ArtistMessage artistInfo);
    public abstract void onArtistEarnUpdated(long artistId, long earnTotal);
}
