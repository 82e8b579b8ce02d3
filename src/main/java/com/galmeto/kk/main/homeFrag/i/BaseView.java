/*
 * A view contract with no methods of its own, built on MvpView.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;

public interface BaseView extends MvpView {

}
