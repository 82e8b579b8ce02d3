/*
 * Fetches one user's rank summary and a paged match list, and reports the results through
 * LoaderCallback. The list comes in pages of 10, numbered from 1, up to 5 pages. refresh starts at
 * page 1, each loadNextPage asks for the next page, and a short page or the page limit sets noMore
 * and calls onNoMore. Page 1 replaces the list and reports onEmpty or onLoaded; later pages are
 * appended.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetUserRankMatchInfoReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetUserRankMatchListReq;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.UserRankMatchs;
import com.galmeto.meshow.goldtask.TaskModelBase;

import java.util.ArrayList;

public class RankRecordLoader extends TaskModelBase {
    /**
     * Last requested page, from 1 to 5.
     */
    private int page = 1;
    private boolean noMore = false;
    private LoaderCallback callback;
    private Context context;

    public RankRecordLoader(Context context) {
        this.context = context;
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        noMore = false;
        page = 1;
        loadPage(page, 10);
    }

    /**
     * When page is already 5, no request is made. For example, after refresh and four loadNextPage
     * calls, page is 5; a fifth call sets noMore and reports onNoMore, which caps the list at 50
     * rows. Once noMore is set, only refresh or resetPaging clears it.
     */
    public void loadNextPage() {
        if (!noMore) {
            if (page < 5) {
                page++;
                loadPage(page, 10);
            }
            else {
                noMore = true;
                if (callback != null) {
                    callback.onNoMore();
                }
            }
        }
    }

    /**
     * Only a successful result is reported; a failure makes no callback.
     */
    public void loadRankInfo(long userId) {
        TaskQueue.getInstance().add(new GetUserRankMatchInfoReq(this.context, userId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchInfo> parser) throws Exception {
                if (parser.isSuccess() && callback != null) {
                    callback.onRankInfo(parser.getData());
                }
            }
        }));
    }

    public void loadPage(int page, int pageSize) {
        // Any page other than 1 is appended to the current list.
        boolean append = page != 1;
        TaskQueue.getInstance().add(new GetUserRankMatchListReq(this.context, page, pageSize, new ResultCallback<GenericParser<UserRankMatchs>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchs> info) throws Exception {
                // A failed request or null data makes no callback at all. A failed next page
                // request steps the page counter back so that page is requested again.
                if (!info.isSuccess() && append && RankRecordLoader.this.page == page) {
                    // The page check skips the step back when a refresh or a later request has
                    // already moved page. For example, a failed page 3 arriving after refresh has
                    // set page to 1 leaves page at 1.
                    RankRecordLoader.this.page--;
                }
                if (info.isSuccess()) {
                    UserRankMatchs matchs = info.getData();
                    if (matchs != null) {
                        // Fewer than 10 rows, or no list at all, marks the last page, and onNoMore
                        // is reported before the rows themselves.
                        if (matchs.ladderChart == null || matchs.ladderChart.size() < 10)
                        {
                            noMore = true;
                            if (callback != null) {
                                callback.onNoMore();
                            }
                        }
                        if (callback != null) {
                            if (append) {
                                callback.onListAppended(matchs.ladderChart);
                            } else {
                                callback.onListRefreshed(matchs.ladderChart);
                                if (matchs.ladderChart == null || matchs.ladderChart.size() == 0) {
                                    callback.onEmpty();
                                } else {
                                    callback.onLoaded();
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Used by PkRankRecordPage.onDestroy. Unlike refresh, it starts no request.
     */
    protected void resetPaging() {
        page = 1;
        noMore = false;
    }

    public interface LoaderCallback {
        void onRankInfo(UserRankMatchInfo info);

        void onEmpty();

        void onLoaded();

        void onNoMore();

        void onListRefreshed(ArrayList<UserRankMatchInfo> added);

        void onListAppended(ArrayList<UserRankMatchInfo> added);
    }
}
