/*
 * Fetches account info from SnsApiUrls.getAccountInfoUrl using a SimpleParser whose tag-code hook
 * also writes to CommonSetting. Both createResponse and createParser return a new parser, so every
 * answer that is parsed runs the hook once.
 */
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
        return createParser();
    }

    public AutoLoginRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAccountInfoUrl();
    }

    public SimpleParser createParser() {
        return new SimpleParser() {
            // SimpleParser reads TagCode through parseTagCode, once per answer.
            @Override
            protected long parseTagCode(String jsonString) {
                long ret = super.parseTagCode(jsonString);
                // on success flip the locally stored stealth flag
                if (ret == 0) {
                    // The flag is toggled, not set. For example, stored true plus TagCode 0 leaves
                    // it false, and a second successful answer sets it back to true, so the final
                    // value depends on how many successes were parsed.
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
