/*
 * ViewPager subclass that adds no behaviour; it only passes context and attributes on to
 * ViewPager.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 技能的ViewPager
 */
public class SkillViewPage extends ViewPager {

	public SkillViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
