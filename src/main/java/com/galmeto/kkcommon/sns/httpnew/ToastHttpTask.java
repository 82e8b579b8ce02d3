/*
 * Base class for requests whose errors appear as toasts. Flag 1 turns feedback on and leaves bit 2
 * clear, so showResult() falls through to a toast, even when no context is attached.
 */
package com.galmeto.kkcommon.sns.httpnew;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public abstract class ToastHttpTask<T extends ResponseParser> extends HttpTask<T> {

    public ToastHttpTask() {
        super();
    }

    public ToastHttpTask(ResultCallback<T> callback) {
        super(callback);
    }

    public ToastHttpTask(Context context, final ResultCallback<T> callback) {
        super(context, callback);
    }

    public ToastHttpTask(Context context) {
        super(context);
    }

    @Override
    public int getErrorFlags() {
        return 1;
    }
}
