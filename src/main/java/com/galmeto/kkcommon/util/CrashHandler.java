/*
 * Replaces the process-wide uncaught exception handler with a singleton. On a crash, it shows a
 * toast from a short-lived looper thread, gathers the app version and the static fields of Build
 * into a map, and logs them with the stack trace. It then waits and kills the process. init must
 * run first, since it supplies the Context used for collecting device info and saves the previous
 * default handler.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //程序的Context对象
    private Context mContext;
    //用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();

    //保证只有一个CrashHandler实例
    private CrashHandler() {

    }

    //获取CrashHandler实例,单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        mContext = ctx;
        // Saved before replacing, so a null throwable can still be handed to whatever handler was
        // installed earlier.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Logger.error("KKCrashHandler", "error : set KkCrashHandler");
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.error("KKCrashHandler", "error=1");
        // handleException returns false only for a null throwable, so the previous handler is used
        // only in that case, and only if one existed.
        if (!handleException(ex) && mDefaultHandler != null) {
            Logger.error("KKCrashHandler", "error : 2");
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Logger.error("KKCrashHandler", "error : 3");
                // Five seconds give the toast thread time to display before the process is killed.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Logger.errorWithThrowable("KKCrashHandler", "error : ", e);
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        //使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread; prepare creates one, and loop keeps
                // the thread alive to show the toast.
                Looper.prepare();
                CommonUtil.showToast("\u5f88\u62b1\u6b49,\u7a0b\u5e8f\u51fa\u73b0\u5f02\u5e38\u5373\u5c06\u9000\u51fa.");
                Looper.loop();
            }
        }.start();
        //收集设备参数信息
        collectDeviceInfo(mContext);
        //输出崩溃日志
        saveCrashInfo(ex);
        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                // A missing version name is recorded as the text "null", so the map never holds a
                // null value for it.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("KKCrashHandler", "an error occured when collect package info", e);
        }
        // Reflection over Build's declared fields, where get(null) reads static values. A field
        // whose value is null throws inside the try; the exception is caught per field, so the
        // remaining fields are still collected.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Repeated calls overwrite the same keys in infos rather than adding new ones.
                infos.put(field.getName(), field.get(null).toString());
                Logger.debug("KKCrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.errorWithThrowable("KKCrashHandler", "an error occured when collect crash info", e);
            }

        }
    }

    private void saveCrashInfo(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        // Emits one key=value line per entry, in HashMap iteration order, followed by the stack
        // trace text.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain, printing each cause's trace after the top-level one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            Logger.error("crash start", "========================");
            Logger.error("crash", sb.toString());
            Logger.error("crash end", "========================");
        } catch (Exception e) {
            Logger.errorWithThrowable("KKCrashHandler", "an error occured while writing file...", e);
        }
    }
}
