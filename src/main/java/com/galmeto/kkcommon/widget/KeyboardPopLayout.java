/*
 * LinearLayout that estimates soft keyboard height from each new measured height and reports
 * (shown, height) to OnKeyboardListener. Only a height different from the last one is processed.
 * In compatMode, a height that passes the ResourceReleaser check flips keyboardVisible and reports
 * the fixed height 831. Other heights are compared with the window's visible frame or the display
 * size. hide and show preset the flip state, and exceptions, including any the listener throws,
 * are caught and printed.
 */
package com.galmeto.kkcommon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.device.ResourceReleaser;

public class KeyboardPopLayout extends LinearLayout {
	private int keyboardOffset = 0;
	private OnKeyboardListener listener;
	public static boolean keyboardShown = false;
	private Boolean keyboardVisible = null;
	private long lastMeasuredHeight = 0;

	private boolean compatMode;

	static int instanceCount = 0;

	public KeyboardPopLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);

	}

    /**
     * compatMode is set only in this constructor; an instance built through the two-argument (XML)
     * constructor keeps it false.
     */
    public KeyboardPopLayout(Context context) {
		this(context, null);

		compatMode = ResourceReleaser.isVivoBugPhone();
	}

	public void setListener(OnKeyboardListener listener) {
		this.listener = listener;
	}

	private boolean skipNextMeasure;

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug("hsw","keyboard == "+newConfig.screenWidthDp);
		if(compatMode){
			// After a configuration change the next matching height is consumed without flipping
			// or reporting.
			skipNextMeasure = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			int h = MeasureSpec.getSize(heightMeasureSpec);

			// A repeated height is ignored, so each distinct height is handled once.
			if (h != lastMeasuredHeight) {
				Logger.debug("hsw", "keyboard == onMeasure h="
						+ h+",fullheight="+ AppEnvironment.screenMaxSide+",status="+ AppEnvironment.statusBarHeight);
                lastMeasuredHeight = h;

				if (compatMode && ResourceReleaser.isVivoBugHeight(h)) {
					if(skipNextMeasure){
						skipNextMeasure = false;
					}else{
						// The flag is reported inverted: the first flip sets it true and reports
						// shown = false, then the reports alternate.
						if(keyboardVisible == null){
							keyboardVisible = true;
						}else{
							keyboardVisible = !keyboardVisible;
						}

						if(listener != null){
							listener.onKeyboardChanged(!keyboardVisible,  831);
						}
					}
				}else{
					Rect visibleFrame = new Rect();
					if (getContext() instanceof Activity) {
						Activity activity = (Activity) getContext();
						activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
						int appBottom = visibleFrame.bottom;
						int appTop = visibleFrame.top;

						int visibleHeight = 0;
						// With adjustResize, alone or with stateHidden, the window shrinks with
						// the keyboard, so the reference is the full display height (at least h).
						// Otherwise it is the visible frame height.
						if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE || activity.getWindow().getAttributes().softInputMode == (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
							Point point = new Point();
							activity.getWindowManager().getDefaultDisplay().getSize(point);
							visibleHeight = point.y;
							if(h > visibleHeight){
								visibleHeight = h;
							}
						}else{
							visibleHeight = appBottom - appTop;
						}

						// Example: reference 1920 and h 1100 give 820; with screenMaxSide 1920 the
						// threshold is 384, so shown = true.
						int keyboardHeight = visibleHeight - h;
						// removeExtra is called first on every processed pass; a non-null result
						// together with a zero height skips the report.
						if((KKCommonApplication.getInstance().removeExtra("passMeasure") != null) && keyboardHeight == 0){

						}else{
							if(listener != null){
								listener.onKeyboardChanged(keyboardHeight>AppEnvironment.screenMaxSide/5, keyboardHeight);
							}
						}
					}
				}

			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public interface OnKeyboardListener {
		void onKeyboardChanged(boolean shown,int height) throws Exception;
	}

	/**
	 * Sets the flip state so the next compat-mode flip reports shown; show() makes it report
	 * hidden.
	 */
	public void hide() {
		keyboardVisible = true;
		setVisibility(View.INVISIBLE);
	}

	public void show() {
		keyboardVisible = false;
		setVisibility(View.VISIBLE);
	}
}
