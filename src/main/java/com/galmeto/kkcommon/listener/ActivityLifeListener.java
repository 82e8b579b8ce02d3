package com.galmeto.kkcommon.listener;

/**
 * A part (adapter, view) that follows its activity's resume, pause and destroy.
 */
public interface ActivityLifeListener {
    void resume();

    void pause();

    void release();
}
