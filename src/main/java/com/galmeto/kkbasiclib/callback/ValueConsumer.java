/*
 * Callback that receives one value and returns nothing.
 */
package com.galmeto.kkbasiclib.callback;

public interface ValueConsumer<T> {
	void accept(T dst);
}
