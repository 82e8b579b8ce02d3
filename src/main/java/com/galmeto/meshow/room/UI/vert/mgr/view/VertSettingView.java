package com.galmeto.meshow.room.UI.vert.mgr.view;

/**
 * The settings of the contribution bar in the vertical room; a negative count is kept as 0.
 */
public class VertSettingView extends SettingView {

    @Override
    public void setMemberCount(int count) {
        super.setMemberCount(Math.max(0, count));
    }
}
