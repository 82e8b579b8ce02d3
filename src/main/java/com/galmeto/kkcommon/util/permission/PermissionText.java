/*
 * Permission name arrays to pass to addPermission, and explanation texts to pass to setText.
 */
package com.galmeto.kkcommon.util.permission;

import android.Manifest;

/**
 * The permission groups the app asks for, and the texts that explain them.
 */
public class PermissionText {

    public static class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
        /**
         * Location and storage each pair two permissions that are asked for together.
         */
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Texts for the explanation and settings dialogs, one for each feature; storage has no text.
     */
    public static class Messages {
        public static final String PHONE_STATE = "需要获取手机状态权限，用于识别设备和保障账号安全，请允许";
        public static final String CAMERA = "需要使用相机权限，用于拍照上传头像和开播，请在设置中允许";
        public static final String MICROPHONE = "需要使用麦克风权限，用于连麦和开播，请在设置中允许";
        public static final String LOCATION = "需要获取位置权限，用于推荐附近的直播，请允许";
    }
}
