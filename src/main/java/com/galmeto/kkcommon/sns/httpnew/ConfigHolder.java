/*
 * Hands TaskQueue the shared TaskExecutor singleton that runs non-priority tasks.
 */
package com.galmeto.kkcommon.sns.httpnew;

import com.galmeto.kkcommon.util.TaskExecutor;

public class ConfigHolder {
    public static TaskExecutor getConfig() {
        return TaskExecutor.getInstance();
    }
}
