package com.galmeto.kkcommon.room.callback;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.impl.RoomActionAdapter;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;

/**
 * The room actions of a show room fragment, carried out on the room activity that holds it.
 * Panel requests go to the current room fragment as commands.
 */
public class DefaultRoomAction extends RoomActionAdapter implements MeshowRoomAction {
    /**
     * Command sent to the current fragment to open its panel; the text is the page number,
     * then the extra after a colon.
     */
    public static final int CMD_OPEN_PANEL = 0x10000001;
    /**
     * Command sent to the current fragment to share the room; the text is the platform, then
     * the content after a colon.
     */
    public static final int CMD_SHARE = 0x10000002;

    private final BaseMeshowFragment meshowFragment;
    private boolean panelShown;

    public DefaultRoomAction(BaseMeshowFragment fragment) {
        super(fragment);
        this.meshowFragment = fragment;
    }

    private BaseKKRoom getKKRoom() {
        return hasRoom() ? (BaseKKRoom) meshowFragment.getRoomInfo() : null;
    }

    @Override
    public void showVideo() {
        destroy();
    }

    @Override
    public void hideVideo() {
        hide();
    }

    @Override
    public void exitRoom() {
        close();
    }

    @Override
    public void requestHide() {
        BaseKKRoom room = getKKRoom();
        if (room != null) {
            room.moveTaskToBack(true);
        }
    }

    @Override
    public void sendMessage(String msg) {
        onText(msg);
    }

    @Override
    public boolean isPanelShown() {
        return panelShown;
    }

    @Override
    public void showPanel() {
        openPanel(0, "");
    }

    @Override
    public void openPanel(int page, String extra) {
        BaseRoomFragment current = RoomFragmentManager.getInstance().getCurrentFragment();
        if (current != null) {
            panelShown = true;
            current.onCommand(CMD_OPEN_PANEL, page + ":" + (extra == null ? "" : extra));
        }
    }

    /**
     * Marks the panel closed; called by the fragment when its panel goes away.
     */
    @Override
    public void onPanelHidden() {
        panelShown = false;
    }

    @Override
    public void toggleOrientation() {
        BaseKKRoom room = getKKRoom();
        if (room == null) return;
        if (BasicLibUtils.ScreenMode.isLandscape(meshowFragment.getScreenType())) {
            restoreLayout();
        } else {
            open();
        }
    }

    @Override
    public void showLogin() {
        meshowFragment.showLoginPop();
    }

    @Override
    public void reloadRoom() {
        BaseKKRoom room = getKKRoom();
        if (room != null) {
            room.requestReconnect();
        }
    }

    @Override
    public void share(int platform, String content) {
        BaseRoomFragment current = RoomFragmentManager.getInstance().getCurrentFragment();
        if (current != null) {
            current.onCommand(CMD_SHARE, platform + ":" + (content == null ? "" : content));
        }
    }
}
