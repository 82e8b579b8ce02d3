/*
 * Holder for one invite. Every field has a getter but none has a setter or constructor argument,
 * so this class itself never sets them. inviteId and inviteKey have the same types as the invite
 * parameters of RoomMessageBuilder.build.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间里收到的开通VIP邀请：邀请id和key、邀请人、VIP类型和图标、天数和价格
 */
public class VipInviteInfo {
    private long inviteId;
    private String inviteKey;
    private String inviterName;
    private int vipType;
    private String vipIcon;
    private int days;
    private long price;

    public long getInviteId() {
        return inviteId;
    }

    public String getInviteKey() {
        return inviteKey;
    }

    public String getInviterName() {
        return inviterName;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVipIcon() {
        return vipIcon;
    }

    public int getDays() {
        return days;
    }

    public long getPrice() {
        return price;
    }
}
