package com.galmeto.kkcommon;

/**
 * The room's display switches as the room menu shows them. The gift animation and group send
 * switches are CommonSetting's stored room settings.
 */
public class AppConfig {

    /**
     * The code of the last entry that opened a room from the room (19: the runway, 3: the
     * breaking news).
     */
    public static int versionCode = 0;

    private static AppConfig instance;

    /** 1 while the gift animation switch still shows its hint, 2 once it has been seen. */
    private int giftAnimSwitchState = 1;

    private String enterFrom;

    private int selectedGameId;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isGiftAnimEnabled() {
        return CommonSetting.getInstance().isRoomAnimGift();
    }

    public void setGiftAnimEnabled(boolean enabled) {
        CommonSetting.getInstance().setRoomAnimGift(enabled);
    }

    public boolean isGiftGroupSendEnabled() {
        return CommonSetting.getInstance().isRoomGiftGroupGift();
    }

    public void setGiftGroupSendEnabled(boolean enabled) {
        CommonSetting.getInstance().setRoomGiftGroupGift(enabled);
    }

    /** Where the room was entered from, as the stat page code. */
    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    /** The game picked in the room menu. */
    public void setSelectedGameId(int gameId) {
        selectedGameId = gameId;
    }

    public int getGiftAnimSwitchState() {
        return giftAnimSwitchState;
    }

    public void setGiftAnimSwitchState(int state) {
        giftAnimSwitchState = state;
    }
}
