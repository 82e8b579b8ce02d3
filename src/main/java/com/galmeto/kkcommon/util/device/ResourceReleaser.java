package com.galmeto.kkcommon.util.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.cache.ChatImageCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Device quirks and memory release.
 * <p>
 * Some phones (their models are listed by the server config, "kk_vivo_bug_phone") do not resize
 * the window for the soft keyboard; on them the keyboard is detected from the measured layout
 * height, which equals one of the "kk_vivo_bug_height" values (comma separated) while it shows.
 * <p>
 * The release methods drop caches and references that would keep memory or a finished activity.
 */
public class ResourceReleaser {
    private static final String TAG = "ResourceReleaser";

    /**
     * Models (Build.MODEL) with the keyboard resize fault.
     */
    public static final List<String> vivoBugPhones = new ArrayList<>();

    /**
     * Layout heights, comma separated, seen on those models while the keyboard shows.
     */
    public static String vivoBugHeight = "";

    /**
     * True on a phone with the keyboard resize fault.
     */
    public static boolean isVivoBugPhone() {
        String model = Build.MODEL;
        for (String phone : vivoBugPhones) {
            if (phone != null && phone.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the measured height is one of vivoBugHeight.
     */
    public static boolean isVivoBugHeight(int height) {
        if (TextUtils.isEmpty(vivoBugHeight)) {
            return false;
        }
        for (String value : vivoBugHeight.split(",")) {
            try {
                if (Integer.parseInt(value.trim()) == height) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * A device that gets the light layouts: a low-RAM device, or one with the keyboard fault.
     */
    public static boolean isLowEndDevice() {
        Context context = KKCommonApplication.getInstance();
        ActivityManager am = context != null
                ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return (am != null && am.isLowRamDevice()) || isVivoBugPhone();
    }

    /**
     * Drops the chat image cache.
     */
    public static void release() {
        ChatImageCache.clear();
    }

    /**
     * Drops every cache this class knows and asks for a collection, after a big screen is gone.
     */
    public static void releaseAll() {
        release();
        System.gc();
    }

    /**
     * Clears the views of activity that the input method manager still holds, so the finished
     * activity can be collected.
     */
    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                Logger.debug(TAG, "no " + name + ": " + e);
            }
        }
    }
}
