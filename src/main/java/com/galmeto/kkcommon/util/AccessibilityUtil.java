package com.galmeto.kkcommon.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether a screen reader (touch exploration) is on. init registers for changes, so isEnabled
 * stays current.
 */
public class AccessibilityUtil {

    private static volatile boolean enabled;

    public static void init(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getApplicationContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return;
        }
        enabled = manager.isEnabled() && manager.isTouchExplorationEnabled();
        manager.addTouchExplorationStateChangeListener(on -> enabled = on && manager.isEnabled());
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
