/*
 * Decides whether the device runs an Android-x86 build and stores the answer in CommonSetting. It
 * first marks the check as done, then looks for either marker string in Build.DISPLAY, and only
 * when neither appears runs the getprop command and scans its output line by line for the same
 * markers.
 */
package com.galmeto.meshow.room.helper;

import android.os.Build;
import android.util.Log;

import com.galmeto.kkcommon.CommonSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class X86RomDetector {
    public static void detectX86Rom(){
        CommonSetting.getInstance().setX86Checked(true);
        String display = Build.DISPLAY;
        Log.i("CheckX86Rom", "display => " + display);
        if(isX86Display(display)){
            CommonSetting.getInstance().setX86(true);
        }else{
            BufferedReader r = null;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("getprop");
                r = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                boolean isX86 = false;
                while ((line = r.readLine()) != null) {
                    if (isX86Display(line)) {
                        isX86 = true;
                        break;
                    }
                }
                // Only reached when getprop is read without an exception; on failure the x86 flag
                // keeps its previous value although the check is already marked done.
                CommonSetting.getInstance().setX86(isX86);
                Log.i("CheckX86Rom", "isX86 => " +isX86);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(r != null){
                        r.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The reader is closed and the getprop process destroyed whether or not reading
                // succeeded.
                if(process != null){
                    process.destroy();
                }
            }
        }

    }

    private static boolean isX86Display(String str){
        // Case-sensitive substring match for either spelling.
        return str.indexOf("Android-x86") != -1 || str.indexOf("android_x86") != -1;
    }
}
