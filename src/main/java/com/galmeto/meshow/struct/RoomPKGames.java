/*
 * Response wrapper: a path prefix and a game list that stays null until set.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class RoomPKGames {
    public String pathPrefix;
    public ArrayList<RoomPKGameInfo> gameConfList;
}
