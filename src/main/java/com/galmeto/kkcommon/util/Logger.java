/*
 * Static logging helpers that write to the Android log when RuntimeConfig.logEnabled is set.
 * Error-level messages are also appended to a file when RuntimeConfig.logToFile is set. The file
 * is opened lazily and rotated on the hour under a "kklog" folder in external storage. File writes
 * go through one synchronized method, which owns the shared stream and the hour it belongs to.
 */
package com.galmeto.kkcommon.util;

import android.os.Environment;
import android.util.Log;

import com.galmeto.kkcommon.cfg.RuntimeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    /**
     * Shared formatter, used only inside synchronized writeToFile; each file line looks like
     * "<date> HH-mm-ss SSS:tag>msg".
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss SSS");
    static FileOutputStream logStream;

    /**
     * Hour of the open file; -1 until the first open.
     */
    static int currentHour = -1;

    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // Opens (or rotates to) the log file of the current hour under <external storage>/kklog.
    public static void openLogFile() {
        Date date = new Date();
        currentHour = date.getHours();
        // One file per hour, named like "yyyy-MM-dd-HH", opened in append mode so reopening the
        // same hour adds to it.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH");
        String formatText = format.format(date);
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kklog";
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }
        String path = dirPath + "/" + formatText;
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The previous hour's stream is flushed and closed before being replaced.
            if (logStream != null) {
                logStream.flush();
                logStream.close();
            }
            logStream = new FileOutputStream(new File(path), true);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream is set to null, so writeToFile skips the write and tries to
            // open again on its next call.
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (IOException ignored) {
                }
            }
            logStream = null;
        }
    }

    public static void info(String tag, String msg) {
        if (msg != null && RuntimeConfig.logEnabled) {
            Log.i(tag, msg);
        }
    }

    private synchronized static void writeToFile(String tag, String msg) {
        if (logStream == null) {
            openLogFile();
        }
        Date date = new Date();
        // Rotates when the hour changes, e.g. a write at 14:59 goes to the "-14" file and the next
        // one at 15:00 reopens as "-15".
        if (getHour(date) != currentHour)
            openLogFile();
        try {
            if (logStream != null) {
                logStream.write((dateFormat.format(date) + ":" + tag + ">" + msg + "\n").getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void verbose(String tag, String msg) {
        if (msg != null && RuntimeConfig.logEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (msg != null && RuntimeConfig.logEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (msg != null) {
            if (RuntimeConfig.logEnabled) {
                Log.e(tag, msg);
            }
            if (RuntimeConfig.logToFile) {
                writeToFile(tag, msg);
            }
        }
    }

    /**
     * The throwable reaches only the Android log; the file receives the message text alone.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        if (msg != null) {
            if (RuntimeConfig.logEnabled) {
                Log.e(tag, msg, e);
            }
            if (RuntimeConfig.logToFile) {
                writeToFile(tag, msg);
            }
        }
    }

    public static void warn(String tag, String msg) {
        if (msg != null && RuntimeConfig.logEnabled) {
            Log.w(tag, msg);
        }
    }
}
