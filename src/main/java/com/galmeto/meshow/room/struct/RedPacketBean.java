/*
 * Public-field holder for one packet. propList has no initializer, so it stays null until the
 * filler sets it.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.UserPropBean;

import java.util.ArrayList;

/**
 * 房间红包：红包id、发送者信息、发送时间、总金额和个数
 */
public class RedPacketBean {
    public String id;
    public long senderId;
    public String senderName;
    public String senderPortrait;
    public int richLevel;
    public ArrayList<UserPropBean> propList;
    public long giveTime;
    public long moneyCount;
    public int redCount;
}
