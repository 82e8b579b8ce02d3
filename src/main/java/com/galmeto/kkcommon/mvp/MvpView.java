package com.galmeto.kkcommon.mvp;

/**
 * Marker for the view side of a presenter; each screen declares its own methods in a sub-interface.
 */
public interface MvpView {
}
