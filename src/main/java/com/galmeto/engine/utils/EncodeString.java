/*
 * Produces request signatures and transport encodings of parameter strings; both methods return
 * null instead of throwing on failure.
 */
package com.galmeto.engine.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 请求参数的签名和编码
 */
public class EncodeString {

    /**
     * 签名：text 后接 key 的 UTF-8 字节的 MD5，32 位小写十六进制。出错时返回 null。
     */
    public static String EncodeMD5(String text, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null text or key is joined as the word "null", so the digest still succeeds.
            byte[] digest = md.digest((text + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The mask after the shift
                // drops sign-extended bits, so byte 0xAB becomes "ab", and the 16-byte MD5 always
                // yields 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 账号、密码等参数（"key=value" 形式）的传输编码：UTF-8 字节的 Base64，与
     * CommonUtil.encodeUserPassword 相同的编码方式。null 返回 null。
     */
    public static String EncodeUserNameAndPassword(String value) {
        if (value == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the output on one line with no newline characters.
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
