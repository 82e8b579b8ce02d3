/*
 * Base class for requests that need a context and a callback. Flags 3 block toasts, so
 * showResult() falls back to a single-button dialog.
 */
package com.galmeto.kkcommon.sns.httpnew;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public abstract class DialogHttpTask<T extends ResponseParser> extends HttpTask<T> {
    public DialogHttpTask(Context context, ResultCallback<T> callback) {
        super(context, callback);
    }

    @Override
    public int getErrorFlags() {
        return 3;
    }
}
