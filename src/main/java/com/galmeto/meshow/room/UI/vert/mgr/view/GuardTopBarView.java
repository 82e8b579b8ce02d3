/*
 * Adds an optional guard button to the follow-aware top bar. When the layout has it, a click calls
 * the callback's onRoomAction, and hideGuardButton removes the button from the layout.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.VertFragment;

public class GuardTopBarView extends RoomTopBarFollowView<VertFragment.TopLineCallback> {
    private View guardButton;

    @Override
    public void bind(View view, VertFragment.TopLineCallback callback) {
        super.bind(view, callback);
        guardButton = view.findViewById(R.id.btn_guard);
        // The button may be missing from the layout; then no click is wired and hideGuardButton
        // does nothing.
        if (guardButton != null) {
            guardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRoomAction();
                }
            });
        }
    }

    public void hideGuardButton() {
        if (guardButton != null) {
            guardButton.setVisibility(View.GONE);
        }
    }
}
