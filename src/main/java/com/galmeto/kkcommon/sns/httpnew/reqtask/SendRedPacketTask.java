package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.sns.parser.SendRedPacketParser;

/**
 * Sends a red packet in a room: money split into count packets, treasuryMoney of it paid from
 * the room coffer, speak 1 to announce it in chat, delay 1 to open it later, verifyCode as the
 * packet's secret key.
 */
public class SendRedPacketTask extends ToastHttpTask<SendRedPacketParser> {

    private long roomId;
    private int roomSource;
    private long money;
    private int count;
    private long treasuryMoney;
    private int speak;
    private int delay;
    private String verifyCode;

    public SendRedPacketTask(Context context, long roomId, int roomSource, long money, int count, long treasuryMoney,
                             int speak, int delay, String verifyCode, ResultCallback<SendRedPacketParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.roomSource = roomSource;
        this.money = money;
        this.count = count;
        this.treasuryMoney = treasuryMoney;
        this.speak = speak;
        this.delay = delay;
        this.verifyCode = verifyCode;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSendRedPacketUrl(roomId, roomSource, money, count, treasuryMoney, speak, delay, verifyCode);
    }

    @Override
    public SendRedPacketParser createResponse() {
        return new SendRedPacketParser();
    }

    @Override
    public int getTaskId() {
        return ErrorCode.GIFT_SEND;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
