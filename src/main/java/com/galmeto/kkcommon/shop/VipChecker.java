package com.galmeto.kkcommon.shop;

/**
 * Tells the VIP kinds apart by their type code: 1 is VIP, 2 is SVIP (as svipEmotion).
 */
public class VipChecker {

    public static final int VIP = 1;

    public static final int SVIP = 2;

    private VipChecker() {
    }

    public static boolean isVip(int vipType) {
        return vipType == VIP || vipType == SVIP;
    }

    public static boolean isSvip(int vipType) {
        return vipType == SVIP;
    }
}
