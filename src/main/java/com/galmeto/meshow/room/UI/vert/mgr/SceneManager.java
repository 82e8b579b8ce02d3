package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.sns.socket.parser.UserAmountParser;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.sns.parser.FirstRechargeParser;
import com.galmeto.meshow.room.struct.SceneData;

/**
 * The scene of the room around the video: the scene data the player reports, the first-recharge
 * offer and its reward, and the player's statistics overlay. After onDestroy it is released and
 * the fragment drops gift hits for it.
 */
public class SceneManager extends BaseManager {
    protected final View rootView;
    protected final RoomListeners.PlayerListener playerListener;
    protected final BaseMeshowFragment fragment;
    protected CommonRoom room;
    private SceneData sceneData;
    private FirstRechargeParser firstRecharge;
    private UserAmountParser rechargeReward;
    private boolean statShown;
    private boolean released;

    public SceneManager(View rootView, Context context, RoomListeners.PlayerListener playerListener, BaseMeshowFragment fragment) {
        super(context);
        this.rootView = rootView;
        this.playerListener = playerListener;
        this.fragment = fragment;
    }

    public void setRoomInfo(CommonRoom room) {
        this.room = room;
    }

    public void setSceneData(SceneData data) {
        sceneData = data;
    }

    public void onFirstRecharge(FirstRechargeParser data) {
        firstRecharge = data;
    }

    public void onRechargeReward(UserAmountParser data) {
        rechargeReward = data;
        // the offer is used up once its reward arrives
        firstRecharge = null;
    }

    /**
     * Shows or hides the player's statistics.
     */
    public void onStatClick() {
        statShown = !statShown;
    }

    public void onUserCardClosed() {
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        released = true;
    }
}
