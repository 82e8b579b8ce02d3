/*
 * Rates a password by its length and by how many of four character classes it contains (digits,
 * lowercase, uppercase, anything else), then maps the rating to an icon, label and colour.
 * getStrength returns -1 below 6 characters and 0, 1 or 2 otherwise; showStrength renders those
 * four values.
 */
package com.galmeto.kk.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 密码强度检测，包含弱度，中等，强度
 *
 */
public class PasswordStrength {
    /**
     * 获取密码强度
     * @param pwd
     * @return	1:密码强度中等； 2:密码强度强； -1:密码过短，无法别; 0：弱
     */
    public static byte getStrength(String pwd) {
        byte result = 0;
        int count = 0;
        byte opCount = 0;
        // A null or empty password returns 0, not -1, because the length check sits inside this
        // branch.
        if (!TextUtils.isEmpty(pwd)) {
            if (containsDigit(pwd)) {
                opCount++;
            }
            if (containsLowercase(pwd)) {
                opCount++;
            }
            if (containsUppercase(pwd)) {
                opCount++;
            }

            if (containsSpecialChar(pwd)) {
                opCount++;
            }
            count = pwd.length();
            // Examples: "abc12" (5 chars) gives -1, "abcdef" (one class) gives 0, "abc123" (two
            // classes, 6 chars) gives 1 and "Abc123" (three classes) gives 2. Past 12 characters
            // two classes already give 2, while 13 lowercase letters still give 0.
            if (count < 6) {
                result = -1;
            } else if (count >= 6 && count <= 12) {
                if (opCount >= 2) {
                    result = (byte) (opCount == 2 ? 1 : 2);
                }
            } else if (opCount >= 2) {
                result = 2;
            }
        }
        return result;
    }
    /**
     * 是否包含数字
     */
    private static boolean containsDigit(String str) {
        // String.matches must match the whole string, hence the .* on both sides; a single digit
        // is enough.
        return str.matches(".*\\d+.*");
    }
    /**
     * 是否包含小写字母
     */
    private static boolean containsLowercase(String str) {
        return str.matches(".*[a-z]+.*");
    }
    /**
     * 是否包含大写字母
     */
    private static boolean containsUppercase(String str) {
        return str.matches(".*[A-Z]+.*");
    }
    /**
     * 是否包含特殊字符
     */
    private static boolean containsSpecialChar(String str) {
        // Counts any character that is not an ASCII letter or digit, including spaces and
        // non-ASCII letters.
        return str.matches(".*[^0-9a-zA-Z].*");
    }

    /**
     * 更新密码强度显示
     * @param strength
     * @param image
     * @param text
     */
    public static void showStrength(byte strength, ImageView image, TextView text) {
        // Values other than -1 to 2 match no case and leave both views as they were.
        switch(strength){
            case -1:
                image.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                break;
            case 0:
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.kk_pwd_strength_weak);
                text.setText(R.string.kk_weak);
                text.setTextColor(ResourceUtil.getColorRes(R.color.kk_fe3824));
                break;
            case 1:
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.kk_pwd_strength_fair);
                text.setText(R.string.kk_fair);
                text.setTextColor(ResourceUtil.getColorRes(R.color.kk_ffb300));
                break;
            case 2:
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.kk_pwd_strength_strength);
                text.setText(R.string.kk_strength);
                text.setTextColor(ResourceUtil.getColorRes(R.color.kk_2CB62E));
                break;

        }
    }
}
