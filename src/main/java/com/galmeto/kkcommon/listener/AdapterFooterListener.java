package com.galmeto.kkcommon.listener;

/**
 * Hooks with which a screen drives the lists, adapters and panels it owns as it is shown, hidden,
 * refreshed and destroyed. Implementers take the set that fits them under the names they use
 * (onResume/onPause/onDestroy, onActivityResume/..., resume/pause/release, showFooter/hideFooter,
 * ...); every hook does nothing unless overridden.
 */
public interface AdapterFooterListener {

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onShow() {
    }

    default void onHide() {
    }

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityPaused() {
    }

    default void onActivityDestroy() {
    }

    default void resume() {
    }

    default void pause() {
    }

    default void release() {
    }

    default void destroy() {
    }

    default void clear() {
    }

    default void reset() {
    }

    default void showGame() {
    }

    default void hideGame() {
    }

    default void showFooter() {
    }

    default void hideFooter() {
    }

    default void onRefresh() {
    }

    default void onUpdate() {
    }

    default void initLists() {
    }

    default void refreshLists() {
    }

    default void releaseLists() {
    }
}
