/*
 * Holds one room entry of a record list: two user ids, room, nickname, gender, portrait, cover,
 * rank and a selected flag. equals and hashCode both use every one of these fields, and clone
 * makes a field-by-field copy.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * 战绩中的房间信息
 */
public class RecordInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 9007400041440647494L;
    /***
     * 主操作人
     */
    public long userId;
    /**
     * 副操作人
     */
    public long actorId;
    /***
     * 房间ID
     */
    public long roomId;
    /**
     * 主操作人昵称
     */
    public String nickname;
    /**
     * 主操作人性别
     */
    public int gender;
    /**
     * 头像
     */
    public String portrait;
    /**
     * 封面
     */
    public String cover;
    /**
     * 排名
     */
    public int rank;
    /**
     * 是否被选中（默认false）
     */
    public boolean selected = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a RecordInfo.
        if (o == null || getClass() != o.getClass()) return false;

        RecordInfo that = (RecordInfo) o;

        if (userId != that.userId) return false;
        if (actorId != that.actorId) return false;
        if (roomId != that.roomId) return false;
        if (gender != that.gender) return false;
        if (rank != that.rank) return false;
        // selected takes part in equality and the hash, so toggling it changes both; an entry held
        // in a HashSet or used as a HashMap key is not found again after toggling.
        if (selected != that.selected) return false;
        if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
        if (portrait != null ? !portrait.equals(that.portrait) : that.portrait != null) return false;
        return cover != null ? cover.equals(that.cover) : that.cover == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low halves, and the fields are then
        // mixed with the factor 31 in a fixed order.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (actorId ^ (actorId >>> 32));
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + gender;
        result = 31 * result + rank;
        result = 31 * result + (portrait != null ? portrait.hashCode() : 0);
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as it is; the class implements Cloneable, so no
        // CloneNotSupportedException arises here.
        return super.clone();
    }
}
