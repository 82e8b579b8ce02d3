/*
 * Draws a circular countdown badge: a filled disc, a full ring in the initial border color, a
 * progress arc over it starting at the top, and centered text. All sizes and colors come from
 * styled attributes. A SoundPool with one countdown sound is loaded at construction, released on
 * detach and loaded again on reattach. When the spec is not exact, measuring falls back to the
 * size of a StaticLayout that wraps the text at about half its width.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galmeto.meshow.room.R;

public class CountDownView extends View {

    private int radius;
    private int backgroundColor;
    private int initBorderColor;
    private int borderWidth;
    private int borderColor;
    private int lastBorderColor;
    private String text;
    private int textSize;
    private int textColor;

    private Paint fillPaint;
    private TextPaint textPaint;
    private Paint progressPaint;
    private Paint borderPaint;
    private StaticLayout textLayout;

    private int innerRadius;
    private boolean ready = false;
    private boolean running = false;
    private boolean finished = false;
    private float progress = 0;

    private int soundId;
    private SoundPool soundPool;
    private Context context;

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // Defaults when an attribute is unset: radius 50 dp, border 15 dp and text 15 dp.
        radius = a.getDimensionPixelSize(R.styleable.CountDownView_radius, dpToPx(50));
        backgroundColor = a.getInt(R.styleable.CountDownView_background_color, 0xffffffff);
        initBorderColor = a.getInt(R.styleable.CountDownView_border_init_color, 0xffffffff);
        borderWidth = a.getDimensionPixelSize(R.styleable.CountDownView_border_width, dpToPx(15));
        borderColor = a.getInt(R.styleable.CountDownView_border_color, 0xffffffff);
        lastBorderColor = a.getInt(R.styleable.CountDownView_border_last_color, 0xffffffff);
        text = a.getString(R.styleable.CountDownView_text);
        // A null text becomes a single space so the substring and StaticLayout below always have
        // something to measure.
        if (text == null) {
            text = " ";
        }
        this.textSize = a.getDimensionPixelSize(R.styleable.CountDownView_text_size, dpToPx(15));
        textColor = a.getInt(R.styleable.CountDownView_text_color, 0xff000000);
        // The ring stroke is centred on innerRadius; for example, radius 50 and border 15 give
        // innerRadius 57 through integer halving, so the ring covers about 49.5 to 64.5 and sits
        // just outside the disc.
        innerRadius = radius + borderWidth / 2;
        a.recycle();

        // Up to five streams on the music stream. onAttachedToWindow repeats this load only if a
        // detach has released the pool.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this.context, R.raw.countdown, 1);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(borderColor);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(initBorderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        // The wrap width is the measured width of the first half of the text, rounded up; for
        // example, "12345" measures "123".
        int textWidth = (int) textPaint.measureText(text.substring(0, (text.length() + 1) / 2));
        textLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;
        // Under AT_MOST or UNSPECIFIED the spec size is ignored and the text layout's own size is
        // used.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = textLayout.getWidth();
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = textLayout.getHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre uses the smaller side, so in a non-square view the badge sits in the top-left
        // square.
        int center = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        canvas.drawCircle(center, center, radius, fillPaint);

        RectF rect = new RectF();
        rect.left = center - innerRadius;
        rect.top = center - innerRadius;
        // right and bottom equal center + innerRadius, giving a square around the ring's
        // centreline.
        rect.right = center - innerRadius + innerRadius * 2;
        rect.bottom = center - innerRadius + innerRadius * 2;
        // Angle -90 starts at the top. progress is a sweep in degrees drawn over the full ring,
        // with 360 covering it.
        canvas.drawArc(rect, -90, 360, false, borderPaint);

        if (progress > 0) {
            canvas.drawArc(rect, -90, progress, false, progressPaint);
        }

        // The baseline shift centres the text vertically by subtracting the descent and adding
        // half the text size; the StaticLayout is drawn as well, at the canvas origin.
        canvas.drawText(text, center, center - textPaint.descent() + textPaint.getTextSize() / 2, textPaint);
        textLayout.draw(canvas);
    }

    /**
     * Uses the application's display metrics and truncates; for example, 15 dp at density 2.75
     * gives 41 px.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getApplicationContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(this.context, R.raw.countdown, 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (soundPool != null) {
            // Releasing frees the pool, and nulling it lets onAttachedToWindow rebuild it if the
            // view is attached again.
            soundPool.release();
            soundPool = null;
        }
        super.onDetachedFromWindow();
    }
}
