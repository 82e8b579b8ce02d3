/*
 * Shows a loading layer with a background picture and a tip text while the performer in a room
 * changes, and hides it again. The constructor looks up the layer and its two child views once and
 * sets the layer's height to the screen's shorter side. showActorChangeLoading fills both views
 * and makes the layer visible, and hideActorChangeLoading makes it gone. A show that comes less
 * than five seconds after the last one that made the layer visible is dropped without touching any
 * view.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

public class ActorChangeLoadingManager extends BaseManager implements RoomListeners.StateCallback{

    protected Context context;
    protected View parentView;
    protected View loadingLayer;
    protected ImageView bgImage;
    protected TextView tipText;
    /**
     * Time in milliseconds of the last show that made the layer visible. It starts at zero, so the
     * first call passes the five-second check.
     */
    private long lastShowTime;

    public ActorChangeLoadingManager(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
        loadingLayer = parentView.findViewById(R.id.meshow_program_actor_change_loading_layer);
        loadingLayer.getLayoutParams().height = AppEnvironment.screenMinSide;
        bgImage = (ImageView) loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_bg);
        tipText = (TextView) loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_tip);

    }

    public void showActorChangeLoading(String actorHeadImg, String nickame) {
        Logger.info("TEST",   "RoundRoomActChangeLoadingManager     *****   showActorChangeLoading ****  url = " + actorHeadImg + " **** nickName = "+ nickame);
        // Example: after a show at 10000 ms, a call at 13000 ms gives 3000 < 5000 and returns at
        // once. A call at 15000 ms goes on.
        if (System.currentTimeMillis() - lastShowTime < 5000) {
            return;
        }
        if (bgImage != null) {
            if (!TextUtils.isEmpty(actorHeadImg)) {
                Glide.with(context.getApplicationContext()).load(actorHeadImg).into(bgImage);
            } else {
                // With no image URL, the picture is cleared to transparent so the previous
                // performer's picture does not stay.
                bgImage.setImageDrawable(context.getResources().getDrawable(
                        android.R.color.transparent));
            }
        }
        if (tipText != null) {
            // An empty nickname leaves whatever tip text was set before.
            if (!TextUtils.isEmpty(nickame)) {
                tipText.setText(context.getResources().getString(
                        R.string.kk_meshow_prog_act_change_loading_tip, nickame));
            }
        }
        if (loadingLayer != null) {
            // The timestamp is set only when the layer is actually made visible, so a call that
            // shows nothing does not start a new five-second window.
            lastShowTime = System.currentTimeMillis();
            loadingLayer.setVisibility(View.VISIBLE);
        }
    }

    public void hideActorChangeLoading() {
        Logger.info("TEST", "RoundRoomActChangeLoadingManager     *****   hideActorChangeLoading");
        if (loadingLayer != null) {
            if (loadingLayer.getVisibility() == View.VISIBLE) {
                loadingLayer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context is cleared here, and showActorChangeLoading reads it, so show must not be
        // called after onDestroy.
        context = null;
    }

}
