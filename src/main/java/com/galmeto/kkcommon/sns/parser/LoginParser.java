/*
 * Parses a login reply and, on success, pushes the session into CommonSetting. A non-zero TagCode
 * keeps only userId and phoneNum, plus the ban details for 1130108, and returns at once. A zero
 * code logs out any stored session, reads the token and counters, and hands the whole body to
 * UserProfileParser. It then updates the phone, account, password flags, register time, medals and
 * stealth mode in CommonSetting. clear releases the token, profile and JSON once a caller has
 * copied what it needs.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class LoginParser extends ResponseParser {
    private final String tokenKey = "token";
    private final String riCountKey = "RICount";
    private final String riGiftTotalKey = "RIGiftTotal";
    private final String phoneNumKey = "phoneNum";
    private final String noPwdKey = "noPwd";
    private final String areaKey = "area";
    private final String defPwdKey = "defPwd";
    private final String roomModeKey = "roomMode";
    private final String registerTimeKey = "registerTime";
    private final String userMedalKey = "userMedal";
    private final String userMedalListKey = "userMedalList";
    private final String couponCountKey = "couponCount";
    private final String gtClientIdKey = "gtClientId";

    public LoginBlackDesc blackDesc;// 账号封禁描述

    /**
     * Subclass hook that receives the final code on success, on a missing TagCode and after
     * exceptions, but not on the early non-zero return.
     */
    protected void onResult(long code) {
    }

    public String token;
    public UserProfileParser userInfo;
    public int riCount;
    public int riGiftTotal;
    public String phoneNum;
    public long userId;
    public String gtClientId;


    @Override
    public long parse(String jsonString) {
        Logger.info("LoginParser", "===051818 jsonStr length =" + (jsonString == null ? 0 : jsonString.length()));
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            // Without TagCode nothing is read and -1 is returned.
            if (json.has("TagCode")) {
                String errorString = json.getString("TagCode");
                if (errorString != null)
                    code = Long.parseLong(errorString);
                if (code != 0) {
                    // 解析之前的个人信息
                    userId = getIntOr("userId", 0);
                    phoneNum = getString(phoneNumKey);

                    //解析封号信息
                    if (code == 1130108) {
                        blackDesc = new LoginBlackDesc();
                        blackDesc.lockDesc = json.optString("lockDesc");
                        blackDesc.lockTip = json.optString("lockTip");
                        blackDesc.violationNote = json.optString("violationNote");
                        blackDesc.note = json.optString("note");
                    }
                    return code;
                }

                // logout is called only when a token is already stored, and it runs before the new
                // token and profile are read.
                if (!TextUtils.isEmpty(CommonSetting.getInstance().getToken()))
                    CommonSetting.getInstance().logout();

                token = getString(tokenKey);
                riCount = getInt(riCountKey);
                riGiftTotal = getInt(riGiftTotalKey);
                gtClientId = getString(gtClientIdKey);

                // UserProfileParser reads the whole response text, not a nested object.
                userInfo = new UserProfileParser(true);
                userInfo.parse(jsonString);

                CommonSetting.getInstance().setPhoneNum(getString(phoneNumKey));
                CommonSetting.getInstance().setAccount(getString("username"));
                // noPwd true marks the user as not logged in, and defPwd equal to 1 marks the
                // login as pending.
                CommonSetting.getInstance().setLoggedIn(getBoolean(noPwdKey) ? false : true);
                CommonSetting.getInstance().setLoginPending(getInt(defPwdKey) == 1 ? true : false);

                CommonSetting.getInstance().setPendingTime(json.optLong(registerTimeKey));

                if (json.has(areaKey)) {
                }

                if (json.has(userMedalKey)) {
                    String medalStr = json.getString(userMedalKey);
                    if (medalStr != null) JsonParser2.parseUserMedals(medalStr);
                }

                // Stealth is on only when mysType is exactly 2, and a missing mysType reads as 0.
                CommonSetting.getInstance().setStealth(json.optInt("mysType", 0) == 2);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so the returned code is whatever it had reached. That is
            // -1 before TagCode is read, or 0 with partly filled fields and settings when a later
            // step throws.
            e.printStackTrace();
        }

        onResult(code);

        return code;
    }

    /**
     * Drops the token, the profile and the JSON. userId, phoneNum, the counters, gtClientId and
     * blackDesc remain.
     */
    public void clear() {
        token = null;
        if (userInfo != null)
            userInfo.clear();
        userInfo = null;
        json = null;
    }

}
