package com.galmeto.meshow.room.UI.hori;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.callback.DefaultRoomAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;

/**
 * Fragment for horizontal screen live streaming room. The horizontal managers (chat layer,
 * danmaku, input, info and interact panels, banner) are built by the base on the landscape root
 * view; this class supplies that view, the loading delegate and the landscape room type.
 */
public class HoriFragment extends BaseMeshowFragment<AutoJumpManager> {
    /**
     * The landscape gift panel, built on the first panel command.
     */
    private GiftPopLayout giftPop;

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

    /**
     * The room action's panel command opens the landscape gift panel at the right of the room.
     */
    @Override
    public void onCommand(int event, String response) {
        super.onCommand(event, response);
        if (event == DefaultRoomAction.CMD_OPEN_PANEL) {
            if (giftPop == null) {
                giftPop = new GiftPopLayout(getContext(), getRootView());
                giftPop.setMsgSender(getRoom());
            }
            roomListener.attachHost(giftPop);
            roomListener.setDismissListener(() -> ((MeshowRoomAction) getRoom()).onPanelHidden());
            roomListener.showAtOffset(Gravity.RIGHT);
        }
    }
}
