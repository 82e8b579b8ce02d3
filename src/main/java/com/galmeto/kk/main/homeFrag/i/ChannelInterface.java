/*
 * Groups the channel model contract and its view. IModel requires a paged room load by channel id
 * and source plus a whole-channel load; ChannelView adds nothing to BaseView.
 */
package com.galmeto.kk.main.homeFrag.i;

import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.struct.SourceInfo;

public class ChannelInterface {
    public static abstract class IModel<T extends MvpView> extends BaseModel<T>{
        public abstract void loadChannelPage(int chanelId, boolean loadMore, int page, SourceInfo.SourceType roomSource);

        public abstract void loadChannel(int chanelId, boolean loadMore);
    }

    public interface ChannelView extends BaseView {

    }


}
