/*
 * A VisitRecordManager whose content view is a GuardTopBarView. Back presses from a key event go
 * to that view's guide.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.VertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardTopBarView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

public class VertMicManager extends VisitRecordManager {
    private Context context;
    public VertMicManager(RoomControl roomControl, Context context, View viewRoot,
                          VertFragment.TopLineCallback onPanelClickListener) {
        super(roomControl, context, viewRoot, onPanelClickListener);
        this.context = context;
    }

    @Override
    protected RoomPanelView createContentView() {
        return createMicView();
    }

    /**
     * Each call builds a new view; subclasses can override this to supply another top-bar view.
     */
    protected GuardTopBarView createMicView() {
        return new GuardTopBarView();
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        super.onRoomInfo(roomInfo);
    }

    @Override
    public boolean handleBack(boolean isKeyEvent) {
        // For a key event, the result of hideGuide decides whether the back press counts as
        // handled. The cast assumes view holds the GuardTopBarView from createMicView.
        if (isKeyEvent) {
            return ((GuardTopBarView) view).hideGuide();
        }
        // Non-key calls go to the base class with false.
        return super.handleBack(false);
    }

}
