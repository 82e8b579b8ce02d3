/*
 * Runs queued tasks one at a time on a worker thread that starts as soon as the queue is built,
 * then reports each finished task back through a Handler on the building thread. addTask appends a
 * task unless an equal one is already queued, then wakes the worker. run peeks the head, calls
 * executeTask, posts the task for onTaskFinished and removes it. The queue, the lock object and
 * the stopped flag are shared by the worker and callers, with queue access under the lock.
 */
package com.galmeto.meshow.room.helper;

import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.util.Logger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncTaskQueue<AsyTask> extends Thread{
    private final String TAG="AsyTaskQueue";

    private Queue<AsyTask> taskQueue=null;

    private volatile Object lock = new Object();
    private volatile boolean stopped = false;

    private int priority = Thread.MAX_PRIORITY;

    public AsyncTaskQueue(){
            taskQueue = new LinkedBlockingQueue<AsyTask>();
            // The no-argument Handler binds to the Looper of the thread running this constructor,
            // so onTaskFinished runs there and that thread must have a Looper.
            handler =  new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.obj != null)
                        try {
                            // Exceptions from onTaskFinished are printed and swallowed so the
                            // Handler's thread keeps processing messages.
                            onTaskFinished((AsyTask)msg.obj);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }
            };
            start();
    }

    /**
     * Clears pending tasks and wakes the worker so its loop ends. The lock is nulled last, so
     * locking calls after quit fail; the worker keeps the lock it read when it started.
     */
    public void quit(){
        stopped = true;
        notifyParser();
        if(taskQueue != null)
            taskQueue.clear();
        lock = null;
    }

    /**
     * 工作线程循环：队列为空时等待唤醒；否则执行队首任务，
     * 再交给主线程的handler收尾，并从队列中移除该任务。
     */
    @Override
    public void run(){
        final Object lock = this.lock;
        while(!stopped){
            boolean empty = false;

            synchronized (lock){
                empty = taskQueue.isEmpty();
            }
            if(empty){
                synchronized (lock) {
                    try{
                        Logger.info(TAG, "======parser wait======");
                        // Checked again under the lock, so a new task or a quit is not missed.
                        if(taskQueue.isEmpty() && !stopped)
                            lock.wait();
                        Logger.info(TAG, "======parser noyify======");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                continue;
            }else{
                android.os.Process.setThreadPriority(priority);
                AsyTask task = null;
                synchronized (lock) {
                    // The task is only peeked, not removed, so it stays queued while it runs:
                    // addTask rejects an equal task meanwhile, and the contains check below can
                    // see that quit cleared it.
                    task = taskQueue.peek();
                }
                if(stopped)
                    break;
                executeTask(task);
                // A quit during executeTask skips the finish callback for that task.
                if(stopped)
                    break;
                synchronized (lock) {
                    // Only a task still queued is reported and removed; a task cleared by quit
                    // never reaches onTaskFinished.
                    if(taskQueue.contains(task)){
                        Message msg = new Message();
                        msg.obj = task;
                        handler.sendMessage(msg);
                        taskQueue.remove(task);
                    }

                }
            }
        }
    }

    /**
     * 增加一个任务
     * */
    public void addTask(AsyTask task){
        if(task == null){
            throw new NullPointerException("task can't be null");
        }
        synchronized (lock) {
            // Duplicates are found with contains, so by equals, and this includes the task the
            // worker is running now.
            if(taskQueue.contains(task)){
                //已经添加到任务队列中
                Logger.error(TAG, "this task has added in queue->" + task);
                return;
            }
        }

        synchronized (lock) {
            Logger.info(TAG, "addTask->" + task);
            taskQueue.add(task);
        }
        // Wakes the worker if it is waiting on an empty queue; it rechecks the queue under the
        // lock before waiting again.
        notifyParser();
    }
    /**
     * 通知唤醒等待中的work线程
     * */
    private void notifyParser() {
            try{
                synchronized (lock) {
                    if (holdsLock(lock)) {
                            Logger.info(TAG, "notifyParser");
                            lock.notify();

                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

    }
    private Handler handler;
    /**
     * 任务执行完后在主线程中的收尾工作
     * */
    public abstract void onTaskFinished(AsyTask task);

    /**
     * 在work线程中执行任务
     * */
    public abstract void executeTask(AsyTask task);
}
