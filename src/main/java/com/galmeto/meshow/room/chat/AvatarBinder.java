/*
 * Binds one user's avatar into an image view: it hides the view when there is no user or the
 * avatar address is null or empty, and otherwise shows the view and has Glide load the address as
 * a bitmap into it.
 */
package com.galmeto.meshow.room.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.UserBean;

/**
 * Shows a chat row sender's avatar in the row's head view.
 */
public class AvatarBinder {
    private final UserBean user;

    public AvatarBinder(UserBean user) {
        this.user = user;
    }

    public void bind(ImageView avatarView) {
        if (avatarView == null) {
            return;
        }
        String avatar = user != null ? user.getAvatar() : null;
        if (TextUtils.isEmpty(avatar)) {
            // GONE rather than INVISIBLE lets the row close up the avatar's space, and the early
            // return starts no load for an empty address.
            avatarView.setVisibility(View.GONE);
            return;
        }
        avatarView.setVisibility(View.VISIBLE);
        Glide.with(KKCommonApplication.getInstance()).load(avatar).asBitmap().into(avatarView);
    }
}
