/*
 * Serializable pair of a type code and nickname; GetAccountInfo holds a list of these.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AoundAccounts implements Serializable {
    public int type;
    public String nickname;
}
