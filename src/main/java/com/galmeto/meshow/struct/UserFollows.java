/*
 * A page of followed users, with a follow count and a page total; the list stays null until set.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserFollows {
    public ArrayList<UserFollowInfo> roomList;
    public int followsCount;
    public int pageTotal;
}
