/*
 * Contract for a gold-task page that creates its view, tracks visibility and can reload, on top of
 * the lifecycle calls inherited from AdapterFooterListener.
 */
package com.galmeto.meshow.goldtask;

import android.view.View;

import com.galmeto.kkcommon.listener.AdapterFooterListener;

public interface GoldTaskView extends AdapterFooterListener {
    View createView();
    void setVisibleState(boolean visible, boolean animation);
    void reload();
}
