/*
 * A Dialog subclass with a static holder that tracks one dialog, its recycler view with a scroll
 * listener, a records adapter and a last-show time. release takes these down in a fixed order: it
 * detaches the scroll listener, zeroes the time, dismisses the dialog and then clears the
 * adapter's records, skipping each one that is null.
 */
package com.galmeto.meshow.room.richlevel;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;

public class RichLevelDialog extends Dialog {

    protected RichLevelDialog() {
        super(null);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public static class RichLevelDialogHolder {
        private RedEnvelopeRecordAdapter dismissCallback;

        private IRecyclerView recyclerView;
        private RecyclerView.OnScrollListener scrollListener;

        private long lastShowTime;
        private RichLevelDialog dialog;

        public boolean isShowing() {
            // False when no dialog has been attached yet.
            return (dialog != null) && dialog.isShowing();
        }

        public void release() {
            if (recyclerView != null) {
                // Detached before the dismiss so the list stops delivering scroll callbacks while
                // it is torn down.
                recyclerView.removeOnScrollListener(scrollListener);
            }

            lastShowTime = 0;

            if (dialog != null) {
                dialog.dismiss();
            }

            if (dismissCallback != null) {
                dismissCallback.clearRecords();
            }
        }


    }

}
