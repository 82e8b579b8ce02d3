/*
 * Sends a prop-buy request for a room and, on result 0, stores a game start time and game type in
 * AppSettings. It extends HttpTask and takes no Context or callback. serverTime never goes into
 * the URL and is used only in onResult.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class ProfileSyncRequest extends HttpTask {

    private int    type;
    private int     roomId;
    private long startTime;
    private long serverTime;


    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public ProfileSyncRequest(int type, int roomId,
                              long startTime, long serverTime) {
        this.type = type;
        this.roomId = roomId;
        this.startTime = startTime;
        this.serverTime = serverTime;
    }


    @Override
    public String getUrl() {
        return SnsApiUrls.getPropBuyUrl(type, roomId, startTime);
    }

    public SimpleParser createParser() {
        return new SimpleParser(){
            @Override
            protected void onResult(long result) {
                // on success store the remaining time, clamped at zero
                if (result  == 0) {
                    long gameTime = AppSettings.getInstance().getLastGameTime();
                    // Example: lastGameTime 9000 and serverTime 7000 store 2000, while
                    // lastGameTime 5000 and serverTime 7000 would give -2000 and store 0.
                    long beginGame = gameTime - serverTime < 0 ? 0: gameTime - serverTime;
                    AppSettings.getInstance().setGameStartTime(beginGame );
                    AppSettings.getInstance().setGameType(type);
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005010;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public long[] getSuccessCodes() {
        // 5100105 is accepted as success for the task, but onResult writes AppSettings only when
        // the result is 0.
        return new long[] {0, 5100105L};
    }
}
