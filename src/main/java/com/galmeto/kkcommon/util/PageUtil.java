package com.galmeto.kkcommon.util;

import android.text.TextUtils;

/**
 * Readable names of statistics page and action codes, for the log. A name comes from the string
 * resource "kk_page_<code>" / "kk_action_<code>"; the code itself stands in when there is none.
 */
public class PageUtil {

    public static String getPageName(String pageId) {
        return lookup("kk_page_", pageId);
    }

    public static class Action {
        public static String getActionName(String action) {
            return lookup("kk_action_", action);
        }
    }

    private static String lookup(String prefix, String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        try {
            int id = ResourceUtil.getStringResId(prefix + code);
            return id != 0 ? ResourceUtil.getStringRes(id) : code;
        } catch (RuntimeException e) {
            return code;
        }
    }
}
