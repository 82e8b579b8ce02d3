package com.galmeto.kkcommon.sns.httpnew;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Flags 0: bit 1 is clear, so errors give no toast, dialog or retry dialog.
 */
public abstract class SilentHttpTask<T extends ResponseParser> extends HttpTask<T> {

    public SilentHttpTask() {
        super();
    }

    public SilentHttpTask(ResultCallback<T> callback) {
        super(callback);
    }

    public SilentHttpTask(Context context, ResultCallback<T> callback) {
        super(context, callback);
    }

    @Override
    public int getErrorFlags() {
        return 0;
    }
}
