/*
 * Callback that receives two values of independent types at once.
 */
package com.galmeto.kkbasiclib.callback;

public interface PairConsumer<T, K> {
	public void accept(T a, K b);
}
