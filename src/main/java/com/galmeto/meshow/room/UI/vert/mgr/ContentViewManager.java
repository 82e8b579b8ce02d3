/*
 * Builds the vertical room's content view as a GuardTopBarView: createContentView delegates to
 * createMicView, and the constructor hides that view's guard button once the VertMicManager
 * constructor has run. The null check lets construction finish when no view was set.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.meshow.room.UI.vert.VertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardTopBarView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

public class ContentViewManager extends VertMicManager {
    @Override
    protected RoomPanelView createContentView() {
        // Returns whatever createMicView builds, so overriding createMicView also changes the
        // content view and the type the constructor casts to.
        return createMicView();
    }

    public ContentViewManager(
            RoomControl roomControl,
            Context context,
            View container, VertFragment.TopLineCallback topLineCallback) {
        super(roomControl, context, container, topLineCallback);
        // The cast relies on createContentView returning createMicView's GuardTopBarView. Keep the two
        // overrides in step.
        if (view != null) {
            ((GuardTopBarView) view).hideGuardButton();
        }
    }

    @Override
    protected GuardTopBarView createMicView() {
        return new GuardTopBarView();
    }
}
