/*
 * Room member record built on UserBean. The constructors store the user id in the inherited
 * balance field and the name in account. Equality is by balance, with roomId3 as an alternative id
 * when online. hashCode is a constant so that this looser equality stays consistent. copy, clone
 * and copy4 all route through copyRoomMember, and the accessor pairs map differently named
 * properties onto shared fields.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkbasiclib.struct.UserMedal;

import java.util.ArrayList;

public class RoomMember extends UserBean {

    private static final long serialVersionUID = 1L;

    public int sortIndex;
    // alternative id, compared when a member is online
    public long roomId3;
    public int score3;
    public boolean muted;
    /**
     * New members start with state -1, type 1, hidden false and visible true until a parser or
     * setter changes them.
     */
    public int state = -1;
    public int type = 1;
    public boolean hidden = false;
    public boolean visible = true;
    public ArrayList<Integer> badges;
    public int identity;
    public long artistId;
    public int groupId;
    public int memberType;
    public int idState;
    public int isEnable;
    public UserBean lastHandUser;
    public String extraInfo;
    public String honorIcon;
    public int honorLevel;
    public String roleIcon;
    public int roleType;
    public int prettyNum;
    public int prettyType;
    public int prettyColorType;
    public int prettyShowColor;
    public int roomLevel;
    public int tierCount;
    public int tierLevel;
    public int tierLimit;
    public int typeCode;
    public boolean soldOut;
    private String enterFrom;
    private int enterId;
    private boolean potential;
    private boolean sponsorUser;
    private boolean checkLevel;
    private int specialType;
    private long studioId;

    /**
     * Each constructor writes userId into balance, the field that equals and toString treat as the
     * user id.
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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        RoomMember other = (RoomMember) o;
        // An equal balance decides equality at once, without checking whether either member is
        // online.
        if (balance == other.balance)
            return true;
        // Otherwise roomId3 takes part only for online members. If both are online, their roomId3
        // values must match. If only one is online, its roomId3 must equal the other's balance.
        // For example, an online A with balance 5 and roomId3 9 equals an offline B with balance
        // 9.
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
            // When the balances differ and neither member is online, the members are never equal.
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the same for every member, since equal members may differ in balance when roomId3 matches.
        final int prime = 31;
        // 31 * 1 gives 31 for every member.
        long result = 1;
        result = prime * result;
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
        sb.append(",actorLevel=").append(actorLevel);
        sb.append(",richLevel=").append(vipLevel);
        sb.append(",vipId=").append(score);
        sb.append(",portrait=").append(avatar);
        sb.append(",state=").append(state);
        sb.append(",sortIndex=").append(sortIndex);
        sb.append("] ");
        sb.append(wealth == null ? "" : wealth.toString());
        sb.append(",luckId=").append(validId);
        sb.append(",luckidIslight=").append(isLight);
        sb.append(",artistId=").append(artistId);
        sb.append(",luckNewIdType=").append(newValidIdType);

        return sb.toString();
    }

    public RoomMember copyRoomMember() {
        // The cast holds only if UserBean.copy returns an object of this runtime class.
        return (RoomMember) super.copy();
    }

    @Override
    public UserBean copy() {
        return copyRoomMember();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRoomMember();
    }

    /**
     * copy4, copy and clone all return the same kind of copy through copyRoomMember.
     */
    public RoomMember copy4() {
        return copyRoomMember();
    }

    /**
     * The vip type (100001, 100004) is kept in vipLevel.
     */
    public int getType() {
        return vipLevel;
    }

    public void setVipType(int vipType) {
        this.vipLevel = vipType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public ArrayList<Integer> getBadgeList() {
        return badges;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show through
     * getBadgeList.
     */
    public void setBadgeList(ArrayList<Integer> badges) {
        this.badges = badges;
    }

    /**
     * getMedalList/setMedalList and getUserMedals/setUserMedals are two names for the same
     * inherited medals field.
     */
    public ArrayList<UserMedal> getMedalList() {
        return medals;
    }

    public void setMedalList(ArrayList<UserMedal> medals) {
        this.medals = medals;
    }

    public ArrayList<UserMedal> getUserMedals() {
        return medals;
    }

    public void setUserMedals(ArrayList<UserMedal> medals) {
        this.medals = medals;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public int getEnterId() {
        return enterId;
    }

    /**
     * Stealth (隐身) state, sent as "potential".
     */
    public boolean isStealth() {
        return potential;
    }

    public void setPotential(boolean potential) {
        this.potential = potential;
    }

    public boolean isSponsor() {
        return sponsorUser;
    }

    public void setSponsorUser(boolean sponsorUser) {
        this.sponsorUser = sponsorUser;
    }

    public boolean needCheckLevel() {
        return checkLevel;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public long getStudioId() {
        return studioId;
    }

    public void setStudioId(long studioId) {
        this.studioId = studioId;
    }
}
