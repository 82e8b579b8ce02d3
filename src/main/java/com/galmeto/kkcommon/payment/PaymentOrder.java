/*
 * Serializable order record with order number, status, quantity, total price, create and pay
 * times, and names.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentOrder implements Serializable {

    private static final long serialVersionUID = 1015397747277176254L;

    public String orderNo;
    public int status;
    public int quantity;
    public int totalPrice;
    public int createTime;
    public int payTime;
    public String productName;
    public String orderName;

    /**
     * Values for status: 0 pending, 1 paid, 2 cancelled.
     */
    public static int STATUS_PENDING = 0;
    public static int STATUS_PAID = 1;
    public static int STATUS_CANCELLED = 2;
}
