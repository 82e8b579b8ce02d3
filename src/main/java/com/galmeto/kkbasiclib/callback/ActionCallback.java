package com.galmeto.kkbasiclib.callback;

/**
 * Callback with no arguments and no result. invoke2 is its only method.
 */
public interface ActionCallback {

	void invoke2();
		
}
