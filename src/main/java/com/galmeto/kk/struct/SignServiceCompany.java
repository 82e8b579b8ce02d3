/*
 * Result of a service-company signing request, stored as one boolean.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class SignServiceCompany {
    public boolean signResult;   // true-签约成功 false-签约失败
}
