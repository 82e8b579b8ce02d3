/*
 * Computes a file's MD5 on the TaskExecutor thread and hands it to a callback, so the result
 * arrives off the caller's thread.
 */
package com.galmeto.upload;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.io.File;

public class FileContentReader {

    public final static String TAG = FileContentReader.class.getSimpleName();

    interface ContentCallback {
        void onContentRead(String content);
    }

    public static void readFile(String filePath, ContentCallback callback) {
        // An empty path only logs, and the callback is never called.
        if (TextUtils.isEmpty(filePath)) {
            Logger.debug(TAG, "file path empty");
        } else {
            File file = new File(filePath);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // If fileMd5 throws, the trace is printed and the callback is skipped. With a
                    // null callback the hash is still computed but goes nowhere.
                    try {
                        String fileMd5 = CommonUtil.fileMd5(file);
                        if (callback != null) {
                            callback.onContentRead(fileMd5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
