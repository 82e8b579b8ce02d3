/*
 * Holds static helpers and constants for room types, screen and room modes, preference key names
 * and nobility thresholds. RoomTypeMap groups raw room types into numbered categories and packs a
 * category together with two low flag bits. TypeUtils and ModeUtils check raw codes or reduce them
 * to supported values. The other nested classes only hold constants.
 */
package com.galmeto.kkbasiclib;

import android.util.SparseArray;

/**
 * 基础工具， 无其它依赖
 */
public class BasicLibUtils {
    public static class RoomTypeMap {
        /**
         * Several raw types share a category: 1, 2, 9, 11 and 19 all map to 1, and 8 and 6856 both
         * map to 5. A type that is not listed has no entry, and get returns null for it.
         */
        static SparseArray<Integer> typeCodeMap = new SparseArray<>();

        static {
            typeCodeMap.put(1, 1);
            typeCodeMap.put(2, 1);
            typeCodeMap.put(11, 1);
            typeCodeMap.put(9, 1);
            typeCodeMap.put(19, 1);
            typeCodeMap.put(7, 2);
            typeCodeMap.put(12, 3);
            typeCodeMap.put(13, 4);
            typeCodeMap.put(8, 5);
            typeCodeMap.put(6856, 5);
            typeCodeMap.put(14, 6);
            typeCodeMap.put(17, 7);
            typeCodeMap.put(16, 8);
            typeCodeMap.put(20, 9);
            typeCodeMap.put(25, 10);
        }

        public static boolean isSameTypeCode(int origin, int target) {
            return typeCodeMap.get(origin) == typeCodeMap.get(target);
        }

        /**
         * Tests bit 1 (value 2), the flag that encodeHigh sets; for example, 7 (binary 111) has it
         * and 5 (binary 101) does not.
         */
        public static boolean isSecondFlagSet(int roomModeType) {
            return (roomModeType & 2) == 2;
        }

        /**
         * Shifts the category left by two bits and sets bit 0. Raw type 7 has category 2, so it
         * gives 8 | 1 = 9; encodeHigh sets bit 1 instead and gives 10. The raw type must have an
         * entry in the map.
         */
        public static int encodeLow(int originType) {
            return (typeCodeMap.get(originType) << 2) | 0 | 1;
        }

        public static int encodeHigh(int originType) {
            return (typeCodeMap.get(originType) << 2) | 2 | 0;
        }
    }

    public static class PrefKeys {
        public static String vsFrom = "vs_from";
        public static String vsTo = "vs_to";
        public static String danceSaveVideo = "dance_save_video";
        public static String autoInRoom = "auto_in_room";
        public static String autoJumpWeb = "auto_jump_web";
        public static String lastOrderFrom = "last_order_from";
        public static String launcherRouter = "launcher_router";
        public static String launcherInroom = "launcher_inroom";
    }

    public static class TypeCodes {
        public static int typeOne = 1;
        public static int typeTwo = 2;
        public static int typeThree = 3;
        public static int typeFour = 4;
        public static int typeFive = 5;
        public static int typeSix = 6;
        public static int typeSeven = 7;
        public static int typeEight = 8;
    }

    public static class TypeUtils {
        /**
         * Starts as allowed and returns false for each listed type, for any type whose base type
         * is 8, and for any type found in externalAllowTypes. A null or empty array adds no
         * exclusions. For example, 72 (64 + 8) is excluded through isSpecialBase, while 25 stays
         * allowed unless the array contains it.
         */
        public static boolean isAllowed(int roomTypeCode, int[] externalAllowTypes) {
            boolean isAllowed = true;
            if (roomTypeCode == 1
                    || roomTypeCode == 2
                    || isSpecialBase(roomTypeCode)
                    || roomTypeCode == 9
                    || roomTypeCode == 12
                    || roomTypeCode == 13
                    || roomTypeCode == 7
                    || roomTypeCode == 11
                    || roomTypeCode == 14
                    || roomTypeCode == 17
                    || roomTypeCode == 20) {
                isAllowed = false;
            }

            if (externalAllowTypes != null && externalAllowTypes.length > 0) {
                for (int i = 0; i < externalAllowTypes.length; i++) {
                    if (roomTypeCode == externalAllowTypes[i]) {
                        isAllowed = false;
                        break;
                    }
                }
            }
            return isAllowed;
        }

        /**
         * Returns each listed type unchanged and maps any other value, including 0 and negatives,
         * to 1. Type 15 passes through here even though RoomTypeMap has no category for it.
         */
        public static int normalizeType(int roomType) {
            switch (roomType) {
                case 1:
                case 2:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 25:
                case 6856:
                    return roomType;
                default:
                    return 1;
            }
        }

        public static boolean isSpecialBase(int roomTypeCode) {
            return getBaseType(roomTypeCode) == 8;
        }

        /**
         * Keeps the low six bits, so values 64 apart share a base type; for example, 8 and 72 both
         * give 8.
         */
        public static int getBaseType(int type) {
            return type & 0x3f;
        }
    }

    public static class ModeUtils {
        /**
         * Only mode 2 is kept; every other mode, including 0, becomes 1.
         */
        public static int normalizeMode(int roomMode) {
            switch (roomMode) {
                case 2:
                    return 2;
                default:
                    return 1;
            }
        }
    }

    public static class ScreenMode {
        /**
         * 横屏：与 RoomTypeMap.encodeHigh 相同，第二位被置位
         */
        public static boolean isLandscape(int screenMode) {
            return (screenMode & 2) == 2;
        }
    }

    public static class RoomMode {
        /**
         * 语音房（17、14）没有视频画面
         */
        public static boolean isAudioRoom(int roomMode) {
            return roomMode == 17 || roomMode == 14;
        }
    }

    public static class NobilityLevel {
        /**
         * 贵族等级：MIDDLE_LEVEL 播放两次，HIGH_LEVEL 及以上播放三次
         */
        public static final int MIDDLE_LEVEL = 5;
        public static final int HIGH_LEVEL = 6;
    }
}
