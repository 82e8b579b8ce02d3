/*
 * Displays a tall bitmap by re-decoding it in horizontal slices, each no taller than the GPU
 * texture limit, and drawing the slices stacked to fill the view. setImageBitmap sizes the view to
 * the screen's shorter side at the bitmap's aspect ratio. It then clears the slice list and starts
 * a background thread that JPEG-encodes the bitmap and cuts it with a BitmapRegionDecoder. That
 * thread appends slices while holding the lock on the slice list, and onDraw holds the same lock
 * while it stretches each slice over an equal share of the view height.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BigImageView extends ImageView {

    private Rect srcRect;
    private Rect dstRect;
    private Rect regionRect;
    private BitmapRegionDecoder decoder;
    private List<Bitmap> slices;
    private Paint paint;
    private int viewWidth;
    static private int maxTextureSize = 0;
    int sliceCount;

    // Largest texture size the GPU supports, at least 2048.
    static {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // If the query yields less than 2048, for example 0, the floor of 2048 is used instead.
        maxTextureSize = Math.max(maxSize[0], 2048);
    }

    public BigImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The width is fixed to the screen's shorter side whatever the layout requests.
        viewWidth = AppEnvironment.screenMinSide;
        slices = new ArrayList<>();
        srcRect = new Rect();
        dstRect = new Rect();
        regionRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (slices != null) {
            synchronized (slices) {
                int count = slices.size();
                // top carries the previous slice's bottom so slices touch. For example, height
                // 1000 with 3 slices gives tops 0, 333 and 666 and bottoms 333, 666 and 999.
                int top = -1;
                for (int i = 0; i < count; ++i) {
                    Bitmap bitmap = slices.get(i);
                    dstRect.left = 0;
                    dstRect.top = getHeight() * i / count;
                    if (top > -1) {
                        dstRect.top = top;
                    }
                    dstRect.right = getWidth();
                    dstRect.bottom = dstRect.top + getHeight() / count;
                    top = dstRect.bottom;
                    Logger.info("BigImageView", "onDraw count = " + count + " ** src = " + srcRect.toString() + " ** dst = " + dstRect);
                    // A null source rect draws the whole slice, scaled into dstRect.
                    canvas.drawBitmap(bitmap, null, dstRect, paint);
                }
            }
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        synchronized (slices) {
            slices.clear();
        }

        if (bm != null) {
            // For example, a 1080x4000 bitmap on a 720 px view gets height (int)(3.7037 * 720) =
            // 2666. The view must already have layout params, because they are read and changed
            // here.
            float ratio = (float) bm.getHeight() / bm.getWidth();
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = viewWidth;
            params.height = (int) (ratio * viewWidth);
            setLayoutParams(params);
        }

        // Decodes the bitmap in horizontal slices no taller than the texture limit.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Ceiling division: a 5000 px tall bitmap with a 4096 limit needs (5000 +
                    // 4095) / 4096 = 2 slices.
                    sliceCount = (bm.getHeight() + maxTextureSize - 1) / maxTextureSize;

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Re-encoded as JPEG at quality 70 because BitmapRegionDecoder reads an
                    // encoded stream, not a Bitmap.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
                    // 初始化解码器
                    final BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(in, true);
                    decoder = regionDecoder;

                    Logger.info("BigImageView", "setImageBitmap imageCount = " + sliceCount + " ** maxHeight = " + maxTextureSize + " ** bm.getHeight() = " + bm.getHeight());

                    for (int i = 0; i < sliceCount; ++i) {
                        regionRect.left = 0;
                        // Rows match onDraw's split: each slice starts at height * i / sliceCount
                        // and is height / sliceCount rows tall.
                        regionRect.top = bm.getHeight() * i / sliceCount;
                        regionRect.right = bm.getWidth();
                        regionRect.bottom = regionRect.top + bm.getHeight() / sliceCount;

                        Bitmap slice = regionDecoder.decodeRegion(regionRect, null);
                        synchronized (slices) {
                            slices.add(slice);
                        }
                        // postInvalidate is needed off the UI thread; each new slice triggers a
                        // redraw.
                        postInvalidate();
                    }
                    // The decoder is released once every slice is cut; the decoded slices stay in
                    // the list.
                    regionDecoder.recycle();
                    postInvalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
