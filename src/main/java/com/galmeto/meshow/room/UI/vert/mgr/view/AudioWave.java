package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;

/**
 * Rings that spread out from behind a speaker's avatar on an audio seat while they talk. The
 * rings start at the avatar's edge (half the base size) and fade as they grow by the spread.
 * The colour follows the gender set with setCicleGender.
 */
public class AudioWave extends View {

    private static final int COLOR_MALE = 0xFF5AB4FF;
    private static final int COLOR_FEMALE = 0xFFFF6EA7;
    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int baseSize;
    private int spread = CommonUtil.dpToPx(12);
    private long period = 1200L;
    private boolean running;
    private long startTime;

    public AudioWave(Context context) {
        this(context, null);
    }

    public AudioWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtil.dpToPx(1.5f));
        paint.setColor(COLOR_MALE);
    }

    /**
     * @param baseSize     diameter of the avatar the rings start from, in px
     * @param spreadDp     how far the rings grow past the avatar, in dp
     * @param periodTenths how long one ring takes to grow and fade, in tenths of a second
     */
    public void initWave(int baseSize, int spreadDp, int periodTenths) {
        this.baseSize = baseSize;
        this.spread = CommonUtil.dpToPx(spreadDp);
        this.period = Math.max(1, periodTenths) * 100L;
        invalidate();
    }

    /**
     * Diameter of the avatar the rings start from, in px.
     */
    public void setSize(int baseSize) {
        this.baseSize = baseSize;
        invalidate();
    }

    /**
     * 1 is male (blue); any other value is drawn in the female colour.
     */
    public void setCicleGender(int gender) {
        paint.setColor(gender == 1 ? COLOR_MALE : COLOR_FEMALE);
        invalidate();
    }

    public void startWave() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    /**
     * Stops the rings and leaves the view in place.
     */
    public void stopWave() {
        running = false;
        invalidate();
    }

    /**
     * Stops the rings and hides the view.
     */
    public void destroyWave() {
        running = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        int base = baseSize > 0 ? baseSize : Math.min(getWidth(), getHeight()) - 2 * spread;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        int color = paint.getColor();
        for (int i = 0; i < RINGS; i++) {
            float t = ((elapsed + i * period / RINGS) % period) / (float) period;
            paint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(cx, cy, base / 2f + spread * t, paint);
        }
        paint.setColor(color);
        postInvalidateOnAnimation();
    }
}
