/*
 * Holds the process-wide AppConfig in a lazily created singleton; init builds it from the cached
 * file, ConfigLoader can replace it through setAppConfig, and both getters return null before
 * either call.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;

public class ConfigManager implements ConfigLoader.AppConfigHolder {
    static ConfigManager instance;
    public AppConfig appConfig;

    public static ConfigManager getInstance() {
        if (null == instance) {
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        // Replaces any earlier config and reads the cache file on the calling thread.
        getInstance().appConfig = new AppConfig(context);
    }

    @Override
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppConfig getConfig() {
        return appConfig;
    }
}
