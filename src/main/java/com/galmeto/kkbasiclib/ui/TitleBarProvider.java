/*
 * Title bar type that adds nothing beyond the TitleBar contract.
 */
package com.galmeto.kkbasiclib.ui;

public interface TitleBarProvider extends TitleBar {
}
