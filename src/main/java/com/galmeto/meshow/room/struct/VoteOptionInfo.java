/*
 * One vote option: its order number, option id, content id and name, and vote total.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

@Keep
public class VoteOptionInfo {

    public int optionNum; //选项次序
    public long optionId;

    public long contentId; // 选项Id
    public String contentName; // 选项

    public int total; //  票数
}
