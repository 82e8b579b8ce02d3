/*
 * Serializable holder for one payment option: its type, coins, bonus, availability, title and
 * description.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

    private static final long serialVersionUID = -2500321087867948246L;

    public int type;
    public int coins;
    public int bonus;
    public boolean available;
    public String title;
    public String description;
}
