/*
 * Wraps an activity's base context so it can be marked destroyed and tell listeners when that
 * happens. Listeners register with addDestroyCallback and run once in destroy. The static
 * isContextDestroyed lets other code check a context for that mark, and attachInjector hands the
 * wrapper to a consumer. getSystemService sends a fixed set of services to the application
 * context.
 */
package com.galmeto.kkcommon.activity;

import android.content.Context;
import android.content.ContextWrapper;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.util.Logger;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Vector;

public class ActivityContextWrapper extends ContextWrapper {

    public interface DestroyListener {
        void onContextDestroy();
    }

    /**
     * Listeners run by destroy. It is a Vector, so add, remove and the copy taken in destroy each
     * lock on it.
     */
    Vector<DestroyListener> destroyCallbacks = new Vector<>();

    public ActivityContextWrapper(Context base) {
        super(base);
    }

    public void addDestroyCallback(DestroyListener callback) {
        destroyCallbacks.add(callback);
    }

    public void removeDestroyCallback(DestroyListener callback) {
        destroyCallbacks.remove(callback);
    }

    public Object getSystemService(String name) {
        Logger.debug("jdoe","Service init "+name);
        // These six services come from the application context instead of the wrapped base; every
        // other name goes to the base context.
        if (Context.AUDIO_SERVICE.equals(name) || Context.USER_SERVICE.equals(name)
                || Context.ACTIVITY_SERVICE.equals(name) || Context.INPUT_METHOD_SERVICE.equals(name)
                || Context.MEDIA_PROJECTION_SERVICE.equals(name) || Context.WIFI_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * Only destroy sets this and nothing clears it, so a destroyed wrapper stays destroyed.
     */
    private boolean destroyed = false;

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Marks the context destroyed first, then calls and removes each listener, so a second destroy
     * finds none left. It walks a copy of the list, so a listener that adds or removes listeners
     * mid-loop does not end it.
     */
    public void destroy() {
        destroyed = true;
        try {
            for (Iterator<DestroyListener> iterator = new Vector<>(destroyCallbacks).iterator(); iterator.hasNext(); ) {
                DestroyListener next = iterator.next();
                if (next != null) {
                    next.onContextDestroy();
                }
                destroyCallbacks.remove(next);
            }
        } catch (ConcurrentModificationException e) {
            e.toString();
        }

    }

    /**
     * A null context counts as destroyed. Otherwise only one level is checked: the context must be
     * a ContextWrapper whose direct base is an ActivityContextWrapper, as with an activity whose
     * attachBaseContext wrapped its base. Any other context returns false.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof ActivityContextWrapper) {

                if (((ActivityContextWrapper) baseContext).isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first consumer is used, passed with the wrapper to CloseUtil.ifNotNull. Null or
     * empty varargs, or a context that does not wrap an ActivityContextWrapper, do nothing.
     */
    public static void attachInjector(Context context, ValueConsumer<ActivityContextWrapper>... values) {
        if (context != null && context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof ActivityContextWrapper) {
                if (values != null && values.length > 0) {
                    CloseUtil.ifNotNull((ActivityContextWrapper) baseContext, values[0]);
                }
            }
        }
    }


}
