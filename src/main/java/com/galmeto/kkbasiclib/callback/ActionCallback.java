package com.galmeto.kkbasiclib.callback;

/**
 * Callback with no arguments and no result. perform is its only abstract method; invoke and
 * action are the same call under the names some callers use.
 */
public interface ActionCallback {

	void perform();

	default void invoke() {
		perform();
	}

	default void action() {
		perform();
	}
		
}
