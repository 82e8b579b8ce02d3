/*
 * Feeds the search screen's view with two lists: recommended rooms fetched through TaskQueue, and
 * the search history kept in AppSettings. loadRecommendedRooms converts the response with
 * SearchInterestMapper.convertRoomNodes before handing it to the view. loadSearchHistory reads the
 * history synchronously. Both skip the view once detachView has run. saveSearchHistory and
 * removeSearchHistory both go through AppSettings.setRoomListShowInfo; saveSearchHistory uses it
 * to trim before adding the new entry.
 */
package com.galmeto.kk.main.search.result;

import android.content.Context;

import com.galmeto.kk.main.search.SearchContentView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.GiftListReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryPresenter extends MvpPresenter<SearchContentView> {

    private Context context;
    /**
     * Static, so every instance sends the same value with each GiftListReq.
     */
    private static int requestCode = 886;


    public SearchHistoryPresenter(Context context) {
        this.context = context;
    }

    /**
     * Binds the presenter to a view.
     *
     * @param view the view to bind
     */
    @Override
    public void attachView(SearchContentView view) {
        super.attachView(view);
    }

    /**
     * Detaches the view and drops the context reference.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (context != null) {
            context = null;
        }
    }


    public void loadRecommendedRooms() {
        TaskQueue.getInstance().add(new GiftListReq(new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser response) throws Exception {
                // Only a successful response with at least one room reaches the view; failures and
                // empty lists end here without any call to the view.
                if(response.isSuccess()){
                    ArrayList<RoomNode> list = response.getRooms();
                    String pathPrefix = response.getPathPrefix();
                    if (list.size() > 0) {
                        if (isViewAttached()) {
                            getView().showRecommendList(SearchInterestMapper.convertRoomNodes(response.getRooms()), pathPrefix);
                        }
                    }
                }
            }
        }, requestCode, SourceInfo.SourceType.CDN_HAVE, 0, 20));
    }



    public void loadSearchHistory() {
        List<String> list = AppSettings.getInstance().getSearchHistory();
        if (isViewAttached()) {
            getView().showHistoryList(list);
        }
    }


    public void clearSearchHistory() {
        AppSettings.getInstance().clearSearchHistory();
    }


    public void saveSearchHistory(String content) {
        List<String> list = AppSettings.getInstance().getSearchHistory();
        // drop entries from index 9 on before adding the new one
        if (list.size() == 10) {
            AppSettings.getInstance().setRoomListShowInfo(9);
        } else if (list.size() > 10) {
            // With more than ten entries the call is made for each index from 9 to the end, e.g.
            // size 12 gives calls with 9, 10 and 11; exactly ten gives the single call above, and
            // fewer gives none.
            for (int i = 9; i < list.size(); i++) {
                AppSettings.getInstance().setRoomListShowInfo(i);
            }
        }
        AppSettings.getInstance().addSearchHistory(content);
    }


    public void removeSearchHistory(int position) {
        // Uses the same setRoomListShowInfo call that saveSearchHistory uses for trimming, here
        // with the caller's list position.
        AppSettings.getInstance().setRoomListShowInfo(position);
    }

}
