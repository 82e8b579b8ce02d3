/*
 * Poster list with a total that stays at -1 until it is set.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserPosters {

    public int total = -1;
    public ArrayList<Poster> posterList;

}
