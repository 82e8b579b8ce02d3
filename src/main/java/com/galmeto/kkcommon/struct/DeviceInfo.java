/*
 * Gathers build, app, screen, network and memory facts into one shared object. The object is
 * created lazily on first request and filled once from the application context.
 */
package com.galmeto.kkcommon.struct;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.KKCommonApplication;

import java.io.Serializable;

/**
 * The device record sent with the device info and feedback requests. getInstance fills it once
 * from the application context.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static DeviceInfo instance;

    public String imei;
    public String deviceUid;
    public String model;
    public String brand;
    public String release;
    public String packageName;
    public String appName;
    public String versionName;
    public String network;
    public int screenWidth;
    public int screenHeight;
    public int ipSource;
    public int ipVersion;
    /**
     * Transient, so it is not serialized; a deserialized copy skips field initializers, so this
     * field is null there rather than a fresh MemoryInfo.
     */
    public transient ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Synchronized so that concurrent first calls create and load only one instance; load runs
     * inside the lock, so callers never see a half-filled object.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
            instance.load(KKCommonApplication.getInstance());
        }
        return instance;
    }

    private void load(Context context) {
        model = Build.MODEL;
        brand = Build.BRAND;
        release = Build.VERSION.RELEASE;
        // With no context only the Build fields are set; every other field keeps its default of
        // null or 0.
        if (context == null) {
            return;
        }
        deviceUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // imei holds the same ANDROID_ID value as deviceUid.
        imei = deviceUid;
        packageName = context.getPackageName();
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {
            CharSequence label = context.getPackageManager().getApplicationLabel(appInfo);
            appName = label == null ? null : label.toString();
        }
        // If the package lookup fails, versionName stays null and loading goes on with the screen,
        // network and memory facts.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // "none" stands in when there is no connectivity service or no active network; otherwise
        // this is the network's type name.
        network = active == null ? "none" : active.getTypeName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
    }
}
