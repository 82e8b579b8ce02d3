/*
 * Serializable price entry holding coins, bonus, price, currency and a recommended flag.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentRecord implements Serializable {

    private static final long serialVersionUID = -5765748862382219555L;

    public int coins;
    public int bonus;
    public int price;
    public String currency;
    public boolean recommended;
}
