/*
 * Follow tab built on the channel list base, with its own layout and a HomeChannelAdapter.
 * onCreate, rather than a factory, fixes channel to 999999 with source CDN_HAVE, and its loads
 * skip the channel info request.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.adapter.HomeChannelAdapter;
import com.galmeto.kk.main.homeFrag.adapter.HomeListAdapter;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
import com.galmeto.meshow.room.struct.SourceInfo;

public class FollowFragment extends ChannelListFragment implements ChannelInterface.ChannelView {
    @Override
    @NonNull
    protected HomeListAdapter showNetworkError() {
        return createFollowAdapter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_follow_fragment, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments and fields are set after super.onCreate, which runs before the content view
        // and its first load exist.
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("key_chanel", 999999);
        channel = 999999;
        loadingFlag = SourceInfo.SourceType.CDN_HAVE;
        setArguments(b);
    }

    @Override
    protected void loadData(boolean pull) {
        // Pull only decides whether loading is hidden with a delay. Every load asks for page 1
        // without pull and, unlike the base, never calls requestData.
        if (!pull) {
            delayHideLoading();
        }
        loadChannelData(false, 1, loadingFlag);
    }

    @NonNull
    protected HomeChannelAdapter createFollowAdapter() {
        return new HomeChannelAdapter(getContext());
    }

    @Override
    public void onLoadEmpty() {
        // On an empty result the adapter is cleared with clearRooms before the empty view is shown.
        showLastUpdate();
        if(adapter != null) {
            ((HomeChannelAdapter)adapter).clearRooms();
        }
        showEmpty();
    }
}
