package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.payment.PaymentCategory;
import com.galmeto.kkcommon.payment.PaymentInfo;
import com.galmeto.kkcommon.payment.PaymentOrder;
import com.galmeto.kkcommon.struct.ChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The payment config read by PackageListParser with Gson (field names are the JSON keys) and kept
 * by AppConfig: the recharge tiers, the charge packages, the noble list, the recharge
 * activities, the pay methods and the largest amount one charge may take.
 */
public class ConfigListener implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The recharge tiers, in ascending amount. Starts empty, so readers need no null check.
     */
    private List<PaymentCategory> paymentCategories = new ArrayList<>();

    private List<PaymentCategory> packageList;

    private ArrayList<PaymentInfo> nobleList;

    private ChannelInfo firstChargeActivity;

    private ChannelInfo otherActivity;

    private ArrayList<PaymentOrder> payMethods;

    private int maxMoney;

    public List<PaymentCategory> getPaymentCategories() {
        if (paymentCategories == null) {
            paymentCategories = new ArrayList<>();
        }
        return paymentCategories;
    }

    public List<PaymentCategory> getPackageList() {
        return packageList;
    }

    public ArrayList<PaymentInfo> getNobleList() {
        return nobleList;
    }

    public ChannelInfo getFirstChargeActivity() {
        return firstChargeActivity;
    }

    public ChannelInfo getOtherActivity() {
        return otherActivity;
    }

    public ArrayList<PaymentOrder> getPayMethods() {
        return payMethods;
    }

    public int getMaxMoney() {
        return maxMoney;
    }
}
