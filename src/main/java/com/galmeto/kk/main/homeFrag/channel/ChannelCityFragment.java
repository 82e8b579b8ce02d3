/*
 * City channel tab that reloads page 0 of its room list from the API after a city is picked,
 * either from an activity result or from an outside call to reloadCity.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.HomeFeedAdapter;
import com.galmeto.kk.main.homeFrag.m.ChannelCityModel;
import com.galmeto.meshow.room.struct.SourceInfo;

public class ChannelCityFragment extends ChannelListFragment<ChannelCityModel, HomeFeedAdapter> {

    public static HomeListFragment newInstance(int channelId) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channelId);
        ChannelCityFragment fragment = new ChannelCityFragment();
        fragment.channel = channelId;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebug("ChannelCity", "onActivityResult city " + requestCode + "," + resultCode);
        // Only request code 11 combined with result code 10 triggers the reload, which is made
        // without pull.
        if(requestCode == 11 && resultCode == 10) {
            //选择了城市，重新加在该频道对应的城市房间
            getPresenter().loadChannelPage(channel,false,0,SourceInfo.SourceType.API);
        }
    }

    /**
     * 选择城市以后重新加载
     * */
    public void reloadCity() {
        // Does nothing while no presenter exists yet.
        if(getPresenter() !=null) {
            getPresenter().loadChannelPage(channel, false, 0, SourceInfo.SourceType.API);
        }
    }
}
