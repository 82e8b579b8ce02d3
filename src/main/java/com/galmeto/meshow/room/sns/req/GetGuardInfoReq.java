/*
 * Asynchronous request for guard information from SnsApiUrls.getGuardInfoUrl, parsed by a
 * GenericParser into a GuardInfosList that holds a list of GuardInfo.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.struct.GuardInfo;

import java.util.ArrayList;

public class GetGuardInfoReq extends ToastHttpTask {
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GetGuardInfoReq(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardInfoUrl();
    }

    public GenericParser<GuardInfosList> createParser() {
        // The empty anonymous subclass records GuardInfosList as a type argument of its generic
        // superclass, which stays readable by reflection at runtime.
        return new GenericParser<GuardInfosList> (){
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 20031001;
    }

    @Keep
    public static class GuardInfosList {
        public ArrayList<GuardInfo> guardInfos;
    }
}
