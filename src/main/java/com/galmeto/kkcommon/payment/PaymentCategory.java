package com.galmeto.kkcommon.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentCategory implements Serializable {

    /**
     * Fixed serialVersionUID; changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 8482023158694636747L;

    public int id;
    public String name;
    public int sort;
    public int clientType;
    public boolean enabled;
    /**
     * The id of the charge package this entry belongs to, matched with UserPackageInfo.packageId.
     */
    public int count;
    public long amount;
    public int price;
    /**
     * Starts as an empty list, so readers need no null check unless it is reassigned.
     */
    public List<PaymentDetail> details = new ArrayList<>();
}
