/*
 * Declares a model with no behaviour beyond a TAG constant holding the class's simple name.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.i.MobileInterface;
import com.galmeto.kkcommon.mvp.MvpView;

/**
 * description:移动端model
 */
public class MobileModel extends MobileInterface.IModel<MvpView> {
    public static final String TAG = MobileModel.class.getSimpleName();
}
