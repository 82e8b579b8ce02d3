/*
 * Guest user record: nickname, user id, timestamp, and area and city codes.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class MobileGuestUser {
    public String nickname;
    public long userId;
    public long timestamp;
    public int area;
    public int city;
}
