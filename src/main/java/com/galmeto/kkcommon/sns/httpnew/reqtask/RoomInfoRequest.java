/*
 * Describes one asynchronous HTTP request to the home URL. Its answer is parsed into a
 * GameListParser, and the context and callback are handed to HttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.GameListParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the list of games offered in rooms.
 */
public class RoomInfoRequest extends HttpTask<GameListParser> {
    public RoomInfoRequest(Context context, ResultCallback<GameListParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildHomeUrl();
    }

    @Override
    public GameListParser createResponse() {
        // Each call returns a new, empty parser instance.
        return new GameListParser();
    }

    @Override
    public int getTaskId() {
        // The id is a fixed constant, so every RoomInfoRequest reports the same id whatever its
        // state.
        return 20010013;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
