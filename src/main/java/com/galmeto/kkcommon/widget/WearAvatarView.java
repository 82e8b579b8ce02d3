/*
 * Lays out a circular avatar image under a decoration frame inside a RelativeLayout. The
 * constructor reads the avatar size, the border width and the large flag. It adds a frame
 * ImageView that fills the view, then adds the avatar at index 0 so the frame draws over it.
 * updateAvatarLayout moves the avatar between a top-offset position and the centre, and returns
 * the frame view.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 头像展示控件，处理了头像和装饰的布局，可设置大小
 */
public class WearAvatarView extends RelativeLayout {
    private Context context;
    private CircleImageView avatarView;
    private ImageView frameView;
    private int avatarWidth;//头像尺寸
    private int borderWidth;//头像边框宽度
    /**
     * 18dp when avatar_is_Large is true, which is the default, and 8dp otherwise; fixed at
     * construction.
     */
    private int topMargin;
    private boolean avatarLarge;

    public WearAvatarView(Context context) {
        this(context, null);
    }

    public WearAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearAvatarView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WearAvatarView);
        // The default of 0 gives a zero-size avatar when the attribute is missing.
        avatarWidth  = typedArray.getDimensionPixelSize(R.styleable.WearAvatarView_avatar_width,0);
        // Read with getInt, so the border width is a plain number, not a dimension converted from
        // dp.
        borderWidth = typedArray.getInt(R.styleable.WearAvatarView_avatar_border_width,0);
        avatarLarge = typedArray.getBoolean(R.styleable.WearAvatarView_avatar_is_Large,true);
        typedArray.recycle();

        if (avatarLarge) {
            topMargin = CommonUtil.dpToPx(18f);
        } else {
            topMargin = CommonUtil.dpToPx(8f);
        }

        LayoutParams rl = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.addRule(CENTER_IN_PARENT);
        frameView = new ImageView(context);
        addView(frameView, rl);

        LayoutParams layoutParams = new LayoutParams(avatarWidth,avatarWidth);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(CENTER_HORIZONTAL);
        avatarView = new CircleImageView(context);
        avatarView.setBorderWidth(borderWidth);
        avatarView.setBorderColor(context.getResources().getColor(R.color.kk_fdebf7));
        avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
        // Index 0 puts the avatar first among the children, so the frame added earlier draws on
        // top of it.
        addView(avatarView,0,layoutParams);
    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }

    //修改头像布局
    public ImageView updateAvatarLayout(boolean isLargeRoom){
        // Large places the avatar at the top margin, centred horizontally as in the constructor;
        // otherwise it is centred on both axes with no margin. The margin comes from the
        // construction-time flag, not from isLargeRoom.
        if(isLargeRoom){
            LayoutParams layoutParams = new LayoutParams(avatarWidth,avatarWidth);
            layoutParams.setMargins(0, topMargin, 0, 0);
            layoutParams.addRule(CENTER_HORIZONTAL);
            avatarView.setLayoutParams(layoutParams);
        }else{
            LayoutParams layoutParams = new LayoutParams(avatarWidth,avatarWidth);
            layoutParams.addRule(CENTER_IN_PARENT);
            avatarView.setLayoutParams(layoutParams);
        }
        // Returns the frame view so the caller can set the decoration image.
        return frameView;
    }
}
