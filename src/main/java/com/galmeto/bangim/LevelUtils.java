/*
 * Range checks on level values: isValidLevel accepts 0 through 100, and the mid-tier checks accept
 * 51 through 70 inclusive, the text form after BangImUtils.parseImId.
 */
package com.galmeto.bangim;

import com.galmeto.bangim.app.common.BangImUtils;

public class LevelUtils {

    public static boolean isValidLevel(long imid) {
        return imid >= 0 && imid <=100;
    }

    public static boolean isMidTierLevel(long imid) {
        return imid >= 51 && imid <= 70;
    }

    public static boolean isMidTierLevelText(String imidText) {
        long imid = BangImUtils.parseImId(imidText);
        return imid >= 51 && imid <= 70;
    }

    public static boolean isUnknownLevelText(String imidText) {
        return false;
    }
}
