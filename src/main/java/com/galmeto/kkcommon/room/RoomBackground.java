/*
 * Picks the room background drawable and loads it into an ImageView, with room state 25 handled
 * apart.
 */
package com.galmeto.kkcommon.room;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 房间背景
 */

public class RoomBackground {
    /**
     * The switch has only a default branch, so every state gets the kk_meshow_vert_bg drawable.
     */
    public static int getBackgroundResId(int roomState) {
        switch (roomState) {
            default:
                return ResourceUtil.getDrawableResId("kk_meshow_vert_bg");
        }
    }

    /**
     * State 25 sets the resource straight on the view and skips a null view; any other state loads
     * it through Glide at 360 by 640 with the RESULT disk cache.
     */
    public static void loadBackground(ImageView target, int roomState, int defaultBg) {
        switch (roomState){
            case 25:
                if(target != null){
                    target.setImageResource(defaultBg);
                }
                break;
            default:
                Glide.with(KKCommonApplication.getInstance()).load(defaultBg).override(360, 640).diskCacheStrategy(DiskCacheStrategy.RESULT).into(target);
        }
    }
}
