package com.galmeto.meshow.room.UI.hori;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;

/**
 * Fragment for horizontal screen live streaming room. The horizontal managers (chat layer,
 * danmaku, input, info and interact panels, banner) are built by the base on the landscape root
 * view; this class supplies that view, the loading delegate and the landscape room type.
 */
public class HoriFragment extends BaseMeshowFragment<AutoJumpManager> {

    @Override
    protected AutoJumpManager createRoomManager() {
        return new AutoJumpManager(getContext(), getRootView());
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_hori_fragment, container, false);
    }

    /**
     * The room type 1 with the second flag set, which marks the landscape fragment.
     */
    @Override
    public int getType() {
        return BasicLibUtils.RoomTypeMap.encodeHigh(1);
    }
}
