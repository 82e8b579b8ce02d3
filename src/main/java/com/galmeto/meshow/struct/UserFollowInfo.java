/*
 * One followed user: a portrait path, a gender, a nickname and a long id.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class UserFollowInfo {
    public String portrait_path_128;
    public int gender;
    public String nickname;
    public long userId;
}
