/*
 * Builds a key-search URL for one fixed config key and reads the reply with EmoticonListParser;
 * because the key is a constant, every instance sends the same request, which reports under task
 * id 50001101.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.httpparser.EmoticonListParser;

/**
 * Loads the config of the floating expressions (keywords, pictures and their time window) stored
 * under the config key "flutterConfig".
 */
public class FlutterConfigRequest extends SilentHttpTask<EmoticonListParser> {

    /**
     * The key is final and set here, so callers cannot fetch a different config through this
     * class.
     */
    private final String configKey = "flutterConfig";

    public FlutterConfigRequest(Context context, ResultCallback<EmoticonListParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildKeySearchUrl(configKey);
    }

    @Override
    public EmoticonListParser createResponse() {
        return new EmoticonListParser();
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
