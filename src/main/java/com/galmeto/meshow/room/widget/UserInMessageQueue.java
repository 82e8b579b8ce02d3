/*
 * Shows user-entry items one at a time on a UserInLayout, pacing them between a worker thread and
 * the main thread. The worker's run loop reads the head of messageList, and process() passes it to
 * showMessage. showMessage posts a show step to the main-thread handler and blocks on lock until
 * release(). On the main thread the item animates in and a 500 ms poll decides when to hide it.
 * The end of the hide animation calls release(), so the worker removes the head and takes the next
 * item. Items at level none skip the queue.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.util.QueueThread;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.meshow.room.chat.UserEnterItem;

public class UserInMessageQueue extends QueueThread {

  UserInLayout layout;
  private boolean showing;

  public UserInMessageQueue( UserInLayout layout) {
    this.layout = layout;
    layout.setManager(this);
    start();
  }

  @Override
  public void quit() {
    // Dropping pending steps and releasing a blocked worker lets the loop see running false and
    // exit.
    uiHandler.removeCallbacksAndMessages(null);
    running = false;
    release();
    super.quit();
  }

  @Override
  public void process(Object object) throws Exception {
    UserEnterItem userEnterItem = (UserEnterItem) object;
    showMessage(userEnterItem);
  }

  private long startTime;
  private Object lock = new Object();
  private boolean waiting;
  private UserEnterItem currentMessage;


  /**
   * The handler is bound to the main looper, so every layout call happens on the UI thread
   * whichever thread posts.
   */
  private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          AppLog.logDebug("hsw","userin high checkTimeUp ="+(System.currentTimeMillis() - startTime));
          // Time counts from the end of the show animation and is checked every 500 ms. An entry
          // from another user with at least one more item queued is hidden at the first check past
          // 1500 ms, about 2000 ms; the shown head stays in messageList, so it counts toward the
          // size. Any other entry is hidden at the first check past 4000 ms, about 4500 ms.
          if (System.currentTimeMillis() - startTime > 1500 && messageList.size()>1 && currentMessage!= null && !currentMessage.isSelf) {
            sendEmptyMessage(2);
          }else if (System.currentTimeMillis() - startTime > 4000) {
            sendEmptyMessage(2);
          }else {
            sendEmptyMessageDelayed(0, 500);
          }
          break;
        case 1:
          // showing is set before the animation starts, so a reset() during the animation hides
          // the entry instead of only releasing the worker.
          showing = true;
          if (currentMessage != null) {
                  layout.showAnimated(currentMessage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      startTime = System.currentTimeMillis();
                      AppLog.logDebug("hsw","userin high  showAni =");
                      // Polling starts only once the item is fully shown.
                      uiHandler.sendEmptyMessageDelayed(0, 500);
                      layout.removeShowListener(this);
                    }
                  });
          }
          break;
        case 2:
          AppLog.logDebug("hsw","userin high  hide ="+ (System.currentTimeMillis() - startTime) % 10000);
          layout.hideAnimated(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // Ending the hide clears showing and wakes the worker blocked in showMessage.
              showing = false;
              release();
              layout.removeHideListener(this);
            }

          });
          break;
        default:
          break;
      }
    }
  };

  public void showMessage(UserEnterItem item) {
    currentMessage = item;
    // Runs on the worker thread and returns only after the entry has been hidden and release() has
    // run.
    uiHandler.sendEmptyMessage(1);
    waitUntilIdle();
  }

  // Blocks the calling thread until release() is called after the hide animation
  public void waitUntilIdle() {
    synchronized(lock) {
      try {
        // Only the first caller waits; while waiting is set, another call returns at once.
        if (!waiting) {
          waiting = true;
          lock.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Drops the queued entries and pending UI steps. An entry on screen is hidden, which lets the
   * worker go on; the thread keeps running.
   */
  public void reset() {
    messageList.clear();
    uiHandler.removeCallbacksAndMessages(null);
    if (showing) {
      uiHandler.sendEmptyMessage(2);
    } else {
      // Nothing is on screen, so release() frees a worker whose show step may just have been
      // dropped.
      release();
    }
  }

  /**
   * Ends the queue for good: the thread stops and pending steps are dropped.
   */
  public void clear() {
    messageList.clear();
    quit();
  }

  public void release() {
    synchronized(lock) {
      try {
        lock.notifyAll();
        // Clearing waiting lets the next showMessage block again.
        waiting = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void run() {
    while (running) {
      if (messageList.size() == 0) {
        waitForMessage();
      }

      if (messageList.size() != 0) {
        // The head is read but left in the list while it is displayed, and the size check in the
        // poll relies on that.
        Object o = messageList.get(0);
        try {
          process(o);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The head is removed only if it is still the same object, because reset() or clear() may
        // have emptied the list in the meantime; a failing process() still leads to removal.
        if (messageList.size() > 0 && messageList.get(0) == o) {
          messageList.remove(0);
        }
      }
    }
  }

  public void addMessage(UserEnterItem item) {
    AppLog.logDebug("hsw", "userin addmessage lv="+item.level.rank+" size="+messageList.size() + " isShowing="+ showing+ " LAYOUT.SHOWING="+ layout.isShowing());
    // Level none entries are shown directly with showItem only when the queue is empty, and are
    // dropped otherwise.
    if (item.level == UserEnterItem.EnterLevel.none) {
      if (messageList.isEmpty()) {
        layout.showItem(item);
      }
    } else {
      synchronized (this) {
        dispatch(item);
        // A queued entry wakes the worker only while the layout is not shown.
        if ((!layout.isShown()) && messageList.size()>=1) {
          wakeUp();
        }
      }
    }
  }

  public boolean showNextIfAny() {
    // Returns true after waking the worker when entries remain, and false when the queue is empty.
    if (messageList.size() > 0) {
      wakeUp();
      return true;
    } else return false;
  }

}
