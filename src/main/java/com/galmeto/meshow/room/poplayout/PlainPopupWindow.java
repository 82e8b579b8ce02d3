/*
 * An empty PopupWindow subclass that adds no behaviour of its own.
 */
package com.galmeto.meshow.room.poplayout;

import android.widget.PopupWindow;

public class PlainPopupWindow extends PopupWindow {
}
