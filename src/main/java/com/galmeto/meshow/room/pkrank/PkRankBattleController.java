/*
 * Drives a three-tab battle-situation screen: a ViewPager holds a record page, a match page and a
 * stats page, kept in step with a bar indicator. Tab taps move the pager, and each page change
 * runs selectTab, which reloads the chosen page, shows it, hides the others, updates the indicator
 * and logs a page view. The adapter is attached only in showUser, so showUser must be called
 * before any page appears, and again after onDestroy detaches it. User picks on the record and
 * match pages and the back button are passed to the Listener.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.PKRankBattleSituationBarIndicator;
import com.galmeto.meshow.goldtask.GoldTaskView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PkRankBattleController implements AdapterFooterListener {
    protected Context context;
    private View rootView;
    private PKRankBattleSituationBarIndicator indicator;
    private ViewPager viewPager;
    private PagesAdapter adapter;
    private List<GoldTaskView> pages;
    private PkRankRecordPage recordPage;
    private PkRankMatchPage matchPage;
    private PkRankStatsPage statsPage;
    private Listener listener;
    /**
     * Shown user id, passed to the record and match pages; the stats page does not receive it.
     */
    private long userId;

    public PkRankBattleController(Context context, View rootView, long userId, Listener listener) {
        this.context = context;
        this.rootView = rootView;
        this.userId = userId;
        this.listener = listener;
        // initPages must run first, because initViews builds the adapter from the pages list.
        initPages();
        initViews();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initPages() {
        // Order in this list is the tab order: 0 record, 1 match, 2 stats. The logging codes in
        // selectTab depend on it.
        this.pages = new ArrayList(3);
        this.recordPage = new PkRankRecordPage(this.context);
        this.matchPage = new PkRankMatchPage(this.context);
        this.statsPage = new PkRankStatsPage(this.context);
        // Both page callbacks read listener only when they fire, so a null listener just drops the
        // selection.
        this.recordPage.setCallback(new PkRankRecordPage.PageCallback() {
            public void onUserSelected(long userId) {
                if (PkRankBattleController.this.listener != null) {
                    PkRankBattleController.this.listener.onUserSelected(userId);
                }
            }
        });
        this.matchPage.setCallback(new PkRankMatchPage.PageCallback() {
            public void onUserSelected(long userId) {
                if (PkRankBattleController.this.listener != null) {
                    PkRankBattleController.this.listener.onUserSelected(userId);
                }
            }
        });
        this.recordPage.setUserId(this.userId);
        this.matchPage.setUserId(this.userId);
        this.pages.add(this.recordPage);
        this.pages.add(this.matchPage);
        this.pages.add(this.statsPage);
    }

    private void initViews() {
        ((TextView) this.findView(R.id.kk_title_text)).setText(R.string.kk_pk_rank_battle_situation_title);
        ((ImageView) this.findView(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PkRankBattleController.this.listener != null) {
                    PkRankBattleController.this.listener.onBack();
                }

            }
        });
        this.indicator = (PKRankBattleSituationBarIndicator) this.findView(R.id.topbar_indicator);
        this.indicator.setIndicatorWidth(CommonUtil.dpToPx(20.0F));
        this.indicator.setTabColors(ContextCompat.getColor(this.context, R.color.kk_ffd630), ContextCompat.getColor(this.context, R.color.kk_999999));
        this.viewPager = (ViewPager) this.findView(R.id.main_view_page);
        // Tapping a tab only moves the pager; the selection work then runs through onPageSelected
        // in pageChangeListener.
        this.indicator.setTabClickCallBack(new BaseBarIndicator.TabClickListener() {
            public void onTabClick(int position) {
                if (PkRankBattleController.this.viewPager != null) {
                    PkRankBattleController.this.viewPager.setCurrentItem(position);
                }

            }
        });
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // The adapter is built here but is attached only in showUser.
        this.adapter = new PagesAdapter(this.pages);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passing the scroll progress on lets the indicator follow a swipe while it happens.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            selectTab(position, true);
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Sets the user on the pages before attaching the adapter, so that the selectTab call below
     * reloads with the new id. selectTab runs here with smooth false; if setCurrentItem then
     * changes the page, onPageSelected runs selectTab again with smooth true.
     */
    public void showUser(final long userId, final int tabIndex) {
        this.userId = userId;
        if (this.recordPage != null) {
            this.recordPage.setUserId(userId);
        }

        if (this.matchPage != null) {
            this.matchPage.setUserId(userId);
        }

        // Attaching the adapter on every call also restores it after onDestroy has set it to null.
        this.viewPager.setAdapter(this.adapter);
        this.selectTab(tabIndex, false);
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(tabIndex);
        }

    }

    /**
     * position must be 0 to 2, since pages.get throws for any other value.
     */
    private void selectTab(int position, boolean smooth) {
        GoldTaskView page = this.pages.get(position);
        if (page != null) {
            // reload runs on every selection, not only the first one.
            page.reload();
        }

        for(int i = 0; i < this.pages.size(); ++i) {
            page = this.pages.get(i);
            if (page != null) {
                if (position == i) {
                    page.setVisibleState(true, smooth);
                } else {
                    page.setVisibleState(false, smooth);
                }
            }
        }

        this.indicator.selectTab(position);
        // Each tab position logs its own page code, so any change to the page order in initPages
        // must be matched here.
        if (position == 0) {
            RemarkReporter.insertNormalPageLogged("636", "63601");
        } else if (position == 1) {
            RemarkReporter.insertNormalPageLogged("636", "63602");
        } else if (position == 2) {
            RemarkReporter.insertNormalPageLogged("636", "63603");
        }

    }

    @Override
    public void onResume() {
        if (this.pages != null) {
            Iterator i = this.pages.iterator();

            while(i.hasNext()) {
                GoldTaskView page = (GoldTaskView)i.next();
                if (page != null) {
                    page.onResume();
                }
            }
        }

    }

    @Override
    public void onPause() {
        if (this.pages != null) {
            Iterator i = this.pages.iterator();

            while(i.hasNext()) {
                GoldTaskView page = (GoldTaskView)i.next();
                if (page != null) {
                    page.onPause();
                }
            }
        }

    }

    /**
     * Each page gets onDestroy in list order, and then the adapter is detached so the pager
     * releases the page views.
     */
    @Override
    public void onDestroy() {
        if (this.pages != null) {
            Iterator i = this.pages.iterator();

            while(i.hasNext()) {
                GoldTaskView page = (GoldTaskView)i.next();
                if (page != null) {
                    page.onDestroy();
                }
            }
        }

        if (this.viewPager != null) {
            this.viewPager.setAdapter((PagerAdapter)null);
        }

    }

    /**
     * Pager items are the pages' own views. instantiateItem adds the view from createView and
     * returns it as the item key, which isViewFromObject compares by identity. destroyItem removes
     * the view that createView returns for that position, not the object passed in.
     */
    static class PagesAdapter extends PagerAdapter {
        private List<GoldTaskView> pages;

        public PagesAdapter(List<GoldTaskView> pages) {
            this.pages = pages;
        }

        public Object instantiateItem(ViewGroup parent, int position) {
            View view = this.pages.get(position).createView();
            parent.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView(this.pages.get(position).createView());
        }

        public int getCount() {
            return this.pages.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Receives user picks from the record and match pages and the back-button press.
     */
    public interface Listener {
        void onUserSelected(long userId);

        void onBack();
    }
}
