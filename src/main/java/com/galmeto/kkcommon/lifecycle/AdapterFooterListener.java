package com.galmeto.kkcommon.lifecycle;

/**
 * A list part that follows the life of the screen that holds it.
 */
public interface AdapterFooterListener {

    void onResume();

    void onPause();

    void onDestroy();
}
