/*
 * Serializable payment mode id and display name. toString returns only the name, so list adapters
 * that render items through toString show just the name.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AppealModeConf implements Serializable {
    public int paymentMode;
    public String paymentName;

    public AppealModeConf(){

    }

    public AppealModeConf(int paymentMode, String paymentName){
        this.paymentMode=paymentMode;
        this.paymentName=paymentName;
    }

    @Override
    public String toString() {
        return paymentName;
    }
}
