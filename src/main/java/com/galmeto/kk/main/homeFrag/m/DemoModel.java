/*
 * A model over DemoInterface with no behaviour, bound to any MvpView.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.i.DemoInterface;
import com.galmeto.kkcommon.mvp.MvpView;

public class DemoModel extends DemoInterface.IModel<MvpView> {
}
