/*
 * Fetches a user's ID-ticket counts and turns the three numeric counts into a list of Prop entries
 * that the UI can show. The request URL comes from SnsApiUrls.getIdTicketCountUrl and equality
 * depends only on userId. After GenericParser fills an IdTicketCount, the onParsed hook rebuilds
 * propList from scratch.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.IdTicketCount;
import com.galmeto.meshow.room.struct.Prop;

import java.util.ArrayList;

public class IdTicketCountReq extends ToastHttpTask {

    private final long userId;
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public IdTicketCountReq(Context context,
                            long userId, ResultCallback<GenericParser<IdTicketCount>> q) {
        super(context, q);
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        IdTicketCountReq req = (IdTicketCountReq) o1;
        return userId == req.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getIdTicketCountUrl(userId);
    }

    public GenericParser<IdTicketCount> createParser() {
        // The anonymous subclass runs after parsing, so callbacks see propList already filled.
        return new GenericParser<IdTicketCount>() {
            @Override
            protected void onParsed(IdTicketCount object) {
                if (object != null) {
                    // propList is replaced, not appended to, so parsing the same object again
                    // cannot duplicate entries.
                    object.propList = new ArrayList<Prop>();
                    // Only positive counts produce an entry; a count of 0 or below leaves that
                    // ticket kind out. The order is always lucky, gold, silver, e.g. lucky 0, gold
                    // 3, silver 2 gives two props: idTicketId 2 with count 3, then idTicketId 3
                    // with count 2.
                    if(object.luckyTicketCount > 0)
                    {
                        // The lucky ticket uses Prop type 6, while gold and silver both use 7;
                        // idTicketId (1, 2, 3) is what tells them apart.
                        Prop prop = new Prop(6);
                        prop.idTicketId = 1;
                        prop.idTicketCount = object.luckyTicketCount;
                        object.propList.add(prop);
                    }
                    if(object.goldTicketCount > 0)
                    {
                        Prop prop = new Prop(7);
                        prop.idTicketId = 2;
                        prop.idTicketCount = object.goldTicketCount;
                        object.propList.add(prop);
                    }
                    if(object.silverTicketCount > 0)
                    {
                        Prop prop = new Prop(7);
                        prop.idTicketId = 3;
                        prop.idTicketCount = object.silverTicketCount;
                        object.propList.add(prop);
                    }
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005037;
    }
}
