/*
 * RelativeLayout that, on API 24 and later, sends actions posted while detached to a Handler on
 * the calling thread, instead of the view's pending queue, which on those versions holds them
 * until the view is attached.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PinnedClickView extends RelativeLayout {

    private Handler handler;

    public PinnedClickView(Context context) {
        super(context);
    }

    public PinnedClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean post(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != action && !isAttachedToWindow()) {
            // Each detached post makes a new Handler; removeCallbacks searches only the latest one
            // and returns true without checking whether anything was removed.
            handler = new Handler();
            return handler.post(action);
        }
        return super.post(action);
    }

    public boolean removeCallbacks(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != action && !isAttachedToWindow()) {
            if (null != handler) {
                handler.removeCallbacks(action);
                return true;
            }
        }
        return super.removeCallbacks(action);
    }
}
