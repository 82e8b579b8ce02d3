/*
 * Asks for a room's contribution list and parses it into ContributionInfo through a GenericParser.
 * The type and room id given to the constructor are stored and read only when getUrl builds the
 * season URL, so they fix the request for the task's lifetime.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.ContributionInfo;

public class GetContributionListReq extends ToastHttpTask {

    private int type;
    private long roomId;

   /**
    * The callback is typed to the same GenericParser of ContributionInfo that createParser
    * returns.
    */
   public GetContributionListReq(Context context, int type, long roomId, ResultCallback<GenericParser<ContributionInfo>> callback) {
        super(context,callback);
        this.type = type;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSeasonUrl(type,roomId);
    }

    public GenericParser<ContributionInfo> createParser() {
        return new GenericParser<ContributionInfo>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 51060407;
    }
}
