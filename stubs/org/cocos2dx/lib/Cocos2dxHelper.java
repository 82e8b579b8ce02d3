package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's helper (Cocos2dxHelper): it keeps the application context
 * and whether effects play their sound; the stand-in engine plays none.
 */
public class Cocos2dxHelper {

    private static Context context;
    private static boolean soundEnabled = true;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void hasSound(boolean flag) {
        soundEnabled = flag;
    }

    public static void end() {
        context = null;
    }
}
