package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.pkrank.PkRankRichPage;
import com.galmeto.meshow.goldtask.GoldTaskView;

/**
 * Stats tab: the PK rich list, shown by the rich page of the PK rank screen. The list is fetched
 * on the first reload and again after onDestroy.
 */
public class PkRankStatsPage implements GoldTaskView {
    private final StatsPage statsPage;
    private boolean loaded;

    public PkRankStatsPage(Context context) {
        statsPage = new StatsPage(context);
    }

    @Override
    public View createView() {
        return statsPage.getRootView();
    }

    @Override
    public void setVisibleState(boolean visible, boolean animation) {
        statsPage.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void reload() {
        if (!loaded) {
            statsPage.load();
            loaded = true;
        }
    }

    @Override
    public void onDestroy() {
        loaded = false;
        statsPage.release();
    }

    /**
     * Opens the page's loading to this tab.
     */
    private static class StatsPage extends PkRankRichPage {
        StatsPage(Context context) {
            super(context);
        }

        void load() {
            loadData();
        }
    }
}
