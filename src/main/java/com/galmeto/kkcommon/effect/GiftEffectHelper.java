package com.galmeto.kkcommon.effect;

import android.content.Context;

import com.galmeto.kkcommon.AppEnvironment;

import java.io.File;

import org.cocos2dx.lib.GiftPlayCenter;

/**
 * Readies the gift effect engine once per process: init keeps the application context, prepare
 * hands it to the engine and makes the folder the downloaded gift effects go into, release lets
 * both go when the app exits.
 */
public class GiftEffectHelper {
    private static GiftEffectHelper instance;

    private Context context;
    private boolean prepared;

    private GiftEffectHelper() {
    }

    public static synchronized GiftEffectHelper getInstance() {
        if (instance == null) {
            instance = new GiftEffectHelper();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Does nothing before init, or when already prepared.
     */
    public synchronized void prepare() {
        if (context == null || prepared) {
            return;
        }
        new File(AppEnvironment.giftCacheDir).mkdirs();
        GiftPlayCenter.initHelper(context);
        prepared = true;
    }

    public synchronized void release() {
        prepared = false;
        context = null;
    }
}
