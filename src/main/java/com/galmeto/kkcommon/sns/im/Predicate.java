/*
 * Minimal single-method test over one value, returning a boolean.
 */
package com.galmeto.kkcommon.sns.im;

public interface Predicate<T> {

    boolean test(T t);
}
