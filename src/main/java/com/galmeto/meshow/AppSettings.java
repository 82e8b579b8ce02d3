package com.galmeto.meshow;

import android.content.Context;

public class AppSettings {
    private static AppSettings instance;

    public static void init4(Context context) {
        instance = new AppSettings();
    }

    public static AppSettings getInstance() {
        return instance;
    }
}
