/*
 * Keeps a local copy of the IM blacklist in step with TIMFriendshipManager. refreshBlackList
 * replaces the copy with the server list, the add and remove calls update the server and then the
 * copy, and isBlocked answers from the copy alone. Replies arrive asynchronously through
 * TIMValueCallBack, so isBlocked reflects only calls that have already succeeded.
 */
package com.galmeto.bangim.app.common;

import android.text.TextUtils;

import com.galmeto.bangim.frame.support.AppLog;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Collector of blacklist
 */
public class BlackListManager {

  private final String tag = BlackListManager.class.getSimpleName();

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static BlackListManager instance;

  /**
   * Local mirror read by isBlocked; it is replaced by fetchBlackList and edited by the add and
   * remove success handlers.
   */
  private ArrayList<String> blackList = new ArrayList<>();

  private BlackListManager() {
  }

  public static BlackListManager getInstance() {
    if (instance == null) {
      instance = new BlackListManager();
    }
    return instance;
  }

  public void refreshBlackList(){
    fetchBlackList();
  }

  private void fetchBlackList() {
    AppLog.logVerbose(tag, "getBlackList...");
    // On error the previous list is left as it was, so a failed refresh keeps the old entries
    // rather than emptying the list.
    TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack() {
      @Override
      public void onSuccess(Object data) {
        onBlackListLoaded((List<String>) data);
      }

      @Override
      public void onError(int i, String s) {
        AppLog.logError(tag, "getBlackList onError " + i + " , " + s);
      }

      // Clears and then refills, so the copy matches the server reply exactly; the reply is cast
      // to a list of user id strings.
      public synchronized void onBlackListLoaded(List<String> data) {
        AppLog.logVerbose(tag, "getBlackList onSuccess ");
        blackList.clear();
        blackList.addAll(data);
      }
    });
  }

  /**
   * Wraps the single userId in a list for the batch API; callback may be null, and then only the
   * log and the local list see the outcome.
   */
  public void addToBlackList(final String userId, final BlackListCallback callback) {
    ArrayList<String> list = new ArrayList<>();
    list.add(userId);
    TIMFriendshipManager.getInstance().addBlackList(list, new TIMValueCallBack() {
      @Override
      public void onSuccess(Object data) {
        onAddBlackListSuccess((List<TIMFriendResult>) data);
      }

      @Override
      public void onError(int i, String s) {
        AppLog.logError(tag, "addBlack onError " + i + " , " + s);
        if (callback != null)
          callback.onAddFailed(userId);
      }

      public synchronized void onAddBlackListSuccess(List<TIMFriendResult> data) {
        AppLog.logError(tag, "addBlack onSuccess ");
        // The callback runs before userId is added, so isBlocked still returns false for that user
        // inside onAddSuccess.
        if (callback != null)
          callback.onAddSuccess(userId);
        blackList.add(userId);
      }
    });
  }

  public void removeFromBlackList(final String userId, final BlackListCallback callback) {
    ArrayList<String> list = new ArrayList<>();
    list.add(userId);
    TIMFriendshipManager.getInstance().delBlackList(list, new TIMValueCallBack() {
      @Override
      public void onSuccess(Object data) {
        onRemoveBlackListSuccess((List<TIMFriendResult>) data);
      }

      @Override
      public void onError(int i, String s) {
        AppLog.logError(tag, "delBlack onError " + i + " , " + s);
        if (callback != null)
          callback.onRemoveFailed(userId);
      }

      public synchronized void onRemoveBlackListSuccess(List<TIMFriendResult> data) {
        AppLog.logError(tag, "delBlack onSuccess ");
        // The callback runs before the removal, so isBlocked still returns true for that user
        // inside onRemoveSuccess.
        if (callback != null)
          callback.onRemoveSuccess(userId);
        blackList.remove(userId);
      }
    });
  }

  public interface BlackListCallback {
    void onAddSuccess(String userId);

    void onAddFailed(String userId);

    void onRemoveSuccess(String userId);

    void onRemoveFailed(String userId);
  }

  /**
   * A null or empty userId is never reported as blocked.
   */
  public synchronized boolean isBlocked(String userId) {
    return !TextUtils.isEmpty(userId) && blackList.contains(userId);
  }

}
