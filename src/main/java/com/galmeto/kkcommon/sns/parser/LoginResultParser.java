/*
 * Parses a combined login or register reply that wraps a nested login result, collecting
 * recommended rooms and the ban description along the way. Any non-zero TagCode clears the
 * permission flag in AppInitializer. Every code except 1130108 then stops parsing. When the nested
 * LoginParser reports 0, its user and token are applied to CommonSetting and copied into this
 * parser's fields.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.LoginBlackDesc;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录，注册结果解析器
 *
 */
public class LoginResultParser extends ResponseParser {
    private final String udpdKey = "udpd";
    private final String recommendedListKey = "getRecommendedListResult";
    private final String roomListKey = "roomList";
    private final String loginResultKey = "loginResult";

    public LoginBlackDesc blackDesc;// 账号封禁描述

    public String udpd;
    /**
     * Starts as an empty state and is replaced only when the nested login code is 0.
     */
    public CloneableRoomState userWrapper = new CloneableRoomState();
    public ArrayList<RoomNode> recommendedRooms = new ArrayList<RoomNode>();
    public String token;
    public String clientId;

    @SuppressWarnings("all")
    public LoginResultParser() {
    }

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String errorString = json.getString("TagCode");
                if (errorString != null)
                    code = Long.parseLong(errorString);
                if (code != 0) {
                    AppInitializer.setPermissionGranted(false);
                    // For 1130108 parsing continues so that the nested result can supply
                    // blackDesc, and the method still returns 1130108.
                    if (code != 1130108) //只要不是封号的错误码都直接返回
                        return code;
                }

                if (json.has(udpdKey))
                    udpd = json.getString(udpdKey);

                // Both wrapped sections are read as text and parsed again as separate JSON
                // objects; an absent or empty list is skipped.
                String recommendedListStr = json.optString(recommendedListKey, null);
                if (!TextUtils.isEmpty(recommendedListStr)) {
                    JSONObject recommendedListObj = new JSONObject(recommendedListStr);

                    if (recommendedListObj.has(roomListKey)) {
                        String roomListStr = recommendedListObj.getString(roomListKey);
                        if (roomListStr != null)
                            recommendedRooms.addAll(JsonParser2.parseRoomNodes(roomListStr, null));
                    }
                }

                String loginResultStr = json.optString(loginResultKey, null);
                if (loginResultStr != null) {
                    LoginParser loginParser = new LoginParser();
                    // The nested code decides whether the user and token are applied, while the
                    // outer code is what parse returns.
                    long loginCode = loginParser.parse(loginResultStr);
                    blackDesc = loginParser.blackDesc;
                    if (loginCode == 0) {
                        userWrapper = loginParser.userInfo.user;
                        CommonSetting.getInstance().applyUserInfo(loginParser.userInfo.user);
                        CommonSetting.getInstance().setToken(loginParser.token);
                        token = loginParser.token;
                        clientId = loginParser.gtClientId;
                    }
                    // Runs whatever the nested code was, after the needed values have been copied
                    // out.
                    loginParser.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
