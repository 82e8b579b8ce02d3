/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or as uppercase through
 * md5Upper. Either method returns null when the platform has no MD5 provider. The input is encoded
 * with the platform default charset.
 */
package com.galmeto.kkcommon.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String source) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(source.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0-255, and values below 16 get a leading zero
                // so that each byte gives two digits, e.g. 10 becomes "0a".
                int bt = b & 0xff;
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Upper(String source) {
        String s = md5(source);
        return s != null ? s.toUpperCase() : s;
    }
}
