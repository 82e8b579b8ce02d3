/*
 * Maps a recharge amount to a configured PaymentCategory tier, using sort as the inclusive start
 * and id as the exclusive end of each range, checked in list order. An amount above the first
 * tier's sort that fits no range gets the last enabled tier. A null listener or a non-positive
 * amount gives null.
 */
package com.galmeto.fillmoney.newpay;

import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.payment.PaymentCategory;

public class RechargeTierUtil {

    /**
     * @param configListener
     * @return 返回当前金额对应的充值档位
     */
    public static PaymentCategory findTierForAmount(int amount, ConfigListener configListener) {

        PaymentCategory tier = null;

        // 如果充值金额小于最小配置值不命中任何档位
        if (configListener != null && amount > 0) {
            // 按配置的档位顺序过滤
            for (PaymentCategory item : configListener.getPaymentCategories()) {
                if (null != item) {
                    int start = item.sort;
                    int end = item.id;
                    // Example: ranges [10, 50) and [50, 200) put 50 in the second tier and 300 in
                    // none.
                    if (amount >= start && amount < end) {
                        tier = item;
                        break;
                    }
                }
            }
            // 对于大于最大档位的, 找到最后一个开启的档位
            if (null == tier) {
                PaymentCategory oneSort = getFirstTier(configListener);
                if (oneSort != null && amount > oneSort.sort) {
                    for (int i = configListener.getPaymentCategories().size() - 1; i >= 0; i--) {
                        PaymentCategory item = configListener.getPaymentCategories().get(i);
                        if (null != item && item.enabled) {
                            tier = item;
                            break;
                        }
                    }
                }
            }
        }
        return tier;
    }

    public static PaymentCategory getFirstTier(ConfigListener configListener) {

        PaymentCategory tier = null;
        // An empty category list yields null.
        if (configListener != null && configListener.getPaymentCategories().size() > 0)
            tier = configListener.getPaymentCategories().get(0);
        return tier;
    }
}
