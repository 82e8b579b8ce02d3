package com.galmeto.kk.main.mynamecard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.galmeto.kkcommon.util.Logger;

/**
 * Decodes the photos of a strip one index at a time on a worker thread. Only indexes inside the
 * range set by setRange are loaded and kept; a bitmap whose index leaves the range is given back
 * through ResetListener.onReset and recycled. onBitmapLoaded and onReset run on the main thread.
 */
public class PhotoLoader {

    public interface BitmapCallback {
        /**
         * Called on the worker thread; null means nothing to show for this index yet.
         */
        Bitmap loadBitmap(int idx);

        void onBitmapLoaded(Bitmap bmp, int idx);
    }

    public interface ResetListener {
        void onReset(int id);
    }

    private final String tag = "PhotoLoader";

    private BitmapCallback callback;
    private ResetListener resetListener;
    private HandlerThread workThread;
    private Handler workHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 已加载的图片, 按下标
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private int minIdx = -1, maxIdx = -1;
    // 每次clear/remove后加一, 旧的加载结果作废
    private volatile int generation;

    public PhotoLoader(BitmapCallback callback) {
        this.callback = callback;
        workThread = new HandlerThread(tag);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }

    /**
     * Bitmaps outside min..max are reset and recycled; -1..-1 drops them all.
     */
    public void setRange(int min, int max) {
        Logger.verbose(tag, "setRange " + min + "->" + max);
        synchronized (bitmaps) {
            minIdx = min;
            maxIdx = max;
        }
        for (int i = bitmaps.size() - 1; i >= 0; i--) {
            int idx = bitmaps.keyAt(i);
            if (!inRange(idx)) {
                Bitmap bmp = bitmaps.valueAt(i);
                bitmaps.removeAt(i);
                if (resetListener != null) {
                    resetListener.onReset(idx);
                }
                recycle(bmp);
            }
        }
    }

    /**
     * Queues a load of idx; an index outside the range, or one already loaded, is shown again
     * without decoding.
     */
    public void load(final int idx) {
        if (workHandler == null || !inRange(idx)) {
            return;
        }
        Bitmap loaded = bitmaps.get(idx);
        if (loaded != null && !loaded.isRecycled()) {
            if (callback != null) {
                callback.onBitmapLoaded(loaded, idx);
            }
            return;
        }
        final int gen = generation;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapCallback cb = callback;
                if (cb == null || gen != generation || !inRange(idx)) {
                    return;
                }
                final Bitmap bmp = cb.loadBitmap(idx);
                if (bmp == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null || gen != generation || !inRange(idx)) {
                            recycle(bmp);
                            return;
                        }
                        Bitmap old = bitmaps.get(idx);
                        bitmaps.put(idx, bmp);
                        callback.onBitmapLoaded(bmp, idx);
                        if (old != null && old != bmp) {
                            recycle(old);
                        }
                    }
                });
            }
        });
    }

    /**
     * The photo at idx is gone: its bitmap is dropped and the later ones move down by one.
     */
    public void remove(int idx) {
        generation++;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        SparseArray<Bitmap> moved = new SparseArray<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            int key = bitmaps.keyAt(i);
            Bitmap bmp = bitmaps.valueAt(i);
            if (key == idx) {
                recycle(bmp);
            } else {
                moved.put(key > idx ? key - 1 : key, bmp);
            }
        }
        bitmaps.clear();
        for (int i = 0; i < moved.size(); i++) {
            bitmaps.put(moved.keyAt(i), moved.valueAt(i));
        }
    }

    /**
     * Drops the queued loads and recycles every kept bitmap; the caller shows its default images.
     */
    public void clear() {
        generation++;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            recycle(bitmaps.valueAt(i));
        }
        bitmaps.clear();
    }

    public void release() {
        clear();
        callback = null;
        resetListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        workHandler = null;
    }

    private boolean inRange(int idx) {
        synchronized (bitmaps) {
            return idx >= 0 && idx >= minIdx && idx <= maxIdx;
        }
    }

    private void recycle(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
