/*
 * A VisitRecordManager whose content view is a RoomTopBarInfoView. Back presses from a key event
 * go to that view's guide.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomTopBarInfoView;

public class VertPanelManager extends VisitRecordManager {
    private Context context;
    public VertPanelManager(RoomControl roomControl, Context context, View viewRoot, MeshowVertProgramFragment.TitleBarListener onPanelClickListener) {
        super(roomControl, context, viewRoot, onPanelClickListener);
        this.context = context;
    }

    @Override
    protected RoomPanelView createContentView() {
        return createPanelView();
    }

    /**
     * Each call builds a new view; subclasses can override this to supply another top-bar view.
     */
    protected RoomTopBarInfoView createPanelView() {
        return new RoomTopBarInfoView();
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        super.onRoomInfo(roomInfo);
    }

    @Override
    public boolean handleBack(boolean isKeyEvent) {
        // For a key event, the result of hideGuide decides whether the back press counts as
        // handled. The cast assumes view holds the RoomTopBarInfoView from createPanelView.
        if (isKeyEvent) {
            return ((RoomTopBarInfoView) view).hideGuide();
        }
        return super.handleBack(false);
    }
}
