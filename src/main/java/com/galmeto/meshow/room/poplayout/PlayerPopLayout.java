package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * Player options shown over the video: a switch that turns the room's video on or off. The switch
 * is selected while the video is visible; a tap goes to the listener given at construction.
 * RoomPopup reads the getters as geometry: full width, wrap height, no offsets.
 */
public class PlayerPopLayout implements TitleBar {

    private final Context context;
    private final View.OnClickListener switchListener;
    private View rootView;
    private View videoSwitch;
    private boolean videoVisible = true;

    public PlayerPopLayout(Context context, View.OnClickListener switchListener) {
        this.context = context;
        this.switchListener = switchListener;
    }

    public void setVideoVisible(boolean visible) {
        videoVisible = visible;
        if (videoSwitch != null) {
            videoSwitch.setSelected(visible);
        }
    }

    @Override
    public View getBarView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_player_pop, null);
            videoSwitch = rootView.findViewById(R.id.video_switch);
            videoSwitch.setSelected(videoVisible);
            videoSwitch.setOnClickListener(switchListener);
        }
        return rootView;
    }

    @Override
    public void recycle() {
        rootView = null;
        videoSwitch = null;
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getRightTextColor() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getBackgroundColor() {
        return R.style.AnimationRightFade;
    }

    @Override
    public int getTitleColor() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return ResourceUtil.getDrawableRes(R.drawable.kk_bg_transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }
}
