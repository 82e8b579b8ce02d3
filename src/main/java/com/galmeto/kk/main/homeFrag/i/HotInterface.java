/*
 * Declares the hot model contract and a view that adds nothing to BaseView.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kkcommon.mvp.MvpView;

public class HotInterface {
    public static abstract class IModel<T extends MvpView> extends BaseModel<T>{

        /**
         * Forwards to loadHotData with cached false, so subclasses implement only the
         * three-argument form.
         */
        public void loadHot(boolean loadMore, int page) {
            loadHotData(loadMore, page, false);
        }

        public abstract void loadHotData(boolean loadMore, int page, boolean cached);

    }

    public interface HotView extends BaseView{

    }


}
