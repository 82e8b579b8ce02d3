/*
 * Shows a StartPlayGuide in the given RoomPopup, re-showing it when the popup is already open.
 */
package com.galmeto.kk.main.homeFrag;

import android.content.Context;

import com.galmeto.kkcommon.popup.RoomPopup;

public class PollingStarter {

    public interface Callback {
        void onTick();
    }

    private Context context;
    private RoomPopup manager;
    private StartPlayGuide adTask;
    private Callback callback;

    public PollingStarter(Context context, RoomPopup roomPopup, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.manager = roomPopup;
    }

    /**
     * Does nothing if any constructor argument was null. An open popup is dismissed first, and the
     * guide is created once and reused on later calls.
     */
    public void start() {
        if (context == null || manager == null || callback == null)
            return;

        if (manager.isShowing()) {
            manager.dismissPopup();
        }

        if (adTask == null) {
            adTask = new StartPlayGuide(context, callback);
        }
        manager.attachHost(adTask);
        manager.showAtOffset(53);
    }

}
