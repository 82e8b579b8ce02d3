/*
 * Serializable record of a package order's ids, status and receive flag, kept through code
 * shrinking by @Keep.
 */
package com.galmeto.kkcommon.payment;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserPackageInfo implements Serializable {

    public int packageId;
    public String orderId;
    public int status;
    public int isRecive;
}
