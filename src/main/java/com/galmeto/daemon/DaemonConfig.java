/*
 * Holds the immutable settings that Daemon.start reads: the persistent and assistant process
 * configs and a listener told of outcomes. Each ProcessConfig gives the process name used to
 * recognise that side, plus the class names of its service and receiver. A null serviceName or
 * receiverName skips that way of waking, and a null assistant config makes the persistent side
 * report onPersistentNeedFinish.
 */
package com.galmeto.daemon;

import android.content.Context;

/**
 * 守护的两个进程：常驻进程（persistent）和辅助进程（assistant），各自的进程名、服务和广播接收器。
 */
public class DaemonConfig {

    public final ProcessConfig persistentConfig;
    public final ProcessConfig assistantConfig;
    /**
     * May be null; Daemon checks it before each call.
     */
    public final Listener listener;

    public DaemonConfig(ProcessConfig persistentConfig, ProcessConfig assistantConfig, Listener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    public static class ProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface Listener {
        /**
         * 常驻进程启动了辅助进程
         */
        void onDaemonAssistantNeedStart(Context context);

        /**
         * 辅助进程发现常驻进程不在，重新拉起
         */
        void onWatchDaemonDead(Context context);

        /**
         * 常驻进程拉不起辅助进程，守护结束
         */
        void onPersistentNeedFinish();
    }
}
