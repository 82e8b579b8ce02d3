/*
 * Supplies an activity's status bar color; BaseActivityCallback skips a color of zero.
 */
package com.galmeto.kkcommon.activity;

public interface StatusBarColorProvider {
    int getStatusBarColor();
}
