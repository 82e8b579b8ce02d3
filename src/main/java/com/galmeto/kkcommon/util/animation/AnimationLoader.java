/*
 * Loads an APNG file into an ImageView as an AnimatedDrawable. load reads the whole file and
 * decodes it on the TaskExecutor, then posts deliver to the main thread. deliver builds the
 * drawable, connects its play events to the LoadListener, sets it on the view and starts it when
 * asked. A read or decode failure, or a file that is not a PNG, ends in listener.onFailed with the
 * uri. The view is held weakly across the background step, so a view gone by then is skipped while
 * the listener still gets the drawable.
 */
package com.galmeto.kkcommon.util.animation;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.animation.listener.LoadListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads animated PNG files ("file://" uris or plain paths) into {@link AnimatedDrawable}s. The file
 * is read and split in the background; the drawable is set on the view and, with autoPlay,
 * started on the main thread.
 */
public class AnimationLoader {
    private static final String TAG = "AnimationLoader";
    private static final AnimationLoader instance = new AnimationLoader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AnimationLoader getInstance() {
        return instance;
    }

    /**
     * How a loaded animation plays.
     */
    public static class Options {
        /**
         * Plays before it stops; 0 keeps the count the file asks for.
         */
        public final int numPlays;
        /**
         * Starts playback as soon as the drawable is delivered.
         */
        public final boolean autoPlay;
        /**
         * Empties the view once the last play has ended (otherwise the last frame stays).
         */
        public final boolean clearOnEnd;

        public Options(int numPlays, boolean autoPlay, boolean clearOnEnd) {
            this.numPlays = numPlays;
            this.autoPlay = autoPlay;
            this.clearOnEnd = clearOnEnd;
        }
    }

    public void load(String uri, ImageView view, Options options, LoadListener listener) {
        // Without options the file's play count is used, playback starts at once and the last
        // frame stays.
        final Options opts = options != null ? options : new Options(0, true, false);
        final WeakReference<ImageView> viewRef = new WeakReference<>(view);
        TaskExecutor.getInstance().execute(() -> {
            ApngDecoder.Animation animation = null;
            try {
                animation = ApngDecoder.decode(readAll(toPath(uri)));
            } catch (IOException | RuntimeException e) {
                Logger.warn(TAG, "load " + uri + " failed: " + e);
            }
            final ApngDecoder.Animation result = animation;
            // result is null after any failure, including when decode rejects bytes that are not a
            // PNG.
            mainHandler.post(() -> deliver(uri, result, viewRef.get(), opts, listener));
        });
    }

    private void deliver(String uri, ApngDecoder.Animation animation, ImageView view, Options options,
                         LoadListener listener) {
        if (animation == null) {
            if (listener != null) {
                listener.onFailed(uri);
            }
            return;
        }
        // A positive option wins; otherwise the file's count is used, where 0 plays endlessly.
        // Example: Options(3, …) on a file asking for 0 plays three times.
        int plays = options.numPlays > 0 ? options.numPlays : animation.numPlays;
        AnimatedDrawable drawable = new AnimatedDrawable(animation, plays);
        drawable.setPlayListener(new AnimatedDrawable.PlayListener() {
            @Override
            public void onStart(AnimatedDrawable d) {
                if (listener != null) {
                    listener.onAnimationStart(d);
                }
            }

            @Override
            public void onEnd(AnimatedDrawable d) {
                // Clears only while the view still shows this drawable, so a later load set on the
                // same view is not removed.
                if (options.clearOnEnd && view != null && view.getDrawable() == d) {
                    view.setImageDrawable(null);
                }
                if (listener != null) {
                    listener.onAnimationEnd(d);
                }
            }
        });
        // The order is drawable set, then onLoaded, then start, so onAnimationStart arrives after
        // onLoaded.
        if (view != null) {
            view.setImageDrawable(drawable);
        }
        if (listener != null) {
            listener.onLoaded(drawable);
        }
        if (options.autoPlay) {
            drawable.start();
        }
    }

    private static String toPath(String uri) {
        return uri != null && uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
    }

    /**
     * Reads the whole file into memory, since the decoder works on one array.
     */
    private static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
