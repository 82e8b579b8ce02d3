/*
 * Runs file downloads one at a time on a single background thread fed by a blocking queue.
 * startDownload queues a DownloadTask unless its target file already exists or an equal task is
 * already queued. The worker takes tasks in order, streams the URL into a temporary file beside
 * the target, renames it once the whole body is written, and reports through the task's listener.
 * Progress goes through a Handler to PercentRunnable, which updates the task's tag object.
 * cancelDownload and removeTask drop queued tasks, and the worker checks each task's cancelled
 * flag before, during and after the transfer.
 */
package com.galmeto.kkcommon.sns.download;

import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueue {
    private static DownloadQueue instance = null;
    private LinkedBlockingQueue<DownloadTask> taskQueue = null;
    private Handler handler = null;
    private DownloadThread downloadThread;

    private DownloadQueue() {
        taskQueue = new LinkedBlockingQueue<DownloadTask>();
        // new Handler() binds to the Looper of the thread that first calls getInstance, so
        // progress updates run on that thread, which must have a Looper.
        handler = new Handler();
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * The first call builds the queue and Handler and starts the worker; later calls return the
     * same instance.
     */
    public static DownloadQueue getInstance() {
        if (instance == null)
            instance = new DownloadQueue();
        return instance;
    }

    /**
     * Drops every queued task without notifying listeners; the task the worker is already running
     * has been taken out of the queue and carries on.
     */
    public void clearTasks() {
        if (taskQueue != null)
            taskQueue.clear();
    }

    /**
     * 开始下载
     */
    public DownloadTask startDownload(DownloadTask task) {
        // There are three outcomes. If the target file already exists, onSuccess fires at once on
        // the caller's thread with no onStart, and the task is returned. If an equal task (same
        // URL, not cancelled) is queued, null is returned. Otherwise the task is queued and
        // returned.
        String downloadFilepath;
        Logger.verbose("DownloadManager", ">>>>>>>>>>>>>>startDownload");
        Logger.info("DownloadManager", "downloadUrl--->" + task.getUrl());
        Logger.info("DownloadManager", "downloadPath--->" + task.getPath());
        downloadFilepath = task.getPath();
        if (new File(downloadFilepath).exists()) {
            Logger.debug("dev", "downloadFilepath exist");
            task.listener.onSuccess(downloadFilepath);
        } else if (taskQueue.contains(task)) {
            Logger.error("DownloadManager", "has this download task->" + task.getUrl());
            task = null;
        } else {
            taskQueue.add(task);
        }
        return task;
    }

    /**
     * Finds the first queued task with this URL, removes it and marks it cancelled; returns false
     * when no queued task matches, including the one currently running.
     */
    public boolean cancelDownload(String url) {
        Logger.info("DownloadManager", "download__cancelDownloadTask:" + url);
        for (DownloadTask DownloadTask : taskQueue) {
            if (DownloadTask.getUrl() != null && DownloadTask.getUrl().equals(url)) {
                // Removal must come before cancel() because DownloadTask.equals is false once a
                // task is cancelled, so the queue could no longer match it.
                boolean success = taskQueue.remove(DownloadTask);
                DownloadTask.cancel();
                Logger.verbose("DownloadManager", "download__cancelDownloadTask success:" + success);
                return true;
            }
        }
        Logger.verbose("DownloadManager", "download__cancelDownloadTask failed" + taskQueue.size());
        return false;
    }

    /**
     * Called from DownloadTask.onContextDestroy; matching goes through DownloadTask.equals.
     */
    public void removeTask(DownloadTask downloadTask) {
        taskQueue.remove(downloadTask);
    }

    class DownloadThread extends Thread {
        private boolean paused = false;
        DownloadTask currentTask = null;

        @Override
        public void run() {
            while (!paused) {
                // Any exception escaping a task, such as an interrupt while blocked in take(), is
                // swallowed by the outer catch, and the loop waits for the next task.
                try {
                    currentTask = null;
                    // Priority is reset each iteration so the worker keeps running at background
                    // priority.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // take() blocks until a task is queued and removes it, so the running task is
                    // no longer visible to contains or cancelDownload.
                    currentTask = taskQueue.take();
                    if (currentTask != null) {
                        URL url;
                        URLConnection urlConnection;
                        InputStream inputStream = null;
                        FileOutputStream fos = null;
                        File tmpFile = null;
                        File failedFile = null;
                        byte[] buffer = new byte[1024 * 8];
                        long lenghtSum = 0;
                        int hasReadSum = 0;
                        float percent = 0;
                        String downloadPath, tmpDownloadPath;
                        int length = 0;
                        // Starts as a nonzero failure value; only a successful rename sets it to
                        // 0, and the catch blocks replace it with a specific code.
                        long downloadResult = R.string.kk_download_failed;

                        // Without external storage the task fails with NO_SDCARD before any other
                        // check, even if it was cancelled.
                        if (!CommonUtil.isSdcardMounted()) {
                            Logger.error("DownloadManager", ">>no_sdcard");
                            currentTask.listener.onFailure(DownloadTask.NO_SDCARD);
                            continue;
                        }

                        // Checked before onStart, so a task cancelled while queued never sees
                        // onStart and gets CANCEL instead.
                        if (abortIfCancelled(currentTask)) {
                            continue;
                        }

                        // A null or empty URL fails with URL_ILLEGAL before onStart.
                        if (TextUtils.isEmpty(currentTask.getUrl())) {
                            Logger.error("DownloadManager", "mTask.mDownloadUrl == null");
                            taskQueue.remove(currentTask);
                            currentTask.listener.onFailure(DownloadTask.URL_ILLEGAL);
                            continue;
                        }
                        currentTask.listener.onStart();
                        downloadPath = currentTask.getPath();
                        // Data goes to the path plus "_tmp" (a.apk becomes a.apk_tmp), so the
                        // final path only appears after a complete transfer.
                        tmpDownloadPath = currentTask.getPath() + "_tmp";

                        // Checked again here because the file may have appeared after the task was
                        // queued.
                        File file = new File(downloadPath);
                        if (file.exists()) {
                            Logger.debug("dev", "downloadFilepath exist");
                            currentTask.listener.onSuccess(downloadPath);
                            continue;
                        }
                        tmpFile = new File(tmpDownloadPath);
                        try {
                            url = new URL(currentTask.getUrl());
                            urlConnection = url.openConnection();
                            // addRequestProperty appends rather than replaces, so both
                            // Cache-Control values are sent.
                            urlConnection.addRequestProperty("Cache-Control", "no-cache");
                            urlConnection.addRequestProperty("Cache-Control", "no-store");
                            // A connect taking over 20 s or a read stalling over 60 s raises
                            // SocketTimeoutException, which is reported as TIME_OUT.
                            urlConnection.setConnectTimeout(20 * 1000);
                            urlConnection.setReadTimeout(60 * 1000);
                            urlConnection.connect();
                            inputStream = urlConnection.getInputStream();

                            // Parent folders are created before the temp file is opened, and any
                            // leftover temp file is removed first, so writing starts from an empty
                            // file.
                            tmpFile.getParentFile().mkdirs();

                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                            fos = new FileOutputStream(tmpFile);

                            // getContentLength returns -1 when the server sends no length.
                            lenghtSum = urlConnection.getContentLength();
                            Logger.verbose("DownloadManager", "filesize-->" + lenghtSum);
                            // Stops at end of stream, on cancellation, or through the break when
                            // storage is unmounted; the last two leave percent below 100.
                            while ((length = inputStream.read(buffer)) > 0 && !currentTask.isCancelled()) {
                                if (!CommonUtil.isSdcardMounted()) {
                                    Logger.error("DownloadManager", ">>no_sdcard");
                                    break;
                                }
                                hasReadSum += length;
                                fos.write(buffer, 0, length);
                                // Truncated integer percent: with 8192 bytes expected, 4096 read
                                // gives 50 and 8191 gives 99, so only the final byte reaches 100;
                                // a zero length keeps it at 0.
                                percent = lenghtSum == 0 ? 0 : (int) (((float) hasReadSum / (float) lenghtSum) * 100f);
                                Logger.info("DownloadManager", "downloading..." + (int) percent + "%");
                                // Progress is posted only when the task has a tag; PercentRunnable
                                // then applies it on the Handler's thread.
                                if (handler != null)
                                    if (currentTask.getTag() != null) {
                                        PercentRunnable runnable = new PercentRunnable(currentTask.getContext(), (int) percent, currentTask.getTag());
                                        handler.post(runnable);
                                    } else {
                                        Logger.info("DownloadManager", "mTask.mtvPercent == null ||  mTask.getContext() == null");
                                    }
                            }

                            // The rename needs percent to reach 100. An early stop leaves only the
                            // temp file.
                            // Success is recorded only when the rename to the final path worked.
                            if (tmpFile != null && tmpFile.exists() && percent >= 100 && tmpFile.renameTo(file)) {
                                downloadResult = 0;
                            }
                            // A cancel during the transfer ends the task here; continue still runs
                            // the finally block, which closes both streams.
                            if (abortIfCancelled(currentTask)) {
                                continue;
                            }
                        } catch (MalformedURLException e) {
                            downloadResult = DownloadTask.URL_ILLEGAL;
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            downloadResult = DownloadTask.LOCAL_FILE_NO_FOUND;
                            e.printStackTrace();
                        } catch (SocketTimeoutException e) {
                            downloadResult = DownloadTask.TIME_OUT;
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other error, such as an I/O failure in mid-transfer, is reported
                            // as -1.
                            downloadResult = -1;
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Logger.verbose("DownloadManager", "===>download complete");
                        if (downloadResult != 0) {
                            if (failedFile != null && failedFile.exists()) {
                                boolean success = failedFile.delete();
                                Logger.verbose("DownloadManager", ">>>>delete file when download failed-" + success);
                            }
                        }

                        // Cancellation is checked again after cleanup, so a cancelled task reports
                        // CANCEL rather than its download result.
                        if (abortIfCancelled(currentTask)) {
                            continue;
                        }

                        // a failed download (a 404, no network) reports its code, not success
                        if (downloadResult != 0) {
                            currentTask.listener.onFailure(downloadResult);
                            continue;
                        }
                        // Success reports the final path, not the temp path.
                        currentTask.listener.onSuccess(currentTask.getPath());
                        continue;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // keep the worker alive and wait for the next task
                }
            }

        }

        /**
         * Reports CANCEL and then detaches the listener; the return value tells the worker to skip
         * to the next task.
         */
        private boolean abortIfCancelled(DownloadTask downloadTask) {
            if (downloadTask.isCancelled()) {
                taskQueue.remove(downloadTask);
                downloadTask.listener.onFailure(DownloadTask.CANCEL);
                downloadTask.listener = null;
                return true;
            } else {
                return false;
            }
        }
    }
}
