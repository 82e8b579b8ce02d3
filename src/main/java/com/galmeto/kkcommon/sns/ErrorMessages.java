package com.galmeto.kkcommon.sns;

import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 错误码 -> 提示文字。表里没有的错误码都给出 kk_error_unknow 的文字。
 * Local codes set by HttpTask: 90 socket error, 91 timeout, 92 I/O error, 103 non-200 HTTP status.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * Returns the string resource id for the code; kk_error_unknow when the code has no own text.
     */
    public static int getErrorResId(long code) {
        if (code == 90L || code == 92L) {
            return R.string.kk_error_no_network;
        } else if (code == 91L) {
            return R.string.kk_error_timeout;
        } else if (code == 103L) {
            return R.string.kk_error_server_rc;
        }
        return R.string.kk_error_unknow;
    }

    public static String getMessage(long code) {
        return ResourceUtil.getStringRes(getErrorResId(code));
    }

    public static String getErrorMessage(long code) {
        return getMessage(code);
    }

    public static String getString(long code) {
        return getMessage(code);
    }

    /**
     * True when msg is a text of its own, that is non-empty and not the generic unknown-error
     * text (a text with the task id appended still counts as its own text).
     */
    public static boolean hasMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        return !msg.startsWith(ResourceUtil.getStringRes(R.string.kk_error_unknow));
    }
}
