/*
 * Builds a two-page ranking pager inside rootView, with a RankPage and a PkRankRichPage driven by
 * a CommonBarIndicator. Indicator taps move the ViewPager. The pager's change listener makes the
 * indicator follow scrolling and, when a page is selected, makes it current and calls its
 * loadData. Both pages share titleCallback, which passes the chosen user on to
 * CommonUtil.handleAuthEvent. initPages must run before initIndicator because the pager adapter
 * and selectPage read the page list. onDestroy releases every page.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CommonBarIndicator;

import java.util.ArrayList;
import java.util.List;

public class PkRankTabs {
    private Context context;
    private View rootView;

    private List<RankPageBase> pages;

    private ViewPager viewPager;
    private CommonBarIndicator indicator;

    /**
     * The page most recently chosen through selectPage.
     */
    private RankPageBase currentPage;

    public PkRankTabs(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initPages();
        initIndicator();
    }

    /**
     * Returns null when rootView is null.
     */
    private View findChildView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public void onStart() {
    }

    public void onStop() {

    }

    /**
     * Skips null entries; every page that was built gets release.
     */
    public void onDestroy() {
        if (pages != null) {
            for (RankPageBase page : pages) {
                if (page != null)
                    page.release();
            }
        }
    }

    /**
     * The order of adding sets the tab positions: 0 is the anchor RankPage and 1 is the rich page,
     * matching the title order given to the indicator.
     */
    private void initPages() {
        pages = new ArrayList<>();

        RankPage kingPage = new RankPage(context);
        PkRankRichPage richPage = new PkRankRichPage(context);

        kingPage.setListener(titleCallback);
        richPage.setListener(titleCallback);

        pages.add(kingPage);
        pages.add(richPage);
    }

    private void initIndicator() {
        indicator = (CommonBarIndicator) findChildView(R.id.bar_indicator);
        indicator.setTitles(context.getString(R.string.kk_pk_rank_anchor), context.getString(R.string.kk_pk_rank_rich));
        indicator.setTextColors(ContextCompat.getColor(context, R.color.kk_ff9a00), ContextCompat.getColor(context, R.color.kk_333333));
        indicator.setIndicatorWidth(CommonUtil.dpToPx(14f));
        indicator.setIndicatorBg(R.drawable.kk_dynamic_indicator);
        // setCurrentItem fires onPageSelected when the page changes, and that loads the page's
        // data.
        indicator.setTabClickCallBack(pageId -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(pageId);
            }
        });

        viewPager = (ViewPager) findChildView(R.id.page);
        viewPager.setAdapter(new RankPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Called directly because setCurrentItem(0) on a pager already at 0 does not fire
        // onPageSelected, so page 0 would otherwise never load.
        selectPage(0, false);
        viewPager.setCurrentItem(0);
    }

    /**
     * Runs on every selection, including a return to an earlier page, so each switch calls
     * loadData again.
     */
    private void selectPage(int position, boolean scroll) {
        RankPageBase page = pages.get(position);
        currentPage = page;
        indicator.setCurrentTab(position);
        currentPage.loadData();
    }

    /**
     * Uses each page's root view as the pager key. Views are only added and removed, never
     * rebuilt, so a page keeps its state after being swiped away.
     */
    static class RankPagerAdapter extends PagerAdapter {
        private List<RankPageBase> pages;

        public RankPagerAdapter(List<RankPageBase> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RankPageBase page = pages.get(position);
            View itemView = page.getRootView();
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RankPageBase page = pages.get(position);
            View itemView = page.getRootView();
            container.removeView(itemView);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Both pages report a selection here; the two values go to handleAuthEvent along with fixed
     * flags.
     */
    private RankPageBase.UserSelectListener titleCallback = (userId, nickName) -> {
        CommonUtil.handleAuthEvent(context, userId, false, false, nickName, true);
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the indicator with the scroll offset while the user drags between pages.
            indicator.scrollIndicator(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
