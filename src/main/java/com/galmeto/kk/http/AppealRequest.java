/*
 * Submits an appeal built from an ExtraDataBean and parses the reply into a single String read
 * under the key "appealCode". The URL comes from SnsApiUrls.getAppealSubmitUrl with the stored
 * bean, and createResponse hands the base task a fresh parser on every call.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.struct.ExtraDataBean;

public class AppealRequest extends ToastHttpTask {

    /**
     * Read each time getUrl runs, so changes made to this bean before then show up in the URL.
     */
    ExtraDataBean appealInfo;

    @Override
    public ResponseParser createResponse() {
        return createAppealCodeParser();
    }


    public AppealRequest(Context context, ExtraDataBean appealInfo,ResultCallback<SingleObjectParser<String>> callback) {
        super(context, callback);
        this.appealInfo = appealInfo;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAppealSubmitUrl(appealInfo);
    }

    public SingleObjectParser<String> createAppealCodeParser() {
        return new SingleObjectParser<String>() {
            @Override
            public String getDataKey(){
                return "appealCode";
            }
        };
    }


    @Override
    public int getTaskId() {
        return 51010109;
    }


    @Override
    public boolean isAsync() {
        return true;
    }


    @Override
    public long[] getSuccessCodes() {
        // The L suffix is needed because these codes exceed the int range; 0 is listed alongside
        // them.
        return new long[]{0,5101010904L,5101010901L,5101010902L,5101010903L};
    }
}
