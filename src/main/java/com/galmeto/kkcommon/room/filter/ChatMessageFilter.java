/*
 * Parses the live stream address from a socket message. When the media address is not empty, it
 * dispatches a request with task id -65535 whose result holder carries the parser itself.
 * createResponse returns createParser, so each call builds a new holder from the same parsed data.
 * The method returns true even when the address is empty and nothing is sent.
 */
package com.galmeto.kkcommon.room.filter;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.parser.LiveAddressParser;

import org.json.JSONObject;

/**
 * 直播视频流
 */
public class ChatMessageFilter implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        final LiveAddressParser parser = new LiveAddressParser(msg);
        parser.parse();
        // An empty or null media address skips dispatch completely, so listeners for task -65535
        // only ever see a non-empty address.
        if (!TextUtils.isEmpty(parser.getMediaAddress())) {
            NoUrlRequest request = new NoUrlRequest() {
                @Override
                public int getTaskId() {
                    return -65535;
                }

                @Override
                public ResponseParser createResponse() {
                    return createParser();
                }

                @Override
                public ParseResultHolder createParser() {
                    ParseResultHolder resultHolder = new ParseResultHolder();
                    resultHolder.setExtra(parser);
                    // The flag separates the two message ids routed here: true for 10010326 and
                    // false for 10010210.
                    resultHolder.setFlag(messageId == 10010326);
                    return resultHolder;
                }
            };
            RequestDispatcher.getInstance().send(request);
        }
        return true;
    }
}
