/*
 * Extends RoomCallback with the controls a room fragment exposes: volume, enabling with or without
 * delay, open, close, pause, resume, refresh, hide, destroy, an active check and a tag.
 */
package com.galmeto.kkcommon.room;

/**
 * Interface to control room fragment
 */
public interface RoomControl extends RoomCallback {
    void setVolume(int value);

    @Override
    void onEvent(int cmd, String text);

    @Override
    void onText(String txt);

    void setEnabled(boolean enabled);

    void setEnabledWithDelay(boolean enabled, int delay);

    @Override
    void onStop();

    void open();

    void close();

    void pause();

    boolean isActive();

    void resume();

    void refresh();

    void destroy();

    void hide();

    String getTag();

}
