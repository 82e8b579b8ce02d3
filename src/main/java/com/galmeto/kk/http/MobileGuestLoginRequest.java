/*
 * Performs a device guest login with no parameters, from SnsApiUrls.getDeviceInitUrl, and parses
 * the reply into a MobileGuestUser. The work is in the parser's onParsed hook: on success it
 * reports the launch and updates shared settings and the visitor entries in ConfigMap; on failure
 * it removes those visitor entries.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kk.struct.MobileGuestUser;
import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Mobile guest login request.
 */
public class MobileGuestLoginRequest extends HttpTask {

    /**
     * No context or callback reaches the base task.
     */
    public MobileGuestLoginRequest() {
    }

    @Override
    public int getTaskId() {
        return 40000016;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getDeviceInitUrl();
    }

    @Override public ResponseParser createResponse() {
        return createGuestLoginParser();
    }

    public GenericParser<MobileGuestUser> createGuestLoginParser() {
        return new GenericParser<MobileGuestUser>() {

            @Override
            protected void onParsed(MobileGuestUser parseResult) {
                if (isSuccess()) {
                    RemarkReporter.reportLaunch(parseResult.userId, true);
                    RemarkReporter.insertNormalPage((Context) null, "1", "01");
                    // Only a positive userId replaces the stored new-user id; 0 or a negative
                    // value leaves it as it was.
                    if (parseResult.userId > 0) {
                        CommonSetting.getInstance().setNewUserId(parseResult.userId);
                    }
                    // The area is applied only when it is not -1, the user has not chosen an area,
                    // and it differs from the stored area id.
                    if (parseResult.area != -1) {
                        if (!AppSettings.getInstance().getAreaSelected()) {
                            if (parseResult.area != AppSettings.getInstance().getAreaId()) {
                                AppSettings.getInstance().setAreaId(parseResult.area);
                            }
                        }
                    }
                    AppSettings.getInstance().setLastGameTime(parseResult.city);

                    // Store the visitor identity when it differs from the saved one
                    try {
                        String savedId = ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorIdKey);
                        // Writes only when no id is saved or the saved one differs from this
                        // userId in text form; a matching id leaves the stored name and flag
                        // untouched. An exception anywhere in this block is caught and dropped, so
                        // the steps above stay applied.
                        if (TextUtils.isEmpty(savedId) || !TextUtils.equals(savedId, String.valueOf(parseResult.userId))){
                            ConfigMap.getInstance().putValue(TagConstants.VisitorKeys.visitorIdKey, "" + parseResult.userId);
                            if (TextUtils.isEmpty(parseResult.nickname)){
                                // An empty nickname is replaced by a resource prefix plus the
                                // clock in milliseconds mod 100000, so a time ending in 12345
                                // gives the suffix 12345.
                                parseResult.nickname = ResourceUtil.getStringByName("kk_android_name_prev")
                                        + System.currentTimeMillis() % 100000;
                            }
                            ConfigMap.getInstance().putValue(TagConstants.VisitorKeys.visitorNameKey, parseResult.nickname);

                            ConfigMap.getInstance().putValue(TagConstants.VisitorKeys.canShowVisitorKey, "true");
                        }
                    } catch (Exception e) {
                    }
                }else {
                    // On failure all three visitor keys are deleted, so the id, name and show flag
                    // are cleared together.
                    ConfigMap.getInstance().deleteKey(TagConstants.VisitorKeys.visitorIdKey);
                    ConfigMap.getInstance().deleteKey(TagConstants.VisitorKeys.visitorNameKey);
                    ConfigMap.getInstance().deleteKey(TagConstants.VisitorKeys.canShowVisitorKey);
                }
            }
        };
    }
}
