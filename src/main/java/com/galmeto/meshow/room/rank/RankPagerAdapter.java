/*
 * Serves a fixed list of pre-built views as ViewPager pages. instantiateItem attaches the view to
 * the container and returns that same view as the page key, which isViewFromObject compares by
 * identity.
 */
package com.galmeto.meshow.room.rank;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RankPagerAdapter extends PagerAdapter {

	private List<View> pageViews;

	public RankPagerAdapter(List<View> views) {
		// The list is kept by reference, so its size at each getCount call is the page count.
		pageViews = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

}
