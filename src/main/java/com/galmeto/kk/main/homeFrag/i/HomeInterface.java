/*
 * Declares the home view, which receives a StreamInfo list and an end-of-load signal, together
 * with a model base that adds nothing to BaseModel.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.List;

public class HomeInterface {
    public interface HomeView extends MvpView {
        void showHomeList(List<StreamInfo> list);

        void onLoadEnd();
    }

    public static abstract class IModel<T extends MvpView> extends BaseModel<T> {
    }
}
