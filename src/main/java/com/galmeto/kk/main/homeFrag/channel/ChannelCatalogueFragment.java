/*
 * Channel tab that adds a row of sub-catalogues above the room list and opens episode entries in
 * their own screen. It builds a CatalogueAdapter through the overridden adapter factory, and each
 * cast of adapter to CatalogueAdapter here depends on that override. After the base setup has made
 * its first load, initPresenter asks the presenter for catalogue rooms. Picking a catalogue
 * replaces channel with that catalogue's sort value and reloads, so later requests use the new
 * value.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmeto.kk.R;
import com.galmeto.kk.main.episode.EpisodeDetailActivity;
import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.CatalogueAdapter;
import com.galmeto.kk.main.homeFrag.adapter.HomeListAdapter;
import com.galmeto.kk.main.homeFrag.i.ChannelWithCatalogueInterface;
import com.galmeto.kk.main.homeFrag.m.ChannelWithCatalogueModel;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.room.struct.SubCata;
import com.galmeto.meshow.struct.TagInfo;

import java.util.ArrayList;

public class ChannelCatalogueFragment extends ChannelListFragment implements ChannelWithCatalogueInterface.ChannelWithCatalogueView {

    @Override
    @NonNull
    protected HomeListAdapter showNetworkError() {
        return  createCatalogueAdapter();
    }

    /**
     * Stores the id both in the arguments under key_chanel and directly in channel, together with
     * the source type later used for page requests.
     */
    public static HomeListFragment newInstance(int channelId, SourceInfo.SourceType sourceType) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channelId);

        ChannelCatalogueFragment fragment = new ChannelCatalogueFragment();
        fragment.channel = channelId;
        fragment.loadingFlag = sourceType;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list handed to the adapter. An "all" entry whose sort is the current channel
     * comes first, then, for channel 1286 only, a video entry with sort -1286, then the given
     * catalogues in order. For channel 1286 with three catalogues, the adapter gets five entries.
     * A null list throws at the size check.
     */
    public void setSubCatalogues(ArrayList<SubCata> catalogues) {
        ArrayList<SubCata> tempList = new ArrayList<>();
        SubCata allCata = new SubCata();
        allCata.sort = channel;
        allCata.name = ResourceUtil.getStringRes(R.string.kk_all);
        tempList.add(allCata);
        if (channel == 1286) {
            SubCata videoCata = new SubCata();
            videoCata.sort = -1286;
            videoCata.name = ResourceUtil.getStringRes(R.string.kk_page_video);
            tempList.add(videoCata);
        }
        if (catalogues.size() > 0) {
            tempList.addAll(catalogues);
        }
        ((CatalogueAdapter) adapter).appendCatalogue(tempList);
    }

    @Override
    protected void onRoomClicked(RoomNode node, int position) {
        // Episode nodes open EpisodeDetailActivity with a TagInfo built from the node: the small
        // thumbnail goes in color, the room name in text and cataId in code. That code is also
        // sent on its own as key_actId. Other nodes, and null, go to the inherited handler.
        if (node != null && node.isEpisode) {
            TagInfo sort = new TagInfo();
            sort.color = node.roomThumb_small;
            sort.text = node.roomName;
            sort.code = node.cataId;
            Intent intent = new Intent(getContext(), EpisodeDetailActivity.class);
            intent.putExtra("key_actId", sort.code);
            intent.putExtra("key_sort", sort);
            startActivity(intent);
        } else {
            super.onRoomClicked(node, position);
        }
    }

    @Override
    protected void showEmpty() {
        // Clears the catalogues when there are any; the inherited empty view is shown only when
        // the adapter is null or holds no catalogues.
        if (adapter != null && ((CatalogueAdapter) adapter).hasCatalogues()) {
            ((CatalogueAdapter) adapter).clearCatalogues();
        } else {
            super.showEmpty();
        }
    }

    @NonNull
    protected CatalogueAdapter createCatalogueAdapter() {
        return new CatalogueAdapter(getContext());
    }

    @Override
    protected void loadData(boolean pull) {
        super.loadData(pull);
        // A pulled load also refreshes the catalogue rooms; a non-pulled load does not.
        if (pull)
            ((ChannelWithCatalogueModel) getPresenter()).loadCatalogueRooms(channel);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        ((CatalogueAdapter) adapter).setCatalogueListener(catalogue -> {
            channel = catalogue.sort;
            loadData(false);
        });
        ((ChannelWithCatalogueModel) getPresenter()).loadCatalogueRooms(channel);
    }
}
