/*
 * Base for UI filters that show a received message on the top activity. setMessage stores the
 * message and returns the filter for chaining, then showInActivity moves to the main thread and
 * calls showUi, registering the filter for the activity's destroy callback.
 */
package com.galmeto.bangim.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;

public abstract class BaseUiFilter implements ActivityContextWrapper.DestroyListener {
    /**
     * One instance is reused per message type, so a newer setMessage replaces this before a
     * pending showUi reads it.
     */
    protected CustomMessage message;

    public BaseUiFilter setMessage(CustomMessage message) {
        this.message = message;
        return this;
    }

    public void showInActivity(Activity toppestContext) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ActivityContextWrapper.attachInjector(toppestContext,
                    context -> {
                        // A destroyed activity gets no UI and no destroy listener.
                        if (!context.isDestroyed()) {
                            showUi(toppestContext);
                            // Attach a listener as necessary
                            context.addDestroyCallback(BaseUiFilter.this);
                        }
                    });
        });
    }

    public abstract void showUi(Context topContext);

}
