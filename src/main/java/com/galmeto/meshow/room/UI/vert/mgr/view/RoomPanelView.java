package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

/**
 * Panel contract. The implementations here set up their views in bind, which must come before
 * show, hide or showGuideIfNeeded.
 */
public interface RoomPanelView<L> {
     void bind(View rootView, L listener);
     void show();
     void hide();
     void showGuideIfNeeded();
}
