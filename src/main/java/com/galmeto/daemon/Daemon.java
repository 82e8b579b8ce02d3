/*
 * Keeps two app processes watching each other, chosen by which process calls start. In the
 * persistent process it wakes the assistant and tells the listener whether that worked. In the
 * assistant process it checks the running-process list and wakes the persistent process only when
 * it is absent. In any other process nothing happens. The process name comes from ActivityManager
 * by pid, with /proc/self/cmdline as fallback. Waking sends an explicit broadcast and starts an
 * explicit service in this package, and each attempt fails on its own.
 */
package com.galmeto.daemon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.FileInputStream;
import java.util.List;

/**
 * 双进程守护：在常驻进程里拉起辅助进程，在辅助进程里检查常驻进程，不在时重新拉起。
 * 拉起对方：向对方进程的广播接收器发广播，并启动对方的服务。其它进程里什么也不做。
 */
public class Daemon {

    private static final String TAG = "Daemon";

    private final DaemonConfig config;

    public Daemon(DaemonConfig config) {
        this.config = config;
    }

    public void start(Context context) {
        if (config == null || context == null) {
            return;
        }
        // Without a name neither branch can be chosen, so start returns.
        String processName = currentProcessName(context);
        if (processName == null) {
            return;
        }
        DaemonConfig.ProcessConfig persistent = config.persistentConfig;
        DaemonConfig.ProcessConfig assistant = config.assistantConfig;
        // The persistent config is matched first, so if both configs name the same process only
        // the persistent branch runs.
        if (persistent != null && processName.equals(persistent.processName)) {
            // wake returns false when the assistant config is null or neither the broadcast nor
            // the service start succeeded, and that case reports onPersistentNeedFinish.
            if (wake(context, assistant)) {
                if (config.listener != null) {
                    config.listener.onDaemonAssistantNeedStart(context);
                }
            } else if (config.listener != null) {
                config.listener.onPersistentNeedFinish();
            }
        } else if (assistant != null && processName.equals(assistant.processName)) {
            // A null persistent config leaves the assistant process doing nothing.
            if (persistent != null && !isProcessRunning(context, persistent.processName)) {
                if (config.listener != null) {
                    config.listener.onWatchDaemonDead(context);
                }
                // The listener is told before waking, and the result of wake is ignored on this
                // side.
                wake(context, persistent);
            }
        }
    }

    /**
     * @return 是否至少有一种方式成功
     */
    private boolean wake(Context context, DaemonConfig.ProcessConfig target) {
        if (target == null) {
            return false;
        }
        boolean woke = false;
        try {
            if (target.receiverName != null) {
                Intent broadcast = new Intent();
                broadcast.setClassName(context.getPackageName(), target.receiverName);
                context.sendBroadcast(broadcast);
                // Counts as success once sendBroadcast returns without throwing; delivery is not
                // confirmed.
                woke = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "broadcast to " + target.receiverName + " failed: " + e);
        }
        try {
            if (target.serviceName != null) {
                Intent service = new Intent();
                service.setClassName(context.getPackageName(), target.serviceName);
                // startService returns the component name, or null when no such service is found,
                // so only a found service sets woke; the |= keeps an earlier broadcast success.
                woke |= context.startService(service) != null;
            }
        } catch (Exception e) {
            // 后台启动服务受限时只靠广播
            Log.w(TAG, "start " + target.serviceName + " failed: " + e);
        }
        return woke;
    }

    private static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String currentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The first listed process whose pid equals this one gives the name.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // 读 /proc/self/cmdline（以 \0 结尾）
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // At most 256 bytes are read, and the name ends at the first zero byte, so a longer
            // name is cut. An empty file (n of -1) or a leading zero leaves len at 0, which
            // returns null.
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            while (len < n && buf[len] != 0) {
                len++;
            }
            return len > 0 ? new String(buf, 0, len, "UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
