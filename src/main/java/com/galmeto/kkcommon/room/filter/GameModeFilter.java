/*
 * For message id 10010421, reads gameId and dispatches a request with task id -65438 that is
 * marked as not async. Its result flag tells whether gameId is positive. Every path returns false,
 * so SocketFilterChain never reports this message as delivered, although the request has already
 * been sent.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

/**
 * 游戏状态变更
 */
public class GameModeFilter implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        Logger.debug("GameModeFilter", " ==GameModeFilter = " + msg);
        switch (messageId) {
            case 10010421:
                // optLong gives 0 when gameId is missing or not numeric, and that value produces a
                // false flag.
                final long gameId = msg.optLong("gameId");
                NoUrlRequest parser = new NoUrlRequest() {
                    @Override
                    public int getTaskId() {
                        return -65438;
                    }

                    @Override
                    public boolean isAsync() {
                        return false;
                    }

                    @Override
                    public ResponseParser createResponse() {
                        return createParser();
                    }

                    @Override
                    public ParseResultHolder createParser() {
                        ParseResultHolder resultHolder = new ParseResultHolder();
                        // gameId 7 gives true, while 0 or any negative id gives false.
                        resultHolder.setFlag(gameId > 0);
                        return resultHolder;
                    }
                };
                RequestDispatcher.getInstance().send(parser);
                // Returns false even though the request was sent; the caller's delivery result
                // does not reflect the dispatch.
                return false;
        }

        return false;
    }
}
