package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.pkrank.RankPage;
import com.galmeto.meshow.goldtask.GoldTaskView;

/**
 * Match tab: the actors' PK ladder, shown by the ladder page of the PK rank screen. A tap on an
 * actor goes to the PageCallback. The list is fetched on the first reload and again after
 * onDestroy.
 */
public class PkRankMatchPage implements GoldTaskView {
    private final LadderPage ladderPage;
    private PageCallback callback;
    private long userId;
    private boolean loaded;

    public PkRankMatchPage(Context context) {
        ladderPage = new LadderPage(context);
        ladderPage.setListener((userId, portrait) -> {
            if (callback != null) {
                callback.onUserSelected(userId);
            }
        });
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    /**
     * The actor whose battle situation is shown; the ladder itself is the same for every actor.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public View createView() {
        return ladderPage.getRootView();
    }

    @Override
    public void setVisibleState(boolean visible, boolean animation) {
        ladderPage.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void reload() {
        if (!loaded) {
            ladderPage.load();
            loaded = true;
        }
    }

    @Override
    public void onDestroy() {
        loaded = false;
        ladderPage.release();
    }

    public interface PageCallback {
        void onUserSelected(long userId);
    }

    /**
     * Opens the page's loading to this tab.
     */
    private static class LadderPage extends RankPage {
        LadderPage(Context context) {
            super(context);
        }

        void load() {
            loadData();
        }
    }
}
