/*
 * Plain holder for one bound account's email, phone number, nickname and type code.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

@Keep
public class BoundAccount {
    public String email;
    public String phoneNum;
    public String nickname;
    public int type;

}
