/*
 * Dialog that sends code -65433 to the NavigationTabManager key through RequestDispatcher after
 * showing, and -65432 after dismissal, when it also clears the shared animating flag.
 */
package com.galmeto.meshow.room.dialog;

import android.animation.AnimatorSet;
import android.content.DialogInterface;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;

public class NavigationTabDialog extends BaseDialog {
    private AnimatorSet animatorSet;
    public static boolean animating = false;

    @Override
    protected void onDismissed(DialogInterface dialog) {
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        animating = false;
        // Sent from onDismissed, so it follows super.dismiss() in BaseDialog.
        RequestDispatcher.getInstance().sendToKey("NavigationTabManager", -65432, new Object[0]);
    }

    @Override
    public void show() {
        super.show();
        RequestDispatcher.getInstance().sendToKey("NavigationTabManager", -65433, new Object[0]);
    }
}
