/*
 * Empty generic marker type over three type parameters; it declares no methods.
 */
package com.galmeto.kkbasiclib.callback;

public interface TripleHolder<T, K, L> {
}
