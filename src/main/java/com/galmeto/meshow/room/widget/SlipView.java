package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkbasiclib.struct.RoomNode;

/**
 * Shows the cover of the room next to the current one while the finger slides the room up or
 * down. Sliding further than slideThreshold hands that room to the listener, which opens it.
 */
public class SlipView extends FrameLayout {
    /** How far a slide must go, in pixels, to change the room. */
    public static int slideThreshold = 300;

    public interface SlipListener {
        /** Slid towards the next room. */
        void onSlideForward(RoomNode currRoom, Bitmap bitmap);

        /** Slid back to the previous room. */
        void onSlideBackward(RoomNode currRoom, Bitmap bitmap);
    }

    private final ImageView coverView;
    private RoomNode prevRoom;
    private RoomNode nextRoom;
    private RoomNode slipRoom;
    private Bitmap slipCover;
    private boolean forward;
    private float offset;
    private SlipListener slipListener;

    public SlipView(Context context) {
        this(context, null);
    }

    public SlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideThreshold = (int) (100 * context.getResources().getDisplayMetrics().density);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void setSlipListener(SlipListener slipListener) {
        this.slipListener = slipListener;
    }

    /**
     * The rooms before and after the current one in the list the room was opened from.
     */
    public void setRoomNodes(RoomNode prevRoom, RoomNode nextRoom) {
        this.prevRoom = prevRoom;
        this.nextRoom = nextRoom;
    }

    /**
     * Starts a slide in the direction of distance (up, negative, to the next room). Returns false
     * when there is no room that way.
     */
    public boolean startSlip(int distance) {
        forward = distance < 0;
        slipRoom = forward ? nextRoom : prevRoom;
        if (slipRoom == null) {
            return false;
        }
        offset = 0;
        slipCover = null;
        coverView.setImageDrawable(null);
        String cover = !TextUtils.isEmpty(slipRoom.roomThumb_big) ? slipRoom.roomThumb_big : slipRoom.roomThumb_small;
        if (!TextUtils.isEmpty(cover)) {
            final RoomNode loading = slipRoom;
            Glide.with(getContext().getApplicationContext()).load(cover).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    if (loading == slipRoom) {
                        slipCover = bitmap;
                        coverView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        setTranslationY(forward ? getHeight() : -getHeight());
        setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Moves the cover with the finger; past slideThreshold the slide is done and the room is handed on.
     */
    public void slipBy(float distance) {
        if (slipRoom == null) {
            return;
        }
        offset += distance;
        setTranslationY((forward ? getHeight() : -getHeight()) + offset);
        if (Math.abs(offset) > slideThreshold) {
            RoomNode room = slipRoom;
            Bitmap cover = slipCover;
            slipRoom = null;
            if (slipListener != null) {
                if (forward) {
                    slipListener.onSlideForward(room, cover);
                } else {
                    slipListener.onSlideBackward(room, cover);
                }
            }
        }
    }

    public void release() {
        slipRoom = null;
        slipCover = null;
        slipListener = null;
        coverView.setImageDrawable(null);
        setVisibility(View.GONE);
    }
}
