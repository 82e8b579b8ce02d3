/*
 * Narrows the channel contracts for catalogue channels without adding methods; models still
 * implement both ChannelInterface loads.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;

public class ChannelWithCatalogueInterface {
    public static abstract class IModel<T extends MvpView> extends ChannelInterface.IModel<T>{

    }

    public interface ChannelWithCatalogueView extends ChannelInterface.ChannelView {

    }
}
