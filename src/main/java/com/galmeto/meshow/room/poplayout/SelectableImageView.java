/*
 * Image view that draws a coloured rectangular border over its image while it is marked selected.
 * setGiftSelected flips the flag and triggers a redraw, and onDraw paints the border after the
 * image.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;

public class SelectableImageView extends ImageView{
	private Paint strokePaint = new Paint();
	/**
	 * 3 dp converted to pixels and truncated; at density 2.0 it is 6 px.
	 */
	private static final int strokeWidth = (int) (3.0F * AppEnvironment.screenDensity);
	private static final int strokeColor = Color.parseColor("#B8DE44");
	private boolean selected = false;


	public SelectableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the clip rectangle's edge, so half of this doubled width falls
		// outside and about strokeWidth stays visible: for example, 12 px painted and 6 px shown.
		strokePaint.setStrokeWidth(strokeWidth * 2);
	}

	public SelectableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth * 2);
	}

	void setGiftSelected(boolean selected) {
		Logger.verbose("SelectableImageView", "this = " + this + " ,setGiftSelected:" + selected + "::mSelected=" + this.selected);
		// A redraw is requested only when the value actually changes.
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selected) {
			canvas.drawRect(canvas.getClipBounds(), strokePaint);
		}
	}
}
