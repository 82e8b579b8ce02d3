/*
 * Plain channel tab that uses the shared list behaviour unchanged with a HomeFeedAdapter; only the
 * factory below is its own.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.os.Bundle;

import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.HomeFeedAdapter;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
import com.galmeto.kk.main.homeFrag.m.ChannelModel;
import com.galmeto.meshow.room.struct.SourceInfo;

public class ChannelFragment extends ChannelListFragment< ChannelModel, HomeFeedAdapter> implements ChannelInterface.ChannelView {

    /**
     * Puts the tag under key_chanel and also writes it, with the source type, straight into the
     * fields.
     */
    public static HomeListFragment newInstance(int tag, SourceInfo.SourceType sourceType) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", tag);

        ChannelFragment fragment = new ChannelFragment();
        fragment.channel = tag;
        fragment.loadingFlag = sourceType;
        fragment.setArguments(args);
        return fragment;
    }
}
