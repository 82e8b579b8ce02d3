/*
 * Glide transformation that cuts the largest centred circle out of a bitmap. transform ignores the
 * requested output size and hands the bitmap to cropCircle, whose result has a side equal to the
 * source's shorter edge.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation{

    public CircleCrop(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    /**
     * 截取圆形图片
     */
    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {

       if (source == null) return null;

       //获取圆的直径
       int size = Math.min(source.getWidth(), source.getHeight());

        //在大图中截取正中间的正方形部分
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // Takes the centred square: for a 200x100 source, size is 100, x is 50 and y is 0.
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        //创建一个空的bitmap
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            // The pool may have no reusable bitmap of this size, so a new one is allocated.
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The class name serves as the transformation's cache key, so every instance counts as the
        // same transformation.
        return getClass().getName();
    }
}
