/*
 * Draws one 22 by 5 dp rounded bar whose fill colour follows a strength level. initDrawing
 * resolves colours and sizes once; setStrength swaps the paint colour and invalidates, so onDraw
 * repaints with it.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 信号强度
 */
public class StrengthView extends View {

	private int barWidth;
	private int barHeight;
	private int cornerRadius;
	private int grayColor;
	private int lowColor;
	private int middleColor;
	private int highColor;
	private Paint paint;
	private RectF barRect;
	private int currentColor;

	public StrengthView(Context context) {
		this(context, null);
	}

	public StrengthView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public StrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// In the layout editor initDrawing is skipped, so onDraw and setStrength also return early
		// instead of using the unset paint.
		if (isInEditMode())
			return;
		initDrawing();

	}

	/**
	 * 初始化
	 */
	private void initDrawing() {
		grayColor = getResources().getColor(R.color.kk_d8d8d8);
		lowColor = getResources().getColor(R.color.kk_ff6262);
		middleColor = getResources().getColor(R.color.kk_ffb300);
		// High reuses the middle colour, so levels 1 and 2 look the same.
		highColor = middleColor;

		currentColor = grayColor;

		barWidth = CommonUtil.dpToPx(getContext(), 22f);
		barHeight = CommonUtil.dpToPx(getContext(), 5);
		cornerRadius = CommonUtil.dpToPx(getContext(), 1f);
		// The bar rectangle is fixed at the origin, so drawing does not depend on the measured
		// size.
		barRect = new RectF(0, 0, barWidth, barHeight);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(currentColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode())
			return;
		canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
	}

	/*
	 * 0: low, 1: middle, 2: high, anything else: gray
	 */
	public void setStrength(byte strength) {
		if (isInEditMode())
			return;
		// Gray is the starting colour, so -1 and any value outside 0 to 2 give an unlit bar.
		int newcolor = grayColor;
		switch (strength) {
		case 0:
			newcolor = lowColor;
			break;
		case 1:
			newcolor = middleColor;
			break;
		case 2:
			newcolor = highColor;
			break;
		default:
			break;
		}
		paint.setColor(newcolor);
		invalidate();
	}
}
