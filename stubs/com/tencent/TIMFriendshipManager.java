// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's black list. Every call works on the login user's list and fails when nobody
 * is logged in. A user on a black list cannot send to its owner.
 */
public class TIMFriendshipManager {
    private static TIMFriendshipManager instance;

    private final Map<String, ArrayList<String>> blackLists = new HashMap<>();

    public static synchronized TIMFriendshipManager getInstance() {
        if (instance == null)
            instance = new TIMFriendshipManager();
        return instance;
    }

    /**
     * Hands callback a copy of the black list, a List of identifiers.
     */
    public void getBlackList(TIMValueCallBack callback) {
        ArrayList<String> copy;
        synchronized (this) {
            ArrayList<String> list = listOfLoginUser();
            copy = list == null ? null : new ArrayList<>(list);
        }
        if (copy == null)
            callback.onError(6014, "not logged in");
        else
            callback.onSuccess(copy);
    }

    /**
     * Hands callback a List of TIMFriendResult, status 1 for a user already on the list.
     */
    public void addBlackList(List<String> identifiers, TIMValueCallBack callback) {
        ArrayList<TIMFriendResult> results = new ArrayList<>();
        synchronized (this) {
            ArrayList<String> list = listOfLoginUser();
            if (list != null) {
                for (String identifier : identifiers) {
                    boolean added = !list.contains(identifier) && list.add(identifier);
                    results.add(new TIMFriendResult(identifier, added ? 0 : 1));
                }
            } else {
                results = null;
            }
        }
        if (results == null)
            callback.onError(6014, "not logged in");
        else
            callback.onSuccess(results);
    }

    /**
     * Hands callback a List of TIMFriendResult, status 1 for a user who was not on the list.
     */
    public void delBlackList(List<String> identifiers, TIMValueCallBack callback) {
        ArrayList<TIMFriendResult> results = new ArrayList<>();
        synchronized (this) {
            ArrayList<String> list = listOfLoginUser();
            if (list != null) {
                for (String identifier : identifiers) {
                    results.add(new TIMFriendResult(identifier, list.remove(identifier) ? 0 : 1));
                }
            } else {
                results = null;
            }
        }
        if (results == null)
            callback.onError(6014, "not logged in");
        else
            callback.onSuccess(results);
    }

    synchronized boolean isBlocked(String owner, String identifier) {
        ArrayList<String> list = blackLists.get(owner);
        return list != null && list.contains(identifier);
    }

    private ArrayList<String> listOfLoginUser() {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null)
            return null;
        ArrayList<String> list = blackLists.get(user);
        if (list == null) {
            list = new ArrayList<>();
            blackLists.put(user, list);
        }
        return list;
    }
}
