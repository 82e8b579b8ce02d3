/*
 * Keeps app-wide screen facts in static fields, filled once by init from the application's display
 * metrics: the Application, the density, and the pixel width and height sorted so shortSide holds
 * the smaller and longSide the larger in either orientation.
 */
package com.galmeto.statistics;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Global screen info
 */
public class DisplayInfo {
    public static Application application;
    public static float density = 0f;
    public static int shortSide;
    public static int longSide;

    public static void init(Context context){
        application = (Application) context.getApplicationContext();
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        if(displayMetrics.widthPixels > displayMetrics.heightPixels){
            shortSide = displayMetrics.heightPixels;
            longSide = displayMetrics.widthPixels;
        } else {
            shortSide = displayMetrics.widthPixels;
            longSide = displayMetrics.heightPixels;
        }
    }

}
