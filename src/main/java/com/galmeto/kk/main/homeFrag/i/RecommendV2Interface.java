/*
 * Declares the recommend model used by the hot list, with a view type that adds no methods.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kkcommon.mvp.MvpView;

public class RecommendV2Interface {
    public static abstract class IModel<T extends MvpView> extends BaseModel<T>{

        /**
         * Forwards to loadRecommendData with cached false; HotListFragment's paging calls
         * loadRecommend, while loadData calls the three-argument form directly.
         */
        public void loadRecommend(boolean loadMore, int page) {
            loadRecommendData(loadMore, page, false);
        }

        public abstract void loadRecommendData(boolean loadMore, int page, boolean cached);

    }

    public interface RecommendV2View extends BaseView{

    }


}
