package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class VoteInfo {


    /**
     * roomVoteId : 10
     * roomId : 35390358
     * roomVoteName : 我是测试
     * optionDTOList : [{"voteOptionId":22,"voteOptionTitle":"a","total":0}]
     * openState : 1
     * userTicket : 111111
     * time : 11
     * intervalState :0
     * intervalTime : 30
     * userIntervalTotal : 30
     * userIntervalTicket : 3
     */

    public long roomVoteId;
    public long roomId;
    public String roomVoteName;
    public int openState; // "openState": 1, // 1 正在投票 0停止投票,
    public int userTicket; //用户票数,  不在展示
    public long time;       //本次投票持续时间（秒）
    public int intervalState;   // "intervalState":0,//1 开启间隔投票  0 已关闭间隔投票
    public long intervalTime;   // "intervalTime":30 //间隔时间（秒）
    public int userIntervalTotal; //单次分发上限
    /**
     * In the sample above, 3 remain against a per-round limit of 30.
     */
    public int userIntervalTicket; //单次剩余可分发次数


    /**
     * Not among the sample keys above; it stays 0 until set.
     */
    public long leftTime;  //客户端自增
    public ArrayList<VoteOptionInfo> optionDTOList;



}
