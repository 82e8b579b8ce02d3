package com.galmeto.kkcommon.room.impl;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;

/**
 * Carries out RoomControl calls by forwarding them to the room behind the wrapped fragment. Almost
 * every method first checks hasRoom and does nothing when either the fragment or its room info is
 * null. Many methods cast the room info to BaseKKRoom, so a room of another type throws
 * ClassCastException. Each method calls exactly the room method written in its body, whatever the
 * interface method is named. open and restoreLayout do not check hasRoom, so they need a non-null
 * fragment with room info.
 */
public class RoomActionAdapter implements RoomControl {
    /**
     * May be null; hasRoom guards most uses, but open, restoreLayout and setEnabledWithDelay read
     * it directly.
     */
    BaseRoomFragment fragment;

    public RoomActionAdapter(BaseRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void open() {
        // When the type's second flag is set, the room goes back to portrait and the main
        // fragment. Otherwise it switches to landscape, but only if a fragment is registered at
        // page 2.
        if (BasicLibUtils.RoomTypeMap.isSecondFlagSet(fragment.getType())) {
                restoreLayout();
        } else {
            // page 2 is the horizontal fragment
            if (RoomFragmentManager.getInstance().getFragment(2) == null) {
                // When page 2 is missing, nothing changes; debug builds show a toast.
                if (RuntimeConfig.DEBUG) CommonUtil.showToast("no hori fragment");
            } else {
                // Orientation is changed before the fragment switch, and the page report is made
                // only after both steps succeed.
                fragment.getRoomInfo().enterLandscape();
                fragment.getRoomInfo().switchToSecondFragment();
                RemarkReporter.insertNormalPage(fragment.getRoomInfo(), "300", "221");
            }
        }
    }

    public void restoreLayout() {
        fragment.getRoomInfo().enterPortrait();
        fragment.getRoomInfo().switchToMainFragment();
    }

    @Override
    public void setEnabledWithDelay(boolean enabled, int delayMillis) {
        if (enabled) {
            fragment.getRoomInfo().onGameHeightChanged(delayMillis);
        } else {
            fragment.getRoomInfo().onLayoutChanged();
        }
    }

    @Override
    public void close() {
        if (!hasRoom()) return;
        fragment.getRoomInfo().exitRoom();
    }

    @Override
    public void pause() {
        // Also requires the fragment to be ready, so a reconnect is never requested before then.
        if (!hasRoom() || !fragment.isReady()) return;
        fragment.getRoomInfo().requestReconnect();
    }

    @Override
    public void onText(String text) {
        // A null text is dropped before any room access.
        if (text == null || !hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).sendSocketMessage(text);
    }

    @Override
    public boolean isActive() {
        // Reports true when there is no room at all, or when the room is finishing. It returns
        // false only while a live room exists and is not finishing.
        return !hasRoom() || ((BaseKKRoom) fragment.getRoomInfo()).isFinishing();
    }

    @Override
    public void onEvent(int what, String value) {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).getRoomCallback().onCommand(what, value);
    }


    @Override
    public void onStop() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).getRoomCallback().onEnter();
    }

    @Override
    public void resume() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).getRoomCallback().onExit();
    }

    @Override
    public void onRefresh() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).runPendingConnect();
    }

    @Override
    public void setVolume(int volume) {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).showBackground(volume);
    }


    @Override
    public void refresh() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).pauseVideo();
    }

    @Override
    public void destroy() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).showVideo();
    }

    @Override
    public void hide() {
        if (!hasRoom()) return;
        ((BaseKKRoom) fragment.getRoomInfo()).hideVideo();
    }

    @Override
    public String getTag() {
        // Returns null when there is no room, so callers must handle a null tag.
        return !hasRoom() ? null : ((BaseKKRoom) fragment.getRoomInfo()).getEnterFrom();
    }

    public boolean hasRoom() {
        // True only when both the fragment and its room info are non-null.
        return !(fragment == null || fragment.getRoomInfo() == null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!hasRoom()) return;
        // true refreshes the background once, and false calls the other refresh method.
        if (enabled) {
            ((BaseKKRoom) fragment.getRoomInfo()).refreshRoomBackgroundOnce();
        } else {
            ((BaseKKRoom) fragment.getRoomInfo()).refreshRoomBackground();
        }
    }

}
