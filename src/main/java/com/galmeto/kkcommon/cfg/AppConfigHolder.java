package com.galmeto.kkcommon.cfg;

import android.content.Context;

/**
 * Loads the AppConfig from the cached config file of the given context and hands it to a holder.
 */
public class AppConfigHolder {
    private final Context context;

    public AppConfigHolder(Context context) {
        this.context = context;
    }

    public void bind(ConfigLoader.AppConfigHolder holder) {
        holder.setAppConfig(new AppConfig(context));
    }
}
