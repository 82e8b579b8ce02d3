/*
 * Shows the result of an opened box in a bottom popup whose content is run by a nested panel. The
 * popup builds a BoxResultPanel as its manager, and each public call forwards to that manager only
 * when one exists. A RoomTask given to setBoxInfo reaches the panel through onMessage, which
 * rebuilds one text line per award. show starts a turning light behind the box, and hide,
 * stopAnim, pauseAnim and resumeAnim stop, pause or resume it. recycle dismisses the window and
 * detaches its content view.
 */
package com.galmeto.meshow.room.poplayout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.AwardInfo;
import com.galmeto.kkcommon.struct.BaseMessage;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomBottomPanel;

import java.util.List;

/**
 * Result of an opened box: the box with a turning light behind it, and one line for each award
 * it held. Closing asks the dismiss listener given at construction to close the popup.
 */
public class BoxResultPopup extends LiveFinishAndOpenBoxPop {

    public BoxResultPopup(Context context, RoomPopup helper, RoomBottomPanel.DismissListener tabListener) {
        super(context, helper, tabListener);
    }

    @Override
    public int getPopAnimationStyle() {
        return R.style.KKRoomPopupColorAnimation;
    }

    @Override
    protected RoomBottomPanel createManager() {
        // The casts in stopAnim, pauseAnim, resumeAnim and clearViews rely on this returning a
        // BoxResultPanel; any other panel type here would make them throw ClassCastException.
        return new BoxResultPanel(context, contentView, helper, tabListener);
    }

    public void setBoxInfo(RoomTask box) {
        // Before the manager exists the box is dropped, not kept for later.
        if (manager != null) {
            manager.onMessage(box);
        }
    }

    public void showAt(View parent) {
        showAtBottom(parent);
    }

    public void stopAnim() {
        if (manager != null) {
            ((BoxResultPanel) manager).stopLight();
        }
    }

    public void pauseAnim() {
        if (manager != null) {
            ((BoxResultPanel) manager).pauseLight();
        }
    }

    public void resumeAnim() {
        if (manager != null) {
            ((BoxResultPanel) manager).resumeLight();
        }
    }

    /**
     * Drops the award lines. The manager is gone after release, so this then does nothing.
     */
    public void clearViews() {
        if (manager != null) {
            ((BoxResultPanel) manager).clearAwards();
        }
    }

    /**
     * Empties the popup window, so the inflated views can be collected.
     */
    public void recycle() {
        // The window is dismissed before its content is removed, so it is never left showing
        // without content.
        if (isShowing()) {
            dismiss();
        }
        setContentView(null);
        // Clearing the field as well lets the inflated tree be collected while this popup object
        // is still referenced.
        contentView = null;
    }

    /**
     * Panel with the turning light in the collapsed layout and the award list in the expanded one.
     * It keeps the last RoomTask so that sharing can rebuild the same award text.
     */
    static class BoxResultPanel extends RoomBottomPanel {
        private ImageView lightImage;
        private LinearLayout awardLayout;
        private TextView titleText;
        private ObjectAnimator lightAnimator;
        /**
         * Last box received; onShareClick reads it again.
         */
        private RoomTask box;

        BoxResultPanel(Context context, View bottomRoot, RoomPopup shareHelper, DismissListener listener) {
            super(context, bottomRoot, shareHelper, listener);
        }

        @Override
        protected int getFirstStubId() {
            return R.id.box_result_light_stub;
        }

        @Override
        protected int getSecondStubId() {
            return R.id.box_result_award_stub;
        }

        @Override
        protected void initViews() {
            lightImage = (ImageView) collapsedLayout.findViewById(R.id.box_result_light);
            awardLayout = (LinearLayout) expandedLayout.findViewById(R.id.box_result_awards);
            titleText = (TextView) expandedLayout.findViewById(R.id.box_result_title);
            labelText.setText(R.string.kk_meshow_open_box);
        }

        @Override
        public void onMessage(BaseMessage message) {
            // Any other message type is ignored and leaves the current box in place.
            if (message instanceof RoomTask) {
                box = (RoomTask) message;
                bindAwards();
            }
        }

        private void bindAwards() {
            // Cleared first so a second box replaces the old lines instead of adding to them. A
            // null box or context still leaves the list empty.
            clearAwards();
            if (box == null || context == null) {
                return;
            }
            List<AwardInfo> items = box.getItems();
            // The title is hidden for both a null and an empty list. With an empty list the loop
            // below then adds nothing.
            titleText.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
            if (items == null) {
                return;
            }
            // an opened PK box (RoomPkFragment) gives each prop's count as the award's price
            for (AwardInfo award : items) {
                TextView line = new TextView(context);
                line.setTextColor(0xFF333333);
                // Each line is the name, then " x", then the price. For example, name Rose and
                // price 3 give "Rose x3".
                line.setText(award.getName() + " x" + award.getPrice());
                awardLayout.addView(line);
            }
        }

        void clearAwards() {
            // awardLayout is null until initViews has run, so an early call does nothing.
            if (awardLayout != null) {
                awardLayout.removeAllViews();
            }
        }

        @Override
        public void show() {
            collapsedLayout.setVisibility(View.VISIBLE);
            expandedLayout.setVisibility(View.VISIBLE);
            // Built once and reused, so repeated show calls start the same animator rather than
            // creating new ones.
            if (lightAnimator == null) {
                lightAnimator = ObjectAnimator.ofFloat(lightImage, View.ROTATION, 0f, 360f);
                // One full 0 to 360 degree turn every 3000 ms. The linear interpolator with
                // infinite repeat keeps the speed steady, with no slowdown where one turn meets
                // the next.
                lightAnimator.setDuration(3000);
                lightAnimator.setInterpolator(new LinearInterpolator());
                lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            lightAnimator.start();
        }

        @Override
        public void hide() {
            // hide only stops the light; both layouts stay visible as show left them.
            stopLight();
        }

        void stopLight() {
            if (lightAnimator != null) {
                // cancel stops the rotation where it is; the next show starts it again from 0
                // degrees.
                lightAnimator.cancel();
            }
        }

        void pauseLight() {
            // Only a running animator is paused, so a pause before show or after cancel does
            // nothing.
            if (lightAnimator != null && lightAnimator.isRunning()) {
                lightAnimator.pause();
            }
        }

        void resumeLight() {
            // Resumes only an animator that pause stopped; a cancelled one stays still until the
            // next show.
            if (lightAnimator != null && lightAnimator.isPaused()) {
                lightAnimator.resume();
            }
        }

        @Override
        protected void onShareClick() {
            StringBuilder msg = new StringBuilder();
            if (box != null && box.getItems() != null) {
                for (AwardInfo award : box.getItems()) {
                    // A space goes before every award except the first. For example, two awards
                    // give "Rose x3 Car x1".
                    if (msg.length() > 0) {
                        msg.append(' ');
                    }
                    msg.append(award.getName()).append(" x").append(award.getPrice());
                }
            }
            // With no box or no items the shared text is empty, but the share is still made.
            if (context != null) {
                share(context.getString(R.string.kk_meshow_open_box), null, msg.toString(), null);
            }
        }

        @Override
        protected void onCloseClick() {
            // The panel does not close the popup itself; that is left to the listener.
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }
}
