/*
 * Wires up the contribution bar found under the root view. A tap on the bar calls the avatar
 * listener's onFollowClick, and the member count is stored in a SettingView and shown in the name
 * text view. The SettingView comes from createSettingView, which is called during construction, so
 * a subclass can supply its own.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.SettingView;

/**
 * The contribution bar of the room: the online count and the anchor's avatar. A tap on the bar
 * follows the anchor.
 */
public class ContributionManager extends BaseManager {
    private final View rootView;
    private final RoomListeners.AvatarListener avatarListener;
    private final SettingView settingView;
    private TextView countView;

    public ContributionManager(View rootView, RoomListeners.AvatarListener avatarListener, Context context) {
        super(context);
        this.rootView = rootView;
        this.avatarListener = avatarListener;
        // createSettingView is called from the constructor, so an override runs before the
        // subclass's own fields are set.
        this.settingView = createSettingView();
        if (rootView != null) {
            // A missing bar means no click handler is set; the count view is looked up on its own
            // either way.
            View bar = rootView.findViewById(R.id.contribution_rl);
            if (bar != null) {
                bar.setOnClickListener(v -> {
                    // The listener is checked for null at click time, not when the handler is set.
                    if (this.avatarListener != null) {
                        this.avatarListener.onFollowClick();
                    }
                });
            }
            View count = rootView.findViewById(R.id.contribution_name_tv);
            // instanceof is false for null as well, so countView stays null when the view is
            // missing or is not a TextView.
            if (count instanceof TextView) {
                countView = (TextView) count;
            }
        }
    }

    protected SettingView createSettingView() {
        return new SettingView();
    }

    public void setMemberCount(int count) {
        // The count is stored even when no view shows it.
        settingView.setMemberCount(count);
        if (countView != null) {
            // The text comes from settingView when the runnable runs, not from the count argument.
            runOnMainThread(() -> countView.setText(String.valueOf(settingView.getMemberCount())));
        }
    }

    public void setUserState(int state) {
        settingView.setUserState(state);
    }
}
