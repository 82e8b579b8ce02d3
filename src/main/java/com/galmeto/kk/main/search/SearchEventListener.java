/*
 * Empty view type that only extends MvpView.
 */
package com.galmeto.kk.main.search;

import com.galmeto.kkcommon.mvp.MvpView;

public interface SearchEventListener extends MvpView {
}
