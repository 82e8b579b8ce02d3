/*
 * Gift panel controller for rooms whose receivers are the artists on stage plus the members
 * already sent gifts. addArtistGift parses artist data from a message, and syncGifts merges it
 * with sentGifts into GiftSelection's shared extras list. The gift panel is then asked to reload
 * on the main thread. Panel refreshes also send a refresh request over the socket.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.poplayout.RoomGiftPopup;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPopup;
import com.galmeto.meshow.room.struct.ArtistInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Room gift panel controller that uses RoomGiftPopup. Its receivers are the artists on stage and
 * the members already chosen, not the room's own user.
 */
public class RoomGiftManager extends GiftPanelController {
    public RoomGiftManager(
            Context context,
            View container,
            RoomCallbacks.PanelCallback callback,
            RoomPopup popupHost,
            Dialog dialog,
            long userId, int initPage, RoomCallback roomCallback) {
        super(context, container, callback, popupHost, dialog, userId, initPage, roomCallback);
    }

    @Override
    protected VertRoomGiftPopup removeGiftsForOtherRoom() {
        // Supplies a RoomGiftPopup anchored at the pop manager's anchor view as this room type's
        // panel popup.
        return new RoomGiftPopup(hostContext, popManager.getAnchorView());
    }

    @Override
    protected void updateGiftSelection(UserBean cfgBean) {
        // do nothing for room gift
    }

    @Override
    protected void onPanelRefresh(int giftRadio) {
        // The socket refresh request goes out before the inherited refresh runs.
        String msg = SocketMessageBuilder.buildRefreshRequest();
        socketSender.onText(msg);
        super.onPanelRefresh(giftRadio);
    }

    /**
     * The artists on stage, from the "data" object of the room's artist receiver message: each
     * entry of its "artistList" array becomes an ArtistInfo, and the list goes to syncGifts. A null
     * object changes nothing; a missing array clears the artists.
     */
    public void addArtistGift(JSONObject data) {
        if (data == null) {
            return;
        }
        ArrayList<ArtistInfo> artistInfos = new ArrayList<>();
        JSONArray list = data.optJSONArray("artistList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ArtistInfo artistInfo = new ArtistInfo();
                artistInfo.artistId = item.optLong("artistId");
                artistInfo.nickName = item.optString("nickname");
                artistInfo.poster = item.optString("poster");
                artistInfos.add(artistInfo);
            }
        }
        syncGifts(artistInfos);
    }

    public void syncGifts(ArrayList<ArtistInfo> artistInfos) {
        // extras belongs to the GiftSelection singleton and is rebuilt from scratch on each call,
        // so artists missing from the new list drop out.
        GiftSelection.getInstance().extras.clear();
        for (ArtistInfo artistInfo : artistInfos) {
            // Artists get user id 0 and are told apart by artistId, so an artist with id 7 becomes
            // the member (0, 7).
            RoomMember rm = new RoomMember(0,
                    artistInfo.nickName,
                    artistInfo.poster);
            rm.artistId = artistInfo.artistId;
            GiftSelection.getInstance().extras.add(rm);
        }

        // 添加列表中还没有的成员
        for (RoomMember m : sentGifts) {
            // A sent member is skipped only when an extras entry has both the same user id and the
            // same artistId. A sent member (0, 7) therefore merges with artist 7 instead of
            // showing twice.
            boolean contain = false;
            for (RoomMember rm : GiftSelection.getInstance().extras) {
                if (m.getUserId() == rm.getUserId() && m.artistId == rm.artistId) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                GiftSelection.getInstance().extras.add(m);
            }
        }

        if (giftPanel != null) {
            // The reload is posted to the host context's main looper, so it runs on the UI thread
            // whichever thread called syncGifts.
            new Handler(hostContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    giftPanel.requestGiftList();
                }
            });
        }
    }
}
