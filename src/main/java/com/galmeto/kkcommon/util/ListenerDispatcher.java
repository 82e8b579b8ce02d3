/*
 * Keeps a static, process-wide list of visibility listeners and passes onShown and onHidden calls
 * on to them. Listeners registered before init wait in a pending list, which init moves into the
 * new instance. destroy clears both lists; after that, notifications do nothing until init runs
 * again. The class also stores a shared screen height value.
 */
package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.List;

public class ListenerDispatcher {
    private static ListenerDispatcher instance;
    static List<VisibilityListener> pendingListeners = new ArrayList<VisibilityListener>();
    List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();
    static int screenHeight = 0;

    public static void init() {
        instance = new ListenerDispatcher();

        if (pendingListeners.size() > 0) {
            instance.listeners.addAll(pendingListeners);
            pendingListeners.clear();
        }
    }

    public static void destroy() {
        pendingListeners.clear();
        if (instance != null) {
            instance.listeners.clear();
            instance = null;
        }
    }

    /**
     * Does nothing before init has run; registerListener queues the listener in that case instead.
     */
    public static void addListener(VisibilityListener listener) {
        if (instance != null) {
            instance.listeners.add(listener);
        }
    }

    public static void registerListener(VisibilityListener listener) {
        if (instance == null) {
            pendingListeners.add(listener);
        } else {
            addListener(listener);
        }
    }

    public static void removeListener(VisibilityListener listener) {
        if (instance == null) {
            pendingListeners.remove(listener);
        } else {
            instance.listeners.remove(listener);
        }
    }

    /**
     * Walks the live list by index, so listeners are called in the order they were added.
     */
    public static void notifyShown() {
        if (instance != null) {
            for (int i = 0; i < instance.listeners.size(); i++) {
                instance.listeners.get(i).onShown();
            }
        }
    }

    public static void notifyHidden() {
        if (instance != null) {
            for (int i = 0; i < instance.listeners.size(); i++) {
                instance.listeners.get(i).onHidden();
            }
        }
    }

    public static void setScreenHeight(int height) {
        // Changes of 10 or less are ignored: going from 1920 to 1928 keeps 1920, while going from
        // 1920 to 1800 stores the new value.
        if(Math.abs(height - screenHeight) > 10){
            screenHeight = height;
            Logger.debug("hsw", "real screen height = " + screenHeight);
        }
    }

    public static int getScreenHeight(){
        return screenHeight;
    }

    public interface VisibilityListener {
        void onShown();
        void onHidden();
    }
}
