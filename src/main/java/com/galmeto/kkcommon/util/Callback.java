package com.galmeto.kkcommon.util;

/**
 * A listener that receives one value.
 */
public interface Callback<T> {
    void onResult(T result);
}
