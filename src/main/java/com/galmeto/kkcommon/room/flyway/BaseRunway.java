package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import com.galmeto.kkcommon.KKCommonApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * One item of the room's runway (the marquee that crosses the top of the room). An item lays
 * itself out into a bitmap in prepare, and the marquee's GL thread draws it as a texture.
 * getKind is the source of the room it leads to, getMode its screen type.
 */
public abstract class BaseRunway {
    /**
     * Told once the item is laid out and can be shown.
     */
    public interface ReadyListener {
        void onReady();
    }

    private static final float CH_SCALE = 0.8f;

    protected Context context;
    protected Paint paint;
    protected ReadyListener listener;
    protected RunwayWidthListener widthListener;
    /** Items of higher priority are shown first. */
    public int priority;
    public long startTime;
    /** The item's place in the marquee's queue. */
    public int position;
    /** Whether the item ends with the onlookers label. */
    protected boolean showOnlookers;
    /** Horizontal offset of the item's quad, in pixels. */
    protected float vertexOffset;
    private boolean jumpable;

    protected BaseRunway(Context context, boolean showOnlookers) {
        this.context = context != null ? context : KKCommonApplication.getInstance();
        this.showOnlookers = showOnlookers;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /** Id of the room the item leads to. */
    public abstract Long getRoomId();

    /** Source of the room the item leads to. */
    public abstract int getKind();

    /** Screen type of the room the item leads to. */
    public abstract int getMode();

    /** Lays the item out into its bitmap. */
    public abstract void prepare();

    protected abstract void draw(GL10 gl);

    /** Uploads the bitmap as the item's texture when it has none. */
    protected abstract void reloadTexture(GL10 gl);

    /** Width of the item on screen, in pixels. */
    protected abstract float getWidth();

    /** Frees the bitmap and buffers; the next draw lays the item out again. */
    protected abstract void release();

    /** Marks the texture stale, so that the next draw uploads it again. */
    protected abstract void invalidateTexture();

    public int getRoomSource() {
        return getKind();
    }

    public int getScreenType() {
        return getMode();
    }

    public boolean isJumpable() {
        return jumpable;
    }

    public void setJumpable(boolean jumpable) {
        this.jumpable = jumpable;
    }

    public void setWidthListener(RunwayWidthListener widthListener) {
        this.widthListener = widthListener;
    }

    /**
     * Runs action once the item is laid out: at once when it already has a width, else when it
     * reports ready.
     */
    public void runWhenReady(final Runnable action) {
        if (getWidth() > 0) {
            action.run();
        } else {
            listener = action::run;
        }
    }

    /** Smallest power of two not below n, the size a texture needs. */
    protected static int toPowerOfTwo(int n) {
        int size = 1;
        while (size < n) {
            size <<= 1;
        }
        return size;
    }

    protected static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * The item's quad: bottom left, bottom right, top left, top right, shifted right by offset.
     */
    protected static FloatBuffer createVertexBuffer(float width, float height, float offset) {
        return toFloatBuffer(new float[]{offset, 0f, offset + width, 0f, offset, height, offset + width, height});
    }

    /** Indices of the quad's two triangles, drawn as a strip of six. */
    protected static ShortBuffer createIndexBuffer() {
        short[] indices = {0, 1, 2, 2, 1, 3};
        ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(indices);
        buffer.position(0);
        return buffer;
    }

    /**
     * Uploads bitmap as a new texture and returns its id.
     */
    protected static int loadTexture(Bitmap bitmap, GL10 gl) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    /** Top at which bitmap sits centred in an item's height. */
    protected static float centerBitmapY(Bitmap bitmap) {
        if (bitmap == null) {
            return 0f;
        }
        return (MarqueeView.CH - bitmap.getHeight()) / 2f;
    }

    /**
     * bitmap scaled to four fifths of an item's height, keeping its proportions; the original is
     * returned when it already has that height.
     */
    protected static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return bitmap;
        }
        int dstHeight = (int) (CH_SCALE * MarqueeView.CH);
        if (bitmap.getHeight() == dstHeight) {
            return bitmap;
        }
        int dstWidth = Math.max(1, bitmap.getWidth() * dstHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    /** Time of day of a timestamp in milliseconds, as HH:mm. */
    protected static String formatTime(long timestamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
