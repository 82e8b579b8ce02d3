package com.galmeto.kkbasiclib.callback;

/**
 * Callback with no arguments and no result. invoke2 is its only abstract method; invoke and
 * action are the same call under the names some callers use.
 */
public interface ActionCallback {

	void invoke2();

	default void invoke() {
		invoke2();
	}

	default void action() {
		invoke2();
	}
		
}
