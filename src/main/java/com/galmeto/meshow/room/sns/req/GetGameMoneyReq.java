/*
 * Request task that uses the URL from HttpRequestUrls.buildSignInUrl and parses the response with
 * the nested GameMoneyParser. That parser keeps SimpleParser's result code and also reads
 * gameMoney, which getGameMoney returns after parsing.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGameMoneyReq extends HttpTask {

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public GetGameMoneyReq(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	public String getUrl() {
		return HttpRequestUrls.buildSignInUrl();
	}

	public GameMoneyParser createParser() {
		return new GameMoneyParser();
	}

	@Override
	public int getTaskId() {
		return 51030104;
	}
	
	public static class GameMoneyParser extends SimpleParser {

	    long gameMoney;
	    
        public long getGameMoney() {
            return gameMoney;
        }

        @Override
        public long parse(String jsonString) {
            // The base result is returned unchanged even if the second parse below fails.
            long ret = super.parse(jsonString);
            JSONObject json;
            try {
                json = new JSONObject(jsonString);
                // optLong yields 0 when gameMoney is missing or not numeric, and the value is read
                // whatever the result code is.
                gameMoney = json.optLong("gameMoney");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

	}
}
