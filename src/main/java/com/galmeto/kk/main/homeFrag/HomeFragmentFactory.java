/*
 * Picks the list fragment for a channel id: -1 gets HotFragment, 16 gets HotListFragment, 42 gets
 * ChannelCityFragment, and any other id gets a channel fragment built with its cdnState.
 */
package com.galmeto.kk.main.homeFrag;

import android.support.v4.app.Fragment;

import com.galmeto.kk.main.homeFrag.channel.ChannelCatalogueFragment;
import com.galmeto.kk.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.kk.main.homeFrag.channel.ChannelFragment;
import com.galmeto.kk.main.homeFrag.channel.HotFragment;
import com.galmeto.kk.main.homeFrag.channel.HotListFragment;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.struct.StreamInfo;

public class HomeFragmentFactory {

    public static Fragment createFragment(int channel, SourceInfo.SourceType cdnState, int bitrate) {

        HomeListFragment fr;
        switch (channel) {
            case -1:
                fr = HotFragment.newInstance(channel);
                break;
            case 16:
                fr = HotListFragment.newInstance(channel);
                break;
            case 42:
                fr = ChannelCityFragment.newInstance(channel);
                break;
            default:
                // A bitrate equal to StreamInfo.defaultRetryCount selects the catalogue variant.
                if (bitrate == StreamInfo.defaultRetryCount) {
                    fr = ChannelCatalogueFragment.newInstance(channel, cdnState);
                } else
                    fr = ChannelFragment.newInstance(channel, cdnState);
                break;
        }
        return fr;
    }

    /**
     * Every branch returns a HomeListFragment, which HomeFragment relies on when it casts the
     * result.
     */
    public static Fragment createFragment(StreamInfo streamInfo) {

        return createFragment(streamInfo.id, streamInfo.cdnState, streamInfo.bitrate);
    }
}
