package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap decoding, blurring and saving.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Longest side a decoded or blurred bitmap is brought down to.
     */
    private static final int MAX_SIDE = 480;
    private static final int BLUR_RADIUS = 12;

    /**
     * The image file at path, sampled down by powers of two until it fits MAX_SIDE. Null when
     * the file can't be decoded.
     */
    public static Bitmap decodeSampled(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A blurred copy of source (the background behind a profile): scaled down to a quarter, box
     * blurred three times, which comes close to a gaussian. Null for a null source.
     */
    public static Bitmap blur(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        float fit = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        w = Math.max(1, (int) (w * fit));
        h = Math.max(1, (int) (h * fit));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(1, BLUR_RADIUS / 4);
        int[] temp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        Bitmap out = small.isMutable() && small != source ? small
                : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs bitmap on the calling thread and hands the result to callback.
     */
    public static void blurWithCallback(Bitmap bitmap, ValueConsumer<Bitmap> callback) {
        Bitmap result = blur(bitmap);
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int outer = horizontal ? h : w;
        int inner = horizontal ? w : h;
        for (int o = 0; o < outer; o++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int k = Math.min(inner - 1, Math.max(0, i));
                int c = src[horizontal ? o * w + k : k * w + o];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < inner; i++) {
                dst[horizontal ? o * w + i : i * w + o] = (int) ((a / count) << 24 | (red / count) << 16
                        | (g / count) << 8 | (b / count));
                int outIdx = Math.max(0, i - r);
                int inIdx = Math.min(inner - 1, i + r + 1);
                int co = src[horizontal ? o * w + outIdx : outIdx * w + o];
                int ci = src[horizontal ? o * w + inIdx : inIdx * w + o];
                a += (ci >>> 24) - (co >>> 24);
                red += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
                g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
                b += (ci & 0xff) - (co & 0xff);
            }
        }
    }

    /**
     * Writes bitmap to path as jpeg at quality. True on success.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error(TAG, "save " + path + " failed: " + e);
            return false;
        }
    }

    /**
     * Decodes the Base64 image data and writes the bytes to path. True on success.
     */
    public static boolean saveBase64ToFile(String base64, String path) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return true;
        } catch (IllegalArgumentException | IOException e) {
            Logger.error(TAG, "save base64 to " + path + " failed: " + e);
            return false;
        }
    }
}
