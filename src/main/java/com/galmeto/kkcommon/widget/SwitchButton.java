/*
 * Draws an on/off switch from bitmaps and keeps its own checked flag, separate from the CheckBox
 * state. A touch drags the thumb between two centre positions, and a tap or a release starts a
 * slide. Each slide step moves the thumb until it reaches an end. There setChecked is posted,
 * which commits the new state and notifies both listeners. Drawing layers a mask, a background
 * clipped to that mask, the frame and the thumb inside one alpha layer whose opacity follows
 * setEnabled.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import java.io.IOException;
import java.io.InputStream;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 开关选择控件
 *
 */
public class SwitchButton extends CheckBox {

    /** 选择改变时的监听 */
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Second listener, settable only from within this package; setChecked notifies it after
     * checkedChangeListener.
     */
    private OnCheckedChangeListener widgetCheckedListener;
    
    private Bitmap pressedBitmap;
    private Bitmap unpressedBitmap;
    private Bitmap frameBitmap;
    private Bitmap maskBitmap;
    private Bitmap bottomBitmap;
    /**
     * Thumb bitmap drawn in onDraw; it becomes pressedBitmap on ACTION_DOWN and goes back to
     * unpressedBitmap on ACTION_UP or ACTION_CANCEL.
     */
    private Bitmap currentBitmap;
    private float thumbWidth;
    private float maskWidth;
    private float maskHeight;
    /**
     * Thumb centre positions in pixels from the mask's left edge. Checked puts the thumb at the
     * left end (thumbWidth/2) and unchecked at the right end (maskWidth - thumbWidth/2).
     */
    private float onPosition;
    private float offPosition;
    private float thumbPos;
    /**
     * Left edge where the thumb and background bitmaps are drawn, always derived from thumbPos
     * through positionToLeft.
     */
    private float thumbX;
    private RectF bounds;
    private PorterDuffXfermode xfermode;
    
    private Paint paint;
    /**
     * Set while listeners run inside setChecked, so a listener that calls setChecked changes the
     * state without a second round of notifications.
     */
    private boolean animatingFlag;
    /**
     * Decided on each ACTION_MOVE by which half of the track the thumb is in; a release that is
     * not a tap slides towards it.
     */
    private boolean targetChecked;
    
    /**
     * Longest press, in ms, that ACTION_UP still treats as a tap: the pressed-state duration plus
     * the tap timeout.
     */
    private int pressTimeout;
    private float touchDownX;
    private float touchDownY;
    private int touchSlop;
    private ClickRunnable pendingClick;
    private float dragStartPos;
    /**
     * True while a slide runs; SlideRunnable stops asking for frames once stepAnimation clears it.
     */
    private boolean sliding;

    private BitmapFactory.Options decodeOptions;
    private float animPosition;
    /**
     * Slide speed in pixels per second; a negative value moves towards onPosition (checked).
     */
    private float animVelocity;
    /**
     * Vertical padding above and below the bitmaps: 15dp rounded to pixels, so 30 at density 2.
     */
    private float offsetY;
    /**
     * Slide speed magnitude: 350dp per second in pixels, so 700 at density 2.
     */
    private float flingDistance;
    private ViewParent parentView;
    private final int alphaMax = 255;
    /**
     * Layer opacity used by onDraw: 255 when enabled, 127 when disabled.
     */
    private int alpha = alphaMax;
    private final float flingDpThreshold = 350;
    private final float marginDp = 15;

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Optional suffix that selects another background bitmap; it must be read before init,
        // which uses it.
        mBgName = a.getString(R.styleable.SwitchButton_bg_img_suffix);
        a.recycle();
        
