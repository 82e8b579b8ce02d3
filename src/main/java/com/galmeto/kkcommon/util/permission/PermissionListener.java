package com.galmeto.kkcommon.util.permission;

import java.util.List;

/**
 * Result of a {@link PermissionBuilder} request. Both methods are optional; a listener overrides
 * the ones it needs.
 */
public interface PermissionListener {

    /**
     * @param granted the requested permissions that are granted
     * @param isAll   true when every requested permission is granted
     */
    default void onGranted(List<String> granted, boolean isAll) {
    }

    /**
     * @param denied    the requested permissions that are still denied
     * @param isForever true when the user chose not to be asked again for one of them
     */
    default void onDenied(List<String> denied, boolean isForever) {
    }
}
