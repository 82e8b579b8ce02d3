/*
 * Sends a request whose URL is SnsApiUrls.getWithdrawUrl(type) and reads the reply with a
 * SimpleParser; the only state is the int type given at construction.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class BatchUserStatusRequest extends ToastHttpTask {
    private int type;

    @Override
    public ResponseParser createResponse() {
        return createSimpleParser();
    }


    public BatchUserStatusRequest(Context context, int type,ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.type = type;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getWithdrawUrl(type);
    }

    @Override
    public int getTaskId() {
        return 51010607;
    }


    public SimpleParser createSimpleParser() {
        // An empty anonymous subclass, so each call yields a new parser object with SimpleParser's
        // behaviour unchanged.
        return new SimpleParser() {
        };
    }


    @Override
    public boolean isAsync() {
        return true;
    }


    @Override
    public long[] getSuccessCodes() {
        // Twenty-five codes: 0, 10000001, 10000000, then 5101060801 to 5101060811 and 5101060813
        // to 5101060823; values past the int range carry the L suffix.
        return new long[]{0,10000001,10000000,5101060801L,5101060802L,5101060803L,5101060804L,5101060805L,5101060806L, 5101060807L,5101060808L,5101060809L,5101060810L,5101060811L,5101060813L,
                5101060814L,5101060815L,5101060816L,5101060817L,5101060818L,5101060819L,5101060820L,5101060821L,5101060822L,5101060823L};
    }
}
