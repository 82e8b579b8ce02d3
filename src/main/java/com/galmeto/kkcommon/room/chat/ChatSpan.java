package com.galmeto.kkcommon.room.chat;

import android.text.style.ReplacementSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A span of a chat row that draws itself and may need to redraw later (an image that arrives or
 * animates). The row attaches it to the text view that shows it; null detaches it.
 */
public abstract class ChatSpan extends ReplacementSpan {
    private WeakReference<TextView> viewRef;

    public void attachTo(TextView view) {
        viewRef = view != null ? new WeakReference<>(view) : null;
    }

    public TextView getAttachedView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Redraws the view the span is attached to, if any.
     */
    protected void invalidateView() {
        TextView view = getAttachedView();
        if (view != null) {
            view.invalidate();
        }
    }
}
