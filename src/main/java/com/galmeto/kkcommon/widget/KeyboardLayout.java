/*
 * RelativeLayout that infers soft keyboard visibility from its own size and reports it through
 * OnSizeChangedListener. onSizeChanged covers the usual case with a 150 px change threshold. When
 * legacyMode is set from the ResourceReleaser device check, onMeasure instead flips a stored state
 * each time the measured height passes that check's height test, and onSizeChanged ignores heights
 * above 2110.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.device.ResourceReleaser;

public class KeyboardLayout extends RelativeLayout {
	private boolean showKeyboard = false;

	private OnSizeChangedListener listener;
	private View contentView;
	private Boolean lastState = null;
	/**
	 * Evaluated once per instance, when the field initializers run.
	 */
	private boolean legacyMode = ResourceReleaser.isVivoBugPhone();

	public KeyboardLayout(Context context,
						  AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		Logger.debug("KeyboardLayoutTAG","onMeasure h=" + h);
		if (legacyMode && ResourceReleaser.isVivoBugHeight(h)) {
			// On the first matching height lastState goes null to true and then flips to false, so
			// the listener first gets true; later matches alternate.
			if(lastState == null)
				lastState = true;

			lastState = !lastState;

			if(listener != null){
				listener.onKeyboardStateChanged(!lastState);
			}
			if(contentView != null)
				contentView.getLayoutParams().height = !lastState ? 831 : 0;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.debug("KeyboardLayoutTAG", "w----" + w + "h-----" + h + "oldW-----" +  oldw + "oldh----" + oldh);
		if (legacyMode && h > 2110) {
			return;
		}
		// Zero old sizes come from the first layout, so the initial sizing is not reported.
		// Example: height 1920 to 1100 drops 820 (over 150), so the state becomes shown; 1100 back
		// to 1920 makes it hidden. Smaller changes keep the previous state, but it is still
		// reported.
		if (listener != null && oldw != 0 && oldh != 0) {
			if (oldh - h > 150) {
				showKeyboard = true;
			} else if (h < oldh && showKeyboard) {
				showKeyboard = true;
			} else if (h - oldh > 150) {
				showKeyboard = false;
			} else if (h > oldh && showKeyboard) {
				showKeyboard = true;
			}
			listener.onKeyboardStateChanged(showKeyboard);
			Logger.debug("KeyboardLayoutTAG", "mShowKeyboard-----      " + showKeyboard);

		}
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	public interface OnSizeChangedListener {
		void onKeyboardStateChanged(boolean is);
	}
}
