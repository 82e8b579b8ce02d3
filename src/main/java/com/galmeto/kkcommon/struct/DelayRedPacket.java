package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * One delayed red packet from the delayed packet list (filled by Gson). leftTime counts the
 * milliseconds until it opens (the panel shows it as m:ss); the control's timer calls tickSecond
 * once a second.
 */
public class DelayRedPacket implements Serializable, Comparable<DelayRedPacket> {

    private static final long serialVersionUID = 1L;

    public String sendId;
    public String nickname;
    public String redName;
    public String verification;
    public long amount;
    public long leftTime;
    /**
     * The list response's systemTime, set by DelayRedPacketParser.
     */
    public long systemTime;

    public long getLeftTime() {
        return leftTime;
    }

    public void tickSecond() {
        if (leftTime > 0) {
            leftTime -= 1000;
        }
    }

    public boolean isTimeEnd() {
        return leftTime <= 0;
    }

    /**
     * Marks the packet as ended, so the timer removes it.
     */
    public void end() {
        leftTime = 0;
    }

    /**
     * Orders by leftTime, so the packet that opens first comes first and drives the countdown.
     */
    @Override
    public int compareTo(DelayRedPacket other) {
        return Long.compare(leftTime, other.leftTime);
    }

    @Override
    public String toString() {
        return "DelayRedPacket[sendId=" + sendId + ",nickname=" + nickname + ",amount=" + amount
                + ",leftTime=" + leftTime + "]";
    }
}
