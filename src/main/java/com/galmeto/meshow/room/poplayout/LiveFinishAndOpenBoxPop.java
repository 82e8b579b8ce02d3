/*
 * Wraps a bottom-panel manager in a popup with a fixed layout, taking the animation style and the
 * manager from subclasses. Showing the popup shows the manager, every dismissal hides it, messages
 * are forwarded to it, and release tears it down. The constructor calls both abstract methods
 * before subclass field initialisers have run, so overrides must not depend on subclass fields.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.BaseMessage;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomBottomPanel;

public abstract class LiveFinishAndOpenBoxPop extends BasePopWindow {
    protected RoomBottomPanel manager;
    protected RoomPopup helper;
    protected Context context;
    protected RoomBottomPanel.DismissListener tabListener;
    protected View contentView;
    /**
     * Hides the manager whenever the popup closes, whatever dismissed it; it is registered as the
     * last step of the constructor.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Logger.info("dev", "LiveFinishAndOpenBoxPop *** onDismiss");
            if (manager != null) {
                manager.hide();
            }
        }
    };

    /**
     * Starts at -1 and becomes 0 after onHidden or 1 after onShown, so repeated calls of the same
     * kind reach the manager only once.
     */
    private int visibilityState = -1;

    public LiveFinishAndOpenBoxPop(Context context, RoomPopup helper, RoomBottomPanel.DismissListener tabListener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_meshow_live_finish_and_open_box_layout, null));
        setAnimationStyle(getPopAnimationStyle());
        this.context = context;
        contentView = getContentView();
        this.tabListener = tabListener;
        this.helper = helper;
        manager = createManager();
        setOnDismissListener(dismissListener);
    }


    public abstract int getPopAnimationStyle();

    protected abstract RoomBottomPanel createManager();



    public void forwardEvent(BaseMessage msg) {
        if (manager != null) {
            manager.onMessage(msg);
        }
    }

    @Override
    public void showAtBottom(View parent) {
        // A second showAtBottom while the popup is already showing does nothing, so manager.show()
        // is not called twice.
        if (!isShowing()) {
            super.showAtBottom(parent);
            if (manager != null) {
                manager.show();
            }
        }
    }

    /**
     * After this runs the manager is null, so later forwardEvent, showAtBottom, onHidden or
     * onShown calls skip it.
     */
    public void release() {
        context = null;
        tabListener = null;
        if (manager != null) {
            manager.release();
        }
        if (helper != null) {
            if (helper.isShowing()) {
                helper.dismissPopup();
            }
        }
        helper = null;
        manager = null;
    }

    public void onHidden() {
        // Acts only while showing, on screens wider than the base, and only if the last recorded
        // transition was not already this one.
        if (isShowing()
                && AppEnvironment.isScreenWiderThanBase() && visibilityState != 0) {
            visibilityState = 0;
            if (manager != null) {
                manager.onResume();
            }
        }
    }

    public void onShown() {
        if (isShowing()
                && AppEnvironment.isScreenWiderThanBase() && visibilityState != 1) {
            visibilityState = 1;
            if (manager != null) {
                manager.onPause();
            }
        }
    }

}
