/*
 * Dialog whose showing, animating and paused flags are static, one set for all instances. show is
 * skipped while that shared showing flag is set; dismissal cancels the animation, shows the anchor
 * view again and clears all three flags.
 */
package com.galmeto.meshow.room.dialog;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.view.View;

public class AnimatedFlagDialog extends BaseDialog {

    public static boolean animating = false;
    public static boolean paused = false;
    /**
     * Hides BaseDialog's instance field, so code in this class reads and writes the shared flag.
     */
    public static boolean showing = false;
    private AnimatorSet animatorSet;
    private View anchorView;
    private boolean hasView;

    @Override
    protected void onDismissed(DialogInterface dialog) {
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        if(hasView && anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        animating = false;
        paused = false;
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
