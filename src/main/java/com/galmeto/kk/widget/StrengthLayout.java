/*
 * Shows a strength level as three StrengthView bars and a text label, all inflated from a layout.
 * setStrength turns the level into how many bars light up and which label text and colour appear.
 * Construction ends at level -1, so all bars start gray and the label hidden.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kk.R;

/**
 * 信号强度
 */
public class StrengthLayout extends FrameLayout {

	private TextView label;
	private StrengthView strengthBar1;
	private StrengthView strengthBar2;
	private StrengthView strengthBar3;

	public StrengthLayout(Context context) {
		this(context, null);
	}

	public StrengthLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StrengthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();

	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// Inflating with attachToRoot true makes the bars and label children of this view, so
		// findViewById finds them here.
		LayoutInflater.from(getContext()).inflate(R.layout.kk_strength_layout, this, true);
		label = (TextView) findViewById(R.id.strength_txt);
		strengthBar1 = (StrengthView) findViewById(R.id.strength1);
		strengthBar2 = (StrengthView) findViewById(R.id.strength2);
		strengthBar3 = (StrengthView) findViewById(R.id.strength3);
		setStrength((byte) -1);
	}

	/*
	 * -1: none, 0: low, 1: middle, 2: high
	 */
	public void setStrength(byte strength) {
		// Level n colours the first n + 1 bars with that level and grays the rest: level 1 lights
		// bars one and two in the middle colour, leaves bar three gray and shows the middle text.
		switch (strength) {
		case -1:
			strengthBar1.setStrength((byte) -1);
			strengthBar2.setStrength((byte) -1);
			strengthBar3.setStrength((byte) -1);
			label.setVisibility(GONE);
			break;
		case 0:
			strengthBar1.setStrength(strength);
			strengthBar2.setStrength((byte) -1);
			strengthBar3.setStrength((byte) -1);
			label.setVisibility(VISIBLE);
			label.setText(R.string.kk_low);
			label.setTextColor(getResources().getColor(R.color.kk_ff2f2f));
			break;
		case 1:
			strengthBar1.setStrength(strength);
			strengthBar2.setStrength(strength);
			strengthBar3.setStrength((byte) -1);
			label.setVisibility(VISIBLE);
			label.setText(R.string.kk_middle);
			label.setTextColor(getResources().getColor(R.color.kk_ffb300));
			break;
		case 2:
			strengthBar1.setStrength(strength);
			strengthBar2.setStrength(strength);
			strengthBar3.setStrength(strength);
			label.setVisibility(VISIBLE);
			label.setText(R.string.kk_high);
			label.setTextColor(getResources().getColor(R.color.kk_ffb300));
			break;
			// Any other value leaves the bars and label as they were.
			default:
				break;
		}
	}
}
