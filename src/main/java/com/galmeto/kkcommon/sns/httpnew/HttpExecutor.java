/*
 * Lazily created singleton that runs priority HttpTasks from TaskQueue on a fixed pool of two
 * threads, keeping them apart from tasks on the shared TaskExecutor. Creation uses double-checked
 * locking on a volatile field.
 */
package com.galmeto.kkcommon.sns.httpnew;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {
    private static volatile HttpExecutor instance = null;
    private ExecutorService pool;

    private HttpExecutor() {
        pool = Executors.newFixedThreadPool(2);
    }

    public static HttpExecutor getInstance() {
        if (instance == null) {
            synchronized (HttpExecutor.class) {
                if (instance == null) {
                    instance = new HttpExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(HttpTask<?> r) {
        pool.execute(r);
    }

}
