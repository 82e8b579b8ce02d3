/*
 * Shows a user's ranked-match record: a RankHeaderView displays the user's rank summary and a
 * paged list, and a RankRecordLoader fetches both. getLoader and getHeader each create their
 * object once and wire its callbacks to the other. Loader results go to the header view, and the
 * header's refresh and load-more requests go back to the loader. reload runs whenever the tab is
 * selected; it fetches the summary for the current userId every time, but fetches the list only on
 * the first reload after creation or after onDestroy.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.TaskModelBase;
import com.galmeto.meshow.goldtask.TaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkRankRecordPage extends BaseGoldTaskView {
    public PkRankRecordPage(Context context) {
        super(context);
        this.pageContext = context;
    }

    /**
     * Set by the controller; a new value takes effect on the next reload.
     */
    private long userId;
    private Context pageContext;
    private PageCallback callback;

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    protected TaskViewBase createPresenter(View rootView) {
        return getHeader(rootView);
    }

    @Override
    protected TaskModelBase createModel() {
        return getLoader();
    }

    @Override
    public void reload() {
        Logger.verbose("lzy", "PKRankRecordPage---onPageSelected");
        if (model != null) {
            ((RankRecordLoader) model).loadRankInfo(userId);
            // loaded keeps tab switches from fetching the list again. Pull-to-refresh still calls
            // refresh through the header callback.
            if (!loaded) {
                ((RankRecordLoader) model).refresh();
                loaded = true;
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_record_layout, null);
    }

    protected RankRecordLoader getLoader() {
        // model is created once, so later calls return the same loader with its callback already
        // set.
        if (model == null) {
            model = new RankRecordLoader(pageContext);
            ((RankRecordLoader) model).setCallback(new RankRecordLoader.LoaderCallback() {
                @Override
                public void onRankInfo(UserRankMatchInfo info) {
                    // Each callback checks presenter, so results that arrive while there is no
                    // header view are dropped.
                    if (presenter != null) {
                        ((RankHeaderView) presenter).bindInfo(info);
                    }
                }

                @Override
                public void onEmpty() {
                    if (presenter != null) {
                        ((RankHeaderView) presenter).showEmpty();
                    }
                }

                @Override
                public void onLoaded() {
                    if (presenter != null) {
                        ((RankHeaderView) presenter).showList();
                    }
                }

                @Override
                public void onNoMore() {
                    if (presenter != null) {
                        ((RankHeaderView) presenter).disableLoadMore();
                    }
                }

                @Override
                public void onListRefreshed(ArrayList<UserRankMatchInfo> infos) {
                    if (presenter != null) {
                        ((RankHeaderView) presenter).setList(infos);
                    }
                }

                @Override
                public void onListAppended(ArrayList<UserRankMatchInfo> infos) {
                    if (presenter != null) {
                        ((RankHeaderView) presenter).appendList(infos);
                    }
                }
            });
        }
        return (RankRecordLoader) model;
    }

    protected RankHeaderView getHeader(View rootView) {
        if (presenter == null) {
            presenter = new RankHeaderView(pageContext, rootView);
            ((RankHeaderView) presenter).setCallback(new RankHeaderView.HeaderCallback() {
                // Refresh and load-more reach the loader only when it exists. A user tap goes out
                // through PageCallback to the controller.
                @Override
                public void onRefresh() {
                    if (model != null) {
                        ((RankRecordLoader)model).refresh();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (model != null) {
                        ((RankRecordLoader)model).loadNextPage();
                    }
                }

                @Override
                public void onUserSelected(long userId) {
                    if (callback != null) {
                        callback.onUserSelected(userId);
                    }
                }
            });
        }

        return (RankHeaderView)presenter;
    }

    /**
     * Resetting loaded, the paging and the header view makes the next reload fetch page 1 again
     * into an empty list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loaded = false;
        if (model != null) {
            ((RankRecordLoader)model).resetPaging();
        }
        if (presenter != null) {
            ((RankHeaderView)presenter).onInit();
        }
    }

    public interface PageCallback {
        void onUserSelected(long userId);
    }
}
