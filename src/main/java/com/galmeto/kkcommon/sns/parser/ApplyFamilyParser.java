/*
 * Parses the reply to a family application and maps selected TagCodes onto negative status values.
 * It reads status, checkReason, the family's id and name, and verifyType, then rewrites status,
 * and for some codes the returned code, according to TagCode. A success reply whose status is 14
 * also sets the locally stored actor tag to 1 through CommonSetting.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户申请家族以及操纵申请家族
 *
 */
public class ApplyFamilyParser extends ResponseParser {
    final String tag = ApplyFamilyParser.class.getSimpleName();
    public int status;
    public String checkReason;
    /**
     * Always replaced by a new instance on each parse; it keeps id 0 and an empty name when
     * applyFamily is absent.
     */
    public FamilyInfo2 family;
    public int verifyType; //账号验证类型

    final String applyAppIdKey = "applyAppId";
    final String statusKey = "status";
    final String checkReasonKey = "checkReason";
    final String applyFamilyKey = "applyFamily";
    final String familyIdKey = "familyId";
    final String familyNameKey = "familyName";

    int[] statusCodes = {0,5};

    public int applyAppId;

    final int refreshStatus = 14;

    @Override
    public long parse(String jsonString) {
        Logger.info(tag, "jsonStr->" + jsonString);
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")){
                String tagcode = getString("TagCode");
                if (!TextUtils.isEmpty(tagcode))
                    code = Long.parseLong(tagcode);
            }
            // -100 is the default when status is missing, the same value assigned below for the
            // not-an-actor codes.
            status = json.optInt(statusKey, -100);
            // A missing checkReason falls back to the localized not-authenticated text from
            // resources.
            checkReason = json.optString(checkReasonKey,
                    ResourceUtil.getStringRes(R.string.kk_not_authentication));
            family =  new FamilyInfo2();
            if (json.has(applyFamilyKey)){
                // A malformed applyFamily value throws JSONException, which makes parse return -1.
                JSONObject jo = new JSONObject(json.getString(applyFamilyKey));
                family.familyId = jo.optInt(familyIdKey, 0);
                family.familyName = jo.optString(familyNameKey, "");
            }
            if (json.has("verifyType")) {
                verifyType = json.getInt("verifyType");
            }
            // Recognized error codes are mostly turned into 0 so that callers branch on status
            // instead. Code 2050101 keeps its value and also records applyAppId. Unlisted non-zero
            // codes pass through unchanged, with status left as read.
            if (code != 0) {
                if (code == 2050101) {//需要验证
                    status = -3;
                    applyAppId = json.optInt(applyAppIdKey, 0);
                    // Returning here skips nothing else, since the remaining branches only apply
                    // to other codes.
                    return code;
                }  else if (code == 2050301 || code == 2050102) {//不是主播
                    status = -100;
                    code = 0;
                } else if (code == 2050606) { //验证次数上限
                    status = -6;
                    code = 0;
                } else if (code == 2050604) { //已经加入家族 需要退出家族
                    status = -4;
                    // For 2050604, checkReason holds the name of the family already joined, which
                    // is empty when applyFamily was absent.
                    checkReason = family.familyName;
                    code = 0;
                }
            } else {
                // Only the success path checks for status 14, so an error reply carrying status 14
                // does not change the actor tag.
                if (status == refreshStatus) {
                    //身份变为主播，修改本地保存的标签
                    CommonSetting.getInstance().setActorTag(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }
        return code;
    }

    public class FamilyInfo2{
        public int familyId = 0;
        public String familyName = "";
    }
}
