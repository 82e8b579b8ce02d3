/*
 * Fills the user info bar with an avatar, a truncated nickname, the online count and a follow
 * button, and forwards taps to the RoomInfoCallbacks listener. The name calls onNameClick, the
 * avatar and the online text both call onAvatarClick, and the follow button calls onFollowClick.
 * bind must run before bindUser or the setters, since it looks up every view they use. The fields
 * are public, and RoomInfoClickView builds on this bind.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

/**
 * 用户房间信息条
 */
public class RoomUserInfoView implements RoomInfoListener {
    public TextView nameText;
    public TextView onlineInfoText;
    public WearAvatarView avatarView;
    public TextView followButton;

    @Override
    public void bind(View rootView, RoomCallbacks.RoomInfoCallbacks listener) {
        nameText = (TextView)rootView.findViewById(R.id.name);
        onlineInfoText = (TextView)rootView.findViewById(R.id.online_info);
        avatarView = (WearAvatarView)rootView.findViewById(R.id.wav_layout);
        followButton = (TextView)rootView.findViewById(R.id.follow);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNameClick();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick();
            }
        });
        // The online text shares the avatar's callback rather than having its own.
        onlineInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick();
            }
        });
    }

    @Override
    public void bindUser(GiftListInfo userInfo) {
        // Sex 1 picks the men's placeholder; any other value picks the women's.
        int defaultId = userInfo.getSex() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
        Glide.with(KKCommonApplication.getInstance())
                .load(userInfo.getAvatarUrl())
                .asBitmap().placeholder(defaultId).into(avatarView.getAvatarView());
        avatarView.updateAvatarLayout(false).setImageResource(0);
        String name = userInfo.getNickName();
        nameText.setText(CommonUtil.truncateText(name, 5));
        // Uses the same rule as ProgramRoomInfoView: when logged in, the button hides for a
        // followed user or for one's own id. It sets visibility directly, so hideFollowButton's
        // page log doesn't fire here.
        boolean hasLogin = !TextUtils.isEmpty(AppSettings.getInstance().getAuthToken());
        if (hasLogin &&
                (AppSettings.getInstance().isFollowing(userInfo.getUserId())
                || AppSettings.getInstance().getOwnUserId() == userInfo.getUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFollowButton() {
        // Logs page code "300"/"30006" on every call, even when the button is already hidden.
        RemarkReporter.insertNormalPageLogged("300", "30006");
        followButton.setVisibility(View.GONE);
    }

    @Override
    public void showFollowButton() {
        followButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnlineCount(int num) {
        // The count goes before the localized suffix resource, e.g. 25 followed by that text.
        onlineInfoText.setText(num + ResourceUtil.getStringRes(R.string.kk_onlive_num));
    }
}
