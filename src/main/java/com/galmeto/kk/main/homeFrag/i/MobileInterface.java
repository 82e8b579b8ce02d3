/*
 * Holds a model base that adds nothing to BaseModel, for any MvpView.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kkcommon.mvp.MvpView;

public class MobileInterface {
    public static abstract class IModel<T extends MvpView> extends BaseModel<T>{
    }
}
