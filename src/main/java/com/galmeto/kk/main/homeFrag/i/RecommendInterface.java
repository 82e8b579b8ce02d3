/*
 * Declares a channel-style recommend model and a view, neither adding methods.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;

public class RecommendInterface {
    public static abstract class IModel<T extends MvpView> extends ChannelInterface.IModel<T>{

    }

    public interface RecommendView extends BaseView {

    }
}
