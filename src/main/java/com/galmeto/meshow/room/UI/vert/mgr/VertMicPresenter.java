/*
 * Mic presenter for the vertical room. Of the MicCallback methods it implements, only
 * onMicTemplate does anything: it stores the template id and may move the mic view. Every other
 * mic event is accepted and ignored.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.ArrayList;

public class VertMicPresenter extends BaseMicPresenter implements VertRoomCallback.MicCallback {

    public VertMicPresenter(Context context, View rootView, long roomId, int anim_voiceon_speaker,
                            RoomCallbacks.MicControlCallback controller, boolean isHost) {
        super(context, rootView, roomId, anim_voiceon_speaker, controller, isHost);
    }

    @Override
    public void onMicTemplate(int template) {
        // The id is stored before the view check, so MicTemplateManager holds the current template
        // even when micView is null.
        MicTemplateManager.getInstance().setCurrentTemplateId(template);
        // Special templates push the mic view down 83dp. Other templates do not reset the offset,
        // so it stays once set. The offset is skipped if micView is not built yet.
        if (MicTemplateManager.isSpecialTemplateId(template) && micView != null) {
            micView.setTopOffset(CommonUtil.dpToPx(83));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onUsersChanged(long roomId, ArrayList<Long> firstUsers, ArrayList<Long> secondUsers) {

    }

    @Override
    public void onSeatUpdate(long userId, int value) {

    }

    @Override
    public void onSeatChanged(long userId, int value) {

    }

    @Override
    public void onSeatRemoved(long userId, int value) {

    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onNotice(String notice) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onReset() {

    }
}