        init(context);
    }
    
    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    private String mBgName;
    private void init(Context context) {
        
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);

        context.getResources();
        pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        
        // When a suffix is set, the background resource name gets an underscore and the suffix;
        // for example, suffix blue gives kk_switchbutton_bottom_blue.
        String bottomName = "kk_switchbutton_bottom";
        if(!TextUtils.isEmpty(mBgName)){
        	bottomName += "_"+mBgName;
        }

        bottomBitmap = decodeRaw(context, ResourceUtil.getDrawableResId(bottomName));
        pressedBitmap = decodeRaw(context, R.drawable.kk_switchbutton_pressed);
        unpressedBitmap = decodeRaw(context, R.drawable.kk_switchbutton_unpressed);
        frameBitmap = decodeRaw(context, R.drawable.kk_switchbutton_frame);
        maskBitmap = decodeRaw(context, R.drawable.kk_switchbutton_mask);
        currentBitmap = unpressedBitmap;
        // All geometry comes from bitmap sizes: the thumb width from the pressed bitmap and the
        // track from the mask.
        thumbWidth = pressedBitmap.getWidth();
        maskWidth = maskBitmap.getWidth();
        maskHeight = maskBitmap.getHeight();

        onPosition = thumbWidth / 2f;
        offPosition = maskWidth - thumbWidth / 2f;
        // The CheckBox constructor may already have called setChecked with the layout's state,
        // and the thumb starts at the matching position.
        thumbPos = checked ? onPosition : offPosition;
        thumbX = positionToLeft(thumbPos);

        float density = getResources().getDisplayMetrics().density;
        flingDistance = (int) (density * flingDpThreshold + 0.5f);
        offsetY = (int) (density * marginDp + 0.5f);

        // Clip area for the alpha layer in onDraw: the mask's rectangle, shifted down by offsetY.
        bounds = new RectF(0f, offsetY, maskBitmap.getWidth(), maskBitmap.getHeight() + offsetY);
        // SRC_IN keeps the background bitmap only where the mask has already been drawn.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * Decodes a resource stream with the shared options and closes the stream even if decoding
     * throws; a failure to close is ignored.
     */
    private Bitmap decodeRaw(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        alpha = enabled ? alphaMax : alphaMax / 2;
        super.setEnabled(enabled);
    }
    
    private boolean checked;
    
    @Override
    public boolean isChecked() {
        // Returns this class's own flag; setChecked here does not update the CheckBox's own state.
        return checked;
    }
    
    @Override
    public void toggle() {
        setChecked(!checked);
    }
    
    /**
     * Commits the state 10 ms later through the view's message queue, after the slide has placed
     * the thumb at its end.
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            public void run() {
                setChecked(checked);
            }
        }, 10);
        
    }
    
    @Override
    public void setChecked(boolean checked) {
        // A call with the current state does nothing, so no listener fires.
        if (this.checked != checked) {
            this.checked = checked;
            // Jumps the thumb straight to the end position for the new state; setChecked itself
            // does not animate.
            thumbPos = checked ? onPosition : offPosition;
            thumbX = positionToLeft(thumbPos);
            invalidate();
            
            if (!animatingFlag) {
                animatingFlag = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                if(widgetCheckedListener!=null){
                	widgetCheckedListener.onCheckedChanged(this, this.checked);
                }
                animatingFlag = false;
            }
        }
    }

    /**
     * 设置监听选择改变
     * 
     * @param l
     *            选择监听
     * @see #setOnCheckedChangeWidgetListener(android.widget.CompoundButton.OnCheckedChangeListener)
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
    	this.checkedChangeListener = l;
    }
    
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener l) {
        widgetCheckedListener = l;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float evX = event.getX();
        float evY = event.getY();
        // Distances from the last ACTION_DOWN point; only ACTION_UP uses them, to tell a tap from
        // a drag.
        float xdiff = Math.abs(evX - touchDownX);
        float ydiff = Math.abs(evY - touchDownY);
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            
            // Stops parents such as scrolling containers from taking over the gesture while the
            // thumb is dragged.
            onPressDown();
            touchDownX = evX;
            touchDownY = evY;
            currentBitmap = pressedBitmap;
            // A drag starts from the end position of the committed state, not from wherever a
            // running slide has reached.
            dragStartPos = checked ? onPosition : offPosition;
            break;
            
        case MotionEvent.ACTION_MOVE:
            float time = event.getEventTime() - event.getDownTime();
            // The thumb follows the finger's horizontal travel since ACTION_DOWN and is clamped to
            // the two track ends.
            thumbPos = dragStartPos + event.getX() - touchDownX;
            
            if (thumbPos >= offPosition) {
                thumbPos = offPosition;
            }
            if (thumbPos <= onPosition) {
                thumbPos = onPosition;
            }
            
            // Midpoint check: with onPosition 20 and offPosition 80 the split is at 50, so a thumb
            // at 40 targets checked.
            targetChecked = thumbPos < offPosition + (onPosition - offPosition) / 2;

            thumbX = positionToLeft(thumbPos);
            
            break;
            
        case MotionEvent.ACTION_CANCEL:
            currentBitmap = unpressedBitmap;
            // A cancelled gesture puts the thumb back at the committed state's end.
            setThumbPos(checked ? onPosition : offPosition);
            break;
            
        case MotionEvent.ACTION_UP:
            currentBitmap = unpressedBitmap;
            time = event.getEventTime() - event.getDownTime();
            // A tap needs both axes within touchSlop and a duration under pressTimeout, and it
            // toggles. Any other release slides towards targetChecked.
            if (ydiff < touchSlop && xdiff < touchSlop && time < pressTimeout) {
                if (pendingClick == null) {
                    pendingClick = new ClickRunnable();
                }

                // post fails when the view is not attached; in that case the click runs at once.
                if (!post(pendingClick)) {
                    performClick();
                }
            } else {
                startAnimation(targetChecked);
            }

        }
        
        invalidate();
        // Returning false when disabled leaves ACTION_DOWN unconsumed, so the rest of that gesture
        // is not delivered here.
        return isEnabled();
    }
    
    @Override
    public boolean performClick() {
        // Slides towards the opposite of the committed state; the state itself changes only when
        // the slide reaches its end.
        startAnimation(!checked);
        return true;
    }
    
    private final class ClickRunnable implements Runnable
    {
        public void run() {
            performClick();
        }
    }
    
    private void onPressDown() {
        parentView = getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private float positionToLeft(float pos) {
        // Converts a thumb centre to its left drawing edge, one extra pixel to the left; for
        // example, centre 20 with a 40-pixel thumb gives -1.
        return pos - thumbWidth / 2f - 1f;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        
        // Everything is drawn into one layer limited to bounds. The disabled alpha therefore
        // applies to the whole switch at once, and SRC_IN sees only the mask drawn inside this
        // layer.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(maskBitmap, 0, offsetY, paint);
        paint.setXfermode(xfermode);
        // The background moves with the thumb and shows only where the mask was drawn.
        canvas.drawBitmap(bottomBitmap, thumbX, offsetY, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(frameBitmap, 0, offsetY, paint);
        // The frame and the thumb are drawn on top without the transfer mode.
        canvas.drawBitmap(currentBitmap, thumbX, offsetY, paint);
        
        canvas.restore();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. The size is the mask width by the mask height plus offsetY
        // above and below; for example, a 100x40 mask with offsetY 30 gives 100x100.
        int w = (int) maskWidth;
        int h = (int) (maskHeight + offsetY * 2);
        setMeasuredDimension(w, h);
    }

    private void startAnimation(boolean targetState) {
        sliding = true;
        animVelocity = targetState ? -flingDistance : flingDistance;
        animPosition = thumbPos;
        // The first step runs at once on the caller's thread; later steps run through
        // SlideRunnable.
        new SlideRunnable().run();
    }
    
    private void endAnimation() {
        sliding = false;
    }
    
    private void stepAnimation() {
        // Each step assumes 16 ms have passed, whatever the real frame time; at 700 pixels per
        // second the thumb moves 11.2 pixels per step.
        float deltaTime = (float) 16;
        animPosition += animVelocity * deltaTime / 1000;

        // Reaching or passing an end clamps the position to that end, stops the slide and
        // schedules the matching state; before that, only the thumb moves.
        if (animPosition <= onPosition) {
            endAnimation();
            animPosition = onPosition;
            setCheckedDelayed(true);
        } else if (animPosition >= offPosition) {
            endAnimation();
            animPosition = offPosition;
            setCheckedDelayed(false);
        }
        
        setThumbPos(animPosition);
    }

    private void setThumbPos(float pos) {
        thumbPos = pos;
        thumbX = positionToLeft(thumbPos);
        invalidate();
    }
    
    private final class SlideRunnable implements Runnable
    {
        public void run() {
            if (sliding) {
                stepAnimation();
                // 在下一帧继续滑动
                FrameAnimationController.requestAnimationFrame(this);
            }
        }
    }
    
}
