/*
 * Callbacks that SearchHistoryPresenter uses to hand recommended rooms and keyword history to the
 * search screen.
 */
package com.galmeto.kk.main.search;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;
import java.util.List;

public interface SearchContentView extends MvpView {
    void showRecommendList(ArrayList<SearchInterestBean> beanList, String name);
    void showHistoryList(List<String> historyList);
}
