/*
 * Base for page models; reset does nothing unless a subclass overrides it.
 */
package com.galmeto.meshow.goldtask;

abstract public class TaskModelBase {
	public void reset() {
	}
}
