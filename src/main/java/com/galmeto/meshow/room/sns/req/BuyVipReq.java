package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Buys the VIP an invite offers: vipType for days, bought from the room roomId. The result is
 * broadcast under 10005010; price is what the buyer was shown.
 */
public class BuyVipReq extends ToastHttpTask<SimpleParser> {
    private int vipType;
    private int days;
    private long roomId;
    private long price;

    public BuyVipReq(int vipType, int days, long roomId, long price) {
        super();
        this.vipType = vipType;
        this.days = days;
        this.roomId = roomId;
        this.price = price;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getPropBuyUrl(vipType, days, roomId);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10005010;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
