package com.galmeto.kkcommon.room;

/**
 * The room actions a show room fragment and its panels call.
 */
public interface MeshowRoomAction extends RoomAction {

    void showVideo();

    void hideVideo();

    void exitRoom();

    /**
     * Puts the room in the background without leaving it.
     */
    void requestHide();

    /**
     * Sends one socket message to the room.
     */
    void sendMessage(String msg);

    boolean isPanelShown();

    void showPanel();

    /**
     * Opens the room's panel on the given page; extra is handed to that page.
     */
    void openPanel(int page, String extra);

    /**
     * The room's panel went away; the next showPanel opens it again.
     */
    void onPanelHidden();

    /**
     * Switches between the landscape and the portrait room.
     */
    void toggleOrientation();

    void showLogin();

    /**
     * Connects to the room again.
     */
    void reloadRoom();

    void share(int platform, String content);
}
