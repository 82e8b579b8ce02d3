/*
 * Handles two game tags after the delegate listener declines them. The first is a user-state
 * batch, rebuilt from the parallel userIds and states arrays into two lists. The second is a
 * game-mode change carrying gameId. The lists are filled independently, so their lengths can
 * differ, and either stays empty when its key is absent.
 */
package com.galmeto.meshow.room.sns.dispatch;

import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameModeListener extends DelegatingSocketListener {
    public GameModeListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean handleMessage(int msgTag, JSONObject json) {
        boolean handled = super.handleMessage(msgTag, json);
        if (handled) {
            return handled;
        }

        switch (msgTag) {
            case 10010365: {
                ArrayList<Long> userIds = new ArrayList<Long>();
                ArrayList<Integer> states = new ArrayList<Integer>();
                try {
                    // The has() guards let a message carry only one of the two arrays without
                    // failing.
                    if(json.has("userIds")) {
                        JSONArray uIds = json.getJSONArray("userIds");
                        for(int i = 0; i < uIds.length(); i++) {
                            userIds.add(uIds.getLong(i));
                        }
                    }
                    if(json.has("states")) {
                        JSONArray st = json.getJSONArray("states");
                        for(int i = 0; i < st.length(); i++) {
                            states.add(st.getInt(i));
                        }
                    }

                    // The callback runs only if both arrays were read without a JSONException. On
                    // a type error the stack trace is printed and the callback is skipped.
                    onUserStatesReceived(userIds, states);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is set outside the try, so a malformed batch is still consumed rather than
                // passed on as unhandled.
                handled = true;
                break;
            }
            case 10010421: {
                // gameId reads as 0 when the field is missing.
                long gameId = json.optLong("gameId");
                Logger.debug("8609", "bug 8609 get ROOM_GAME_MODE_CHANGE gameId=" + gameId);
                onGameModeChanged(gameId);
                handled = true;
                break;
            }
        }

        return handled;
    }

    public abstract void onUserStatesReceived(ArrayList<Long> userIds, ArrayList<Integer> states);

    public abstract void onGameModeChanged(long gameId);
}
