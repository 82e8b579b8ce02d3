/*
 * Base for full-width dialogs. show widens the window to match its parent. dismiss runs the
 * subclass hook onDismissed, then the dismiss listener, then removes contentView from rootLayout
 * and container and clears showing.
 */
package com.galmeto.meshow.room.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public abstract class BaseDialog extends Dialog {
    protected RelativeLayout rootLayout;
    protected View contentView;
    protected ViewGroup container;
    protected boolean showing;

    private DialogInterface.OnDismissListener dismissListener;
    protected BaseDialog(){
        super(null);
    }

    protected void removeContentView() {
        // All three views are needed; otherwise nothing is removed.
        if(contentView == null || rootLayout == null || container == null) {
            return;
        }
        rootLayout.removeView(contentView);
        container.removeView(contentView);
    }

    @Override
    public boolean isShowing() {
        // Reports the dialog as showing when the flag is set, even if the window is not.
        return showing ? true : super.isShowing();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDismissed(this);
        if(dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        removeContentView();
        showing = false;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the width applies to the window that was just shown.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    protected abstract void onDismissed(DialogInterface dialog);
}
