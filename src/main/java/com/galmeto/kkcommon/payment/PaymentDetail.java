/*
 * Serializable payment detail entry whose public fields give its id, label, name, amount, rate,
 * icon and url.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentDetail implements Serializable {


    private static final long serialVersionUID = 1456470035605640492L;

    public int id;
    public String label;
    public String name;
    public int amount;
    public int rate;
    public String icon;
    public String url;

}
