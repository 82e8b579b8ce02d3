/*
 * Loads a bitmap from a URL with Glide at a chosen size and hands it to a ResultCallback. The
 * request ends in a blocking get(), so load moves the work to TaskExecutor when called on the main
 * thread and runs it directly otherwise. On success the callback receives the bitmap from Glide's
 * listener. On any exception, null is posted to the main thread instead. setSize changes the
 * shared Size object, and the flag and start-time fields keep the last load's details for debug
 * logging.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideBitmapLoader {
    private final Context context;
    /**
     * volatile covers only the reference; setSize writes the fields of this same object in place.
     */
    volatile Size size;

    /**
     * Copied from the last onResourceReady for the debug log; shared by all loads on this
     * instance.
     */
    boolean firstResource = false;
    boolean fromMemory = false;
    /**
     * Reset by each load, so overlapping loads on one instance measure time from the most recent
     * start.
     */
    long startTime = System.currentTimeMillis();

    public GlideBitmapLoader(Context context) {
        this.context = context;
        // Decode size is 100 by 100 until setSize is called.
        size = new Size(100, 100);
    }

    public static GlideBitmapLoader create(Context context) {
        return new GlideBitmapLoader(context);
    }

    /**
     * Returns this for chaining, as in create(context).setSize(200, 200).load(url, callback).
     */
    public GlideBitmapLoader setSize(int width, int height) {
        size.width = width;
        size.height = height;
        return this;
    }

    public void load(String url, ResultCallback<Bitmap> callback) {
        startTime = System.currentTimeMillis();
        Logger.debug("hsw", "glide reader isFirstResource = start");
        // get() in loadBitmap blocks, so main-thread calls are moved to a background task.
        if (CommonUtil.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadBitmap(url, callback);
                }
            });
        } else {
            loadBitmap(url, callback);
        }
    }

    private void loadBitmap(String url, ResultCallback<Bitmap> callback) {
        try {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {

                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide; get() then throws, and
                            // the catch below sends null.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean fromMem, boolean isFirstResource) {
                            long time = System.currentTimeMillis();
                            firstResource = isFirstResource;
                            fromMemory = fromMem;

                            Logger.debug("hsw", "glide reader isFirstResource = " + firstResource + " fromMemory="
                                    + fromMemory + " time=" + (time - startTime) + " thread=" + CommonUtil.isMainThread());
                            // The bitmap is delivered from the listener, so the value returned by
                            // get() is not used.
                            if (callback != null) {
                                callback.onResult(resource);
                            }
                            return false;
                        }
                    })
                    .into(size.width, size.height)
                    .get();


        } catch (Exception e) {
            e.printStackTrace();
            // The failure result is posted to the main thread whichever thread ran the load.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        }
    }

    static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Receives the loaded value, or null when loading threw.
     */
    public interface ResultCallback<T> {
        void onResult(T data);
    }
}
