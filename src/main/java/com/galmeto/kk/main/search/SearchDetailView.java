/*
 * Callbacks through which SearchInterestPresenter delivers a page of matches or an error message
 * to SearchDetailActivity.
 */
package com.galmeto.kk.main.search;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public interface SearchDetailView extends MvpView {
    void showResult(ArrayList<SearchInterestBean> beanList, int total);
    void showError(String errorMsg);
}
