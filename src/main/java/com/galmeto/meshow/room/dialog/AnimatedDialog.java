/*
 * Dialog that refuses a second show while its showing flag is set. On dismissal it cancels its
 * animation, shows the trigger view again if it was hidden, and clears the animating flag, which
 * every instance shares.
 */
package com.galmeto.meshow.room.dialog;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.view.View;

public class AnimatedDialog extends BaseDialog {

    private boolean hasHiddenView;
    public static boolean animating = false;
    private AnimatorSet animatorSet;
    private View triggerView;
    private View anchorView;

    @Override
    protected void onDismissed(DialogInterface dialog) {
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        if(hasHiddenView && triggerView != null) {
            triggerView.setVisibility(View.VISIBLE);
        }
        animating = false;
        anchorView = null;
        showing = false;
    }

    @Override
    public void show() {
        if(showing) {
            return;
        }
        super.show();
    }
}
