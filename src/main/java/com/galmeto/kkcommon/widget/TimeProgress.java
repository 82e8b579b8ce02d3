/*
 * Shows a circular countdown: a ring fills clockwise from the top over durationSec seconds while
 * the centre text shows the seconds left. start drives a linear ValueAnimator from 0 to 360. Its
 * updates set the sweep angle, the text and once-per-second onTick callbacks, and onDraw reads
 * those fields. When the animator ends, the display shows a full ring and 0 unless the view was
 * detached; detaching cancels the animator and drops the listener.
 */
package com.galmeto.kkcommon.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.ResourceUtil;

public class TimeProgress extends View{
    private int ringSize;
    private float radius;
    private int bgColor;
    private Paint bgPaint;
    private Paint strokePaint;
    private Paint strokeBgPaint;//进度条背景
    private int strokeWidth;
    private int strokeBgColor;
    private int strokeColor;
    private int durationSec;
    private int textColor;
    private Paint textPaint;
    /**
     * Current countdown; it is replaced on each start, and a running one is cancelled first.
     */
    ValueAnimator animator;
    /**
     * Set on detach so that the end handler, which cancel also triggers, leaves the display alone.
     */
    private boolean cancelled = false;
    private boolean showSuffix = false;//是否显示秒

    //绘制用的相关变量
    private int sweepAngle;
    private RectF ringBounds;// 进度条显示区域
    private String text = "";
    private int textSize;
    float textBaselineY;
    /**
     * Last whole second reported to onTick; start sets it to -1 so that second 0 is reported too.
     */
    private long lastTickSecond = 0;//上一次tick的秒数

    private boolean autoStart;
    private ProgressListener listener;

    public void setTimeProgressListener(ProgressListener listener){
        this.listener = listener;
    }

    /**
     * 设置时间
     */
    public void setTime(int time){
        // Resets the sweep and the text for the new time but neither starts nor stops a running
        // animator; the next start uses the new duration.
        this.durationSec = time;
        sweepAngle = 0; //重置
        text = String.valueOf(durationSec);//重置文字
        if(showSuffix){
            text = text + "s";
        }
        invalidate();
    }

    public TimeProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.TimeProgress);
        ringSize = (int) typedArray.getDimension(R.styleable.TimeProgress_wide, CommonUtil.dpToPx(50f));// 总尺寸
        durationSec = typedArray.getInteger(R.styleable.TimeProgress_time, 10);// 时间
        autoStart = typedArray.getBoolean(R.styleable.TimeProgress_isAuto,false);//是否自动开始
        bgColor = typedArray.getColor(R.styleable.TimeProgress_bg_color, ResourceUtil.getColorRes(R.color.kk_black_26));//背景颜色
        strokeColor = typedArray.getColor(R.styleable.TimeProgress_stroke_color,ResourceUtil.getColorRes(R.color.kk_ffb300));//进度条颜色
        textColor = typedArray.getColor(R.styleable.TimeProgress_text_color,ResourceUtil.getColorRes(R.color.kk_white));//中间文字颜色
        strokeBgColor = typedArray.getColor(R.styleable.TimeProgress_storke_bg_color,ResourceUtil.getColorRes(R.color.kk_app_color_light_gray));
        strokeWidth = (int) typedArray.getDimension(R.styleable.TimeProgress_stroke_wide,CommonUtil.dpToPx(4f));//进度条宽度
        int defaultTextSize = getResources().getDimensionPixelSize(R.dimen.kk_text_22);//默认字体大小
        textSize = typedArray.getDimensionPixelOffset(R.styleable.TimeProgress_text_size,defaultTextSize);
        typedArray.recycle();

        // Radius of the background disc and the grey ring, both drawn around (radius+strokeWidth,
        // radius+strokeWidth).
        radius = ringSize / 2f;
        // start only sets up the animator, so it can run before the paints below exist; the first
        // redraw comes later, from an update.
        if(autoStart){
            start();
        }
        //小球背景
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);

        // 定义进度条区域
        ringBounds = new RectF(strokeWidth, strokeWidth,
                ringSize+strokeWidth, ringSize+strokeWidth);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // One pixel wider than the grey ring, so the progress arc covers the ring's edges.
        strokePaint.setStrokeWidth(strokeWidth +1);
        strokePaint.setColor(strokeColor);

        strokeBgPaint = new Paint();
        strokeBgPaint.setAntiAlias(true);
        strokeBgPaint.setStrokeWidth(strokeWidth);
        strokeBgPaint.setColor(strokeBgColor);
        strokeBgPaint.setStyle(Paint.Style.STROKE);

        //文字
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = ringSize + strokeWidth*2;// 这个地方不要忘记进度条的宽度
        int ms = MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY);
        setMeasuredDimension(ms,ms);
    }
    public void start(){
        if(durationSec>0){
            if(animator!=null){
                // ValueAnimator.cancel also calls onAnimationEnd. cancelled may still be false
                // then, so the old end handler can write 360 and 0; the resets below overwrite
                // that.
                animator.cancel();
            }
            sweepAngle = 0;
            text = "";
            lastTickSecond = -1;
            animator = ValueAnimator.ofInt(0,360);
            // Duration in ms from seconds; for example, 10 seconds gives 10000.
            animator.setDuration(durationSec*1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Whole seconds played: with durationSec 10 and 3500 ms played, tickSecond is
                    // 3 and leftSecond is 7; leftSecond never drops below 0.
                    long tickSecond = animation.getCurrentPlayTime() / 1000;
                    Object value = animation.getAnimatedValue();
                    sweepAngle = (Integer) value;
                    long leftSecond = durationSec - tickSecond >= 0 ? durationSec - tickSecond : 0;
                    text = leftSecond + "";
                    if(showSuffix){
                        text = text + "s";
                    }
                    // Updates arrive many times a second, but onTick fires only when the whole
                    // second changes.
                    if(listener!= null && lastTickSecond != tickSecond){
                        lastTickSecond = tickSecond;
                        listener.onTick(leftSecond,tickSecond);
                    }
                    invalidate();//重绘
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {//未取消时结束后显示0
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a finish without detach shows the full ring and 0; the seconds suffix
                    // is not added here.
                    if(!cancelled){
                        sweepAngle = 360;
                        text = "0";
                        invalidate();
                    }
                }
            });
            cancelled = false;
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelled = true;
        if(animator != null){
            animator.cancel();
        }
        // Dropping the listener stops onTick calls to the caller after detach.
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius+strokeWidth, radius+strokeWidth, radius, bgPaint);
        canvas.drawCircle(radius +strokeWidth,radius +strokeWidth,radius,strokeBgPaint);
        // ringBounds has the same size and centre as the circles above, inset by strokeWidth so
        // the stroke stays within the measured size. The arc starts at -90 degrees, the top, and
        // sweeps clockwise by sweepAngle.
        canvas.drawArc(ringBounds, -90, sweepAngle, false, strokePaint);
        // The text is empty between start and the first update, so nothing is drawn then.
        if(!TextUtils.isEmpty(text)){
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Centres the text vertically. For example, top 4, bottom 54, fm.top -30 and fm.bottom
            // 8 give a baseline of (58 - 8 + 30) / 2 = 40.
            textBaselineY = (ringBounds.bottom + ringBounds.top - fm.bottom - fm.top) / 2f;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text,ringBounds.centerX(),textBaselineY,textPaint);
        }
    }

    public interface ProgressListener {
        /**
         * Receives the seconds left and the seconds elapsed, once per whole second of the
         * countdown.
         */
        void onTick(long leftSecond, long tickSecond);
    }
}
