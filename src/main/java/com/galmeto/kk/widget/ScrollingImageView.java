/*
 * Draws an endless horizontal strip of bitmaps that shifts by a fixed number of pixels each frame.
 * The constructor builds one of two sources: a weighted pool of images from a resource array with
 * a random sequence of indices into it, or a single image scaled to the screen's larger side.
 * onDraw drops tiles that have left the view and tiles the rest from offsetX onward. It then
 * shifts offsetX and invalidates, so the view keeps requesting frames while running is set and
 * speed is non-zero.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ScrollingImageView extends View {

    private List<Bitmap> bitmaps;
    /**
     * Positions into bitmaps; currentIndex walks this sequence cyclically as tiles leave the view.
     */
    private int[] bitmapIndices;
    private int currentIndex = 0;
    private int imageHeight = 0;
    private boolean running;
    private Rect clipBounds = new Rect();

    private float speed;
    private float offsetX = 0;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int playMode;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);
        try {
            playMode = a.getInt(0, 0);
            // Pixels moved per frame, 10 by default; the sign only picks the direction.
            speed = a.getDimension(3, 10f);
            int sequenceLength = a.getInt(2, 2000);
            int intArrayId = a.getResourceId(1, 0);
            int[] radioArray = new int[0];
            if (intArrayId > 0) {
                radioArray = getResources().getIntArray(intArrayId);
            }

            int sourceType;
            // In the layout editor the single-image path is taken.
            if (isInEditMode()) {
                sourceType = TypedValue.TYPE_STRING;
            } else {
                sourceType = a.peekValue(4).type;
            }
            if (sourceType == TypedValue.TYPE_REFERENCE) {
                final int id = a.getResourceId(4, 0);
                TypedArray tArray = getResources().obtainTypedArray(id);
                try {
                    // 动态生成图片帧序列
                    int total = 0;
                    int len = radioArray.length;
                    for (int i = 0; i < len; i++) {
                        total += radioArray[i];
                    }
                    bitmaps = new ArrayList<>(Math.max(tArray.length(), total));
                    for (int i = 0; i < tArray.length(); i++) {
                        int repeat = 1;
                        if (radioArray.length > 0) {
                            // Weights repeat an image in the pool: weights {3, 1} over three
                            // images give 3 + 1 + 1 = 5 entries, so the first image fills about
                            // three of every five tiles. Images past the weights, and weights
                            // below 1, count once.
                            repeat = i >= radioArray.length ? 1 : Math.max(1, radioArray[i]);
                        }
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), tArray.getResourceId(i, 0));
                        for (int j = 0; j < repeat; j++) {
                            bitmaps.add(bitmap);
                        }
                        // The view is as tall as the tallest image.
                        imageHeight = Math.max(bitmap.getHeight(), imageHeight);
                    }
                    Random rand = new Random();
                    bitmapIndices = new int[sequenceLength];
                    for (int i = 0; i < bitmapIndices.length; i++) {
                        bitmapIndices[i] = rand.nextInt(bitmaps.size());
                    }
                } finally {
                    tArray.recycle();
                }
            } else if (sourceType == TypedValue.TYPE_STRING) {
                final int id = a.getResourceId(4, 0);
                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                Bitmap scaleBitmap = scaleBitmap(bitmap);
                if (scaleBitmap != null) {
                    bitmaps = Collections.singletonList(scaleBitmap);
                    bitmapIndices = new int[]{0};
                    imageHeight = bitmaps.get(0).getHeight();
                } else {
                    // With an empty pool bitmapIndices stays null, and onDraw returns before using
                    // it.
                    bitmaps = Collections.emptyList();
                }
            }
        } finally {
            a.recycle();
        }

        // Play mode 0 starts scrolling at once; other modes wait for startScroll.
        if (playMode == 0) {
            startScroll();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales the height to the screen's larger side and keeps the aspect: with a 1920 side, a
        // 300 by 480 bitmap has factor 4 and becomes 1200 by 1920. The source is recycled when a
        // new bitmap was made.
        float factor = (float) AppEnvironment.getLargerScreenSide() / bitmapHeight;
        int targetWidth = (int) (bitmapWidth * factor);
        matrix.postScale(factor, factor);//长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        if (null != bitmap && !bitmap.equals(resizeBitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width follows the spec; the height is the tallest image, whatever the parent asked.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), imageHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || bitmaps.isEmpty()) {
            return;
        }
        canvas.getClipBounds(clipBounds);
        // 跳过已经越过视图左边的图片
        // 根据越出距离，更新已绘制第一位元素与canvas对应的偏移起始点
        while (offsetX <= -getBitmap(currentIndex).getWidth()) {
            // A tile is dropped once it is fully past the left edge: offsetX -250 with a 200-wide
            // tile becomes -50, and the next sequence entry comes first.
            offsetX += getBitmap(currentIndex).getWidth();
            currentIndex = (currentIndex + 1) % bitmapIndices.length;
        }

        // 绘制出现在视图中的图片
        float xOffset = offsetX;
        int i = 0;
        while (xOffset < clipBounds.width()) {
            Bitmap bitmap = getBitmap((currentIndex + i) % bitmapIndices.length);
            int delta = bitmap.getWidth();
            float dx = adjustX(delta, xOffset);

            canvas.drawBitmap(bitmap, dx, 0, null);
            xOffset += delta;
            i++;
        }

        if (running && speed != 0) {
            // 调整滚动偏移,继续重绘新的位置
            offsetX -= Math.abs(speed);
            invalidate();
        }
    }

    private Bitmap getBitmap(int i) {
        return bitmaps.get(bitmapIndices[i]);
    }

    private float adjustX(float bitmapWidth, float offsetX) {
        // Negative speed mirrors each x from the right edge: clip width 1000, tile 200, offset 0
        // gives x 800, so the strip moves right.
        return speed < 0 ? clipBounds.width() - bitmapWidth - offsetX : offsetX;
    }

    public void startScroll() {
        if (!running) {
            running = true;
            invalidate();
        }
    }

    /**
     * Speed 0 stops frame requests after the next draw while running stays true; a later non-zero
     * speed resumes scrolling through this invalidate.
     */
    public void setSpeed(float sp) {
        this.speed = sp;
        if (running) {
            invalidate();
        }
    }
}
