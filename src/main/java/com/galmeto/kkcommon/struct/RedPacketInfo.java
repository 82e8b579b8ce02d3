/*
 * Serializable limits and options for a red packet: allowed amounts, count and money ranges,
 * minimum rich level, secret and verification switches, delays, time values and treasury figures.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

public class RedPacketInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long amount;
    public List<Integer> amountList;
    public long delaySeconds;
    public long maxCoffers;
    public int maxCount;
    public long maxMoney;
    public int maxNum;
    public long maxTreasury;
    public int minCount;
    public int minNum;
    public int minRichLevel;
    public boolean needSecret;
    public boolean needVerification;
    public long timelag;
    public long treasury;
    public long validTime;
}
