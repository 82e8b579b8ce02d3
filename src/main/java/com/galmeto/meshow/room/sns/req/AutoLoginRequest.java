package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class AutoLoginRequest extends ToastHttpTask {

    @Override
    public ResponseParser createResponse() {
        return showRetryDialog();
    }

    public AutoLoginRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAccountInfoUrl();
    }

    public SimpleParser showRetryDialog() {
        return new SimpleParser() {
            // This override runs for every key read through getLong2, not just one; each read that
            // returns 0 toggles the stealth flag again, so two such reads cancel out.
            @Override
            public long getLong2(String key) {
                long ret = super.getLong2(key);
                // on success flip the locally stored stealth flag
                if (ret == 0) {
                    boolean stealth = CommonSetting.getInstance().isStealth();
                    CommonSetting.getInstance().setStealth(!stealth);
                }
                return ret;
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005057;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
