package com.galmeto.kkcommon.callback;

/**
 * An adapter that follows its page: refreshed, resumed and released with it.
 */
public interface AdapterLifecycle {

    void refresh();

    void onResume();

    void release();
}
