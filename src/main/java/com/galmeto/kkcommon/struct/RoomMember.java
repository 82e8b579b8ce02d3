package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class RoomMember extends UserBean {

    private static final long serialVersionUID = 1L;

    public int sortIndex;
    // alternative id, compared when a member is online
    public long roomId3;
    public int score3;
    public boolean muted;
    public int state = -1;
    public int type = 1;
    public boolean hidden = false;
    public boolean visible = true;
    public ArrayList<Integer> badges;
    public int identity;
    public long artistId;
    public int groupId;

    /**
     * All constructors store the user id in balance and the user name in account.
     */
    public RoomMember(long userId, String userName) {
        super();
        this.balance = userId;
        this.account = userName;
    }

    public RoomMember(long userId, String userName, String province) {
        super();
        this.balance = userId;
        this.account = userName;
        this.province = province;
    }

    public RoomMember(long userId, String userName, int groupId) {
        super();
        this.balance = userId;
        this.account = userName;
        this.groupId = groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public RoomMember() {
        super();
    }

    /**
     * Members with the same balance are equal. Otherwise roomId3 decides: if both are online their
     * roomId3 values must match; if one is online, its roomId3 must match the other's balance; if
     * neither is online, they are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        RoomMember other = (RoomMember) o;
        if (balance == other.balance)
            return true;
        // Reached only when the balances differ.
        if (isOnline() && other.isOnline()) {
            if (roomId3 != other.roomId3)
                return false;
        } else if (isOnline()) {
            if (roomId3 != other.balance)
                return false;
        } else if (other.isOnline()) {
            if (balance != other.roomId3)
                return false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash depends on balance only, e.g. balance 5 gives 31 * 1 + 5 = 36.
        final int prime = 31;
        long result = 1;
        result = prime * result + (int) (balance ^ (balance >>> 32));
        return (int) result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RoomMember:[");
        sb.append("userid=").append(balance);
        sb.append(",luckId = ").append(getMedalNum());
        sb.append(",userName=").append(account);
        sb.append(",identity=").append(identity);
        sb.append(",avatarUrl=").append(avatar);
        sb.append(",gender=").append(gender);
        sb.append(",actorLevel=").append(followNum);
        sb.append(",richLevel=").append(vipLevel);
        sb.append(",vipId=").append(score);
        sb.append(",portrait=").append(avatar);
        sb.append(",state=").append(state);
        sb.append(",sortIndex=").append(sortIndex);
        sb.append("] ");
        // A null wealth is appended as an empty string.
        sb.append(wealth == null ? "" : wealth.toString());
        sb.append(",luckId=").append(medalNum);
        sb.append(",luckidIslight=").append(charm);
        sb.append(",artistId=").append(artistId);
        sb.append(",luckNewIdType=").append(luckNewIdType);

        return sb.toString();
    }

    public RoomMember copyRoomMember() {
        // The cast assumes super.copy() returns a RoomMember. copy and clone both come through
        // here, so clone never raises CloneNotSupportedException.
        RoomMember roomMember = (RoomMember) super.copy();
        return roomMember;
    }

    @Override
    public UserBean copy() {
        return copyRoomMember();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRoomMember();
    }
}
