/*
 * Contract for the room info bars: bind wires views to callbacks, then bindUser, the follow-button
 * toggles and setOnlineCount update them.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public interface RoomInfoListener {
    void bind(View rootView, RoomCallbacks.RoomInfoCallbacks callbacks);
    void bindUser(GiftListInfo userBean);
    void hideFollowButton();
    void showFollowButton();
    void setOnlineCount(int count);
}
