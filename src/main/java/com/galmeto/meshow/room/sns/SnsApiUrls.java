/*
 * Builds the request URL strings for the app's server calls, one static method per request type,
 * and sends nothing itself. Most methods start from buildBaseParams, add a FuncTag number and the
 * request's own fields, and return a server base URL followed by the JSON text percent-encoded by
 * urlEncode; the base is usually ServerUrl.HTTP_SERVER, sometimes ServerUrl.getServerUrl() or
 * ServerUrl.KK_GAME. Several list requests have a second form, chosen from
 * RuntimeConfig.useDirectApi and a caller flag, that puts the fields into a static CDN path or
 * passes them to JsonUrlBuilder. Requests that carry the user's token first call isNotLoggedIn and
 * return null when it answers true, so callers must handle a null URL. The class keeps no mutable
 * state and reads current values from the CommonSetting, AppSettings and RuntimeConfig singletons
 * on each call.
 */
package com.galmeto.meshow.room.sns;

import android.text.TextUtils;

import com.galmeto.engine.utils.EncodeString;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.Md5Util;
import com.galmeto.kkcommon.util.SignUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.struct.ExtraDataBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class is final, so it is used only through its methods.
 */
public final class SnsApiUrls {

    /**
     * Answers true when AppInitializer.isPermissionGranted() reports true or CommonSetting's
     * stored token is null or empty. Each gated builder below calls this before it builds anything
     * and returns null on true, so the caller gets no URL at all rather than a request missing its
     * token.
     */
    private static boolean isNotLoggedIn() {
        return AppInitializer.isPermissionGranted() || TextUtils.isEmpty(CommonSetting.getInstance().getToken());
    }

    /**
     * Creates the fields that every JSON request shares: platform fixed at 2, the app id, the
     * channel and the app version code. The channel is stored as a string and parsed with
     * Integer.valueOf; a non-numeric channel throws NumberFormatException, which the JSONException
     * catch here does not take, so it propagates out through the calling builder. A new object is
     * returned on each call, so builders can add to it without affecting one another.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", RuntimeConfig.appId);
            params.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
            params.put("v", CommonUtil.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Percent-encodes the JSON text as UTF-8 so it can be appended to a base URL, e.g. {"a":1}
     * becomes %7B%22a%22%3A1%7D. A null or empty argument returns null. The builders always pass
     * JSONObject.toString(), which is at least "{}", so they get an encoded value. UTF-8 is a
     * charset every Java platform must support, so the catch is not reached in practice.
     */
    private static String urlEncode(String json) {
        String encoded = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                encoded = URLEncoder.encode(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    /**
     * Builds the signed device-init request with FuncTag 40000016 and no user id or token, so it
     * can be built before any login. Only the base fields, the tag, an optional deviceUId and the
     * signature go out.
     */
    public static String getDeviceInitUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000016);
            // The deviceUId field is filled from CommonSetting.getAppVersion(), and only when that
            // value is non-empty; otherwise the field is left out.
            if (!TextUtils.isEmpty(CommonSetting.getInstance().getAppVersion())) {
                params.put("deviceUId", CommonSetting.getInstance().getAppVersion());
            }
            // The signature is computed from params as it stands at this point, so every field put
            // above is part of its input; sv has to stay the last put, because a field added
            // afterwards would not have been seen by SignUtil.signWithMd5.
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Returns the slot list request for userId with FuncTag 10003013 in one of two forms: a JSON
     * request when RuntimeConfig.useDirectApi is set, otherwise a static CDN path. Both ask for a
     * fixed count of 10.
     */
    public static String getUserSlotUrl(long userId, int slotType) {
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 10003013);
                params.put("userId", userId);
                params.put("slotType", slotType);
                params.put("count", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            // The CDN segment writes each pair as key-value and separates pairs with "_". For
            // appId 1, channel "7", userId 9, slotType 2 and version code 100 it reads
            // a-1_c-7_platform-2_userId-9_slotType-2_count-10_v-100. The channel here is read from
            // AppSettings.getChannelId, not from CommonSetting as in buildBaseParams.
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(RuntimeConfig.appId).append("_")
                        .append("c").append("-")
                        .append(Integer.valueOf(AppSettings.getInstance().getChannelId())).append("_")
                        .append("platform").append("-").append(2)
                        .append("_").append("userId").append("-").append(userId)
                        .append("_").append("slotType").append("-").append(slotType)
                        .append("_").append("count").append("-").append(10)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                // A non-numeric channel id throws inside Integer.valueOf before its value is
                // appended, so the chain stops and the segment ends as "a-<appId>_c-"; the method
                // still goes on to return a URL built from that shortened segment.
                e.printStackTrace();
            }
            // The result has the shape <web server>/CDN/output/M/3/I/10003013/P/<segment>/json.js,
            // with M/3 as the version part and the FuncTag after I.
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/3").append("/I/")
                    .append(10003013).append("/P/").append(p.toString()).append("/json.js");
            return url.toString();
        }
    }

    /**
     * Looks up another user's details with FuncTag 10005025 and no token or login check. Its base
     * is ServerUrl.getServerUrl() rather than HTTP_SERVER.getUrl().
     */
    public static String getUserDetailUrl(long targetUserId, int extraFlag) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005025);
            params.put("userId", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(params.toString());
    }

    /**
     * 修改个人信息
     */
    public static String getModifyUserInfoUrl(UserBean newProfile) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005002);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // Each profile field below is sent only when it carries a value and differs from what
            // AppSettings already holds, so a form with nothing changed sends only the tag, user
            // id and token. The nickname is read from getAccount(), and every double quote in it
            // is replaced with backslash-quote before it is put.
            if (!TextUtils.isEmpty(newProfile.getAccount()) &&
                    !TextUtils.equals(newProfile.getAccount(), AppSettings.getInstance().getNickName())) {
                String nickname = newProfile.getAccount().replace("\"", "\\\"");
                Logger.debug("request", "nickname = " + nickname);
                params.put("nickname", nickname);
            }
            // A gender of -1 means none chosen and is never sent; with a stored sex of 1, gender 1
            // is left out as unchanged while gender 2 is sent.
            if (newProfile.getGender() != -1
                    && newProfile.getGender() != AppSettings.getInstance().getSex()) {
                params.put("gender", newProfile.getGender());
            }
            // getCityId is compared with the stored city id and sent under "city". -1 leaves it
            // out.
            if (newProfile.getCityId() != -1 && newProfile.getCityId() != AppSettings.getInstance().getCityId()) {
                params.put("city", newProfile.getCityId());
            }
            // The introduce field is taken from getNobleName() and compared with the same value on
            // AppSettings.getCurrentUser(), so a current user must be present whenever the new
            // value is non-empty.
            if (!TextUtils.isEmpty(newProfile.getNobleName()) && !newProfile.getNobleName().equals(AppSettings.getInstance().getCurrentUser().getNobleName())) {
                params.put("introduce", newProfile.getNobleName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());

    }

    /**
     * 道具购买
     */
    public static String getPropBuyUrl(int propId, int periodOfValidity, long referrerId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005010);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("propId", propId);
            params.put("periodOfValidity", periodOfValidity);
            // A referrerId of 0 or below means there is no referrer and leaves the field out; e.g.
            // 0 sends only userId, token, propId and periodOfValidity.
            if (referrerId > 0) {
                params.put("referrerId", referrerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 根据用户登录  账号信息
     */
    public static String getAccountInfoUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005057);
            // Unlike most gated requests in this class, both the id and the token here come from
            // CommonSetting (getSelfId and getToken) instead of AppSettings.
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());

    }

    /**
     * 发送房间消息
     */
    public static String getSendRoomMessageUrl(long roomId, String content, int sendType) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20000002);
            params.put("roomId", roomId);
            params.put("content", content);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // href is the room's web address, the web server base, a slash and the room id; e.g.
            // roomId 123 gives <web base>/123.
            params.put("href", ServerUrl.HTTP_SERVER_WEB.getUrl() + "/" + roomId);
            params.put("sendType", sendType);
            // Only sendType 1 carries the fixed ticketId string; every other send type omits the
            // field.
            if (sendType == 1) {
                params.put("ticketId", "100001");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /*使用道具*/
    public static String getUseTicketUrl(String ticketIds) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10006060);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", AppSettings.getInstance().getUserId());
            // ticketIds is passed through as a single string, so any list format inside it is up
            // to the caller.
            params.put("ticketIds", ticketIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Registers the push client id cid against the stored device uuid and the current AppSettings
     * user id. There is no login check and no token, so the request can be built whatever the
     * session state.
     */
    public static String getBindPushClientUrl(String cid) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005035);
            params.put("gtClientId", cid);
            params.put("deviceUId", AppSettings.getInstance().getDeviceUuid());
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Keyword search with no login check; pageIndex and pageSize go out under the server's names
     * pageNum and pageCount.
     */
    public static String getSearchUrl(String keyword, int pageIndex, int pageSize) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10002008);
            params.put("pageNum", pageIndex);
            params.put("pageCount", pageSize);
            params.put("fuzzyString", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());

    }

    /**
     * 更新个人资料
     *
     * @param followedIds 关注的用户
     * @param gender      性别
     * @param nickname    昵称
     */
    public static String getUpdateProfileUrl(String followedIds, int gender, String nickname) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10001008);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // gender is always sent here, unlike nickname and followedIds, which follow the
            // only-when-set rules below.
            params.put("gender", gender);
            // The nickname is sent only when non-empty and different from the stored one, with
            // each double quote replaced by backslash-quote as in getModifyUserInfoUrl.
            if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nickname, AppSettings.getInstance().getNickName())) {
                params.put("nickname", nickname.replace("\"", "\\\""));
            }
            // followedIds is left out when null or empty, so an empty selection sends no field
            // rather than an empty string.
            if (followedIds != null && !"".equals(followedIds)) {
                params.put("followedIds", followedIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Serves any paged list whose FuncTag the caller passes. userId may be any user's id, while
     * the token attached is always the signed-in user's from AppSettings, and page is sent
     * unchanged as pageIndex.
     */
    public static String getPagedListUrl(int funcTag, long userId, int page) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", funcTag);
            params.put("userId", userId);
            params.put("pageIndex", page);
            if (null != AppSettings.getInstance().getToken()) {
                params.put("token", AppSettings.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * 我的关注
     *
     * @param page 翻页
     */
    public static String getPageUserListUrl(int page) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Same shape as getPagedListUrl with the tag fixed at 10003004 and the signed-in
            // user's own id.
            params.put("FuncTag", 10003004);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("pageIndex", page);
            if (null != AppSettings.getInstance().getToken()) {
                params.put("token", AppSettings.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 我的粉丝
     *
     * @param page 翻页
     */
    public static String getFansListUrl(int page) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Same shape as getPagedListUrl with the tag fixed at 10003003 and the signed-in
            // user's own id.
            params.put("FuncTag", 10003003);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("pageIndex", page);
            if (null != AppSettings.getInstance().getToken()) {
                params.put("token", AppSettings.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取留言评论列表
     */
    public static String getCommentListUrl(long userId, int page, int pageSize, int maxType) {
        // This request has no isNotLoggedIn check; instead an empty AppSettings token returns null
        // from inside the try, after FuncTag and userId are put but before the paging fields, and
        // that partly built object is dropped.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50006101);
            params.put("userId", userId);
            if (!TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
                params.put("token", AppSettings.getInstance().getToken());
            } else {
                return null;
            }
            params.put("curPage", page);
            params.put("perPageCount", pageSize);
            params.put("maxType", maxType);
            // praiseState and comState are read from CommonSetting's stored dynamic praise and
            // comment settings, so the server filters by the values last saved there.
            params.put("praiseState", CommonSetting.getInstance().getDynamicPraise());
            params.put("comState", CommonSetting.getInstance().getDynamicComment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取用户主页详细信息
     *
     * @param userId 用户ID
     */
    public static String getUserHomeUrl(long userId) {
        JSONObject params = buildBaseParams();
        try {

            params.put("FuncTag", 10005001);
            // The token and the login check apply only when userId is the signed-in user's own id;
            // any other user's home page is requested without a token even when nobody is logged
            // in. E.g. own id 9 with userId 12 sends no token, while userId 9 with no login
            // returns null.
            if (userId == AppSettings.getInstance().getUserId()) {
                if (isNotLoggedIn()) {
                    return null;
                }
                params.put("token", AppSettings.getInstance().getToken());
            }
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * Fetches one lucky record by luckyId and idType for the signed-in user; the token is put
     * first, and the rest of the fields follow.
     */
    public static String getLuckyRecordUrl(long luckyId, int idType) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("token", AppSettings.getInstance().getToken());
            params.put("luckyId", luckyId);
            params.put("idType", idType);
            params.put("FuncTag", 10005046);
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Fetches a virtual item by id for the signed-in user; itemId travels as virtualId.
     */
    public static String getVirtualItemUrl(long itemId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("token", AppSettings.getInstance().getToken());
            params.put("virtualId", itemId);
            params.put("FuncTag", 10005064);
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Fetches the record for ucId for the signed-in user, sending the signed-in id and token.
     */
    public static String getUcInfoUrl(long ucId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("token", AppSettings.getInstance().getToken());
            params.put("ucId", ucId);
            params.put("FuncTag", 10005033);
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Buys a virtual item: id goes out as virtualId, with the purchase type and the number of
     * periods.
     */
    public static String getVirtualPurchaseUrl(int id, int periodCount, int type) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("FuncTag", 10005041);
            params.put("virtualId", id);
            params.put("type", type);
            params.put("periodCount", periodCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * The JSON form is used when direct API is on or when forceVersion3 is false; only
     * forceVersion3 true with direct API off goes through JsonUrlBuilder with the version path
     * M/3. E.g. useDirectApi false with forceVersion3 false still gives the JSON form.
     */
    public static String getRankListUrl(int rankType, int slot, int count, boolean forceVersion3) {
        if (RuntimeConfig.useDirectApi || !forceVersion3) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 10002004);
                params.put("rankType", rankType);
                params.put("count", count);
                params.put("slotType", slot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(10002004)
                    .addParam("rankType", rankType)
                    .addParam("count", count)
                    .addParam("slotType", slot)
                    .setApiVersion("M/3")
                    .toUrl();
        }
    }

    /**
     * 排行版
     */
    public static String getDefaultRankUrl(int rankType, int slot) {
        // The same rank request as getRankListUrl with count fixed at 20, but the choice rests on
        // useDirectApi alone: when it is off, the M/3 builder form is always returned.
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 10002004);
                params.put("rankType", rankType);
                params.put("count", 20);
                params.put("slotType", slot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(10002004)
                    .addParam("rankType", rankType)
                    .addParam("count", 20)
                    .addParam("slotType", slot)
                    .setApiVersion("M/3")
                    .toUrl();
        }
    }

    /**
     * position and perpage go out under the server's names start and offset; no login check
     * applies.
     */
    public static String getTypedListUrl(int type, int position, int perpage) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10002073);
            params.put("type", type);
            params.put("start", position);
            params.put("offset", perpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * The builder form carries only the tag and, unlike the other builder calls here, sets no API
     * version path.
     */
    public static String getCategoryUrl() {
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 10002074);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(10002074)
                    .toUrl();
        }
    }

    /**
     * 反馈
     */
    public static String getFeedbackUrl(String content, String qq, int type, DeviceInfo deviceInfo) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10007001);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // Empty content is left out; otherwise every double quote is replaced with
            // backslash-quote before it is put.
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content.replace("\"", "\\\""));
            }
            // note is brace-wrapped text of key:value pairs split by ";", not JSON. For type 3 and
            // qq "123" it begins {type:3;qqNum:123;version: and ends with ;network:<network>}; an
            // empty qq leaves the qqNum pair out.
            StringBuilder note = new StringBuilder();
            note.append("{type:" + type);
            if (!TextUtils.isEmpty(qq)) {
                note.append(";qqNum:" + qq);
            }
            // deviceInfo must not be null: a null one throws here, the catch Exception below takes
            // it, and the request is returned without a note field.
            note.append(";version:" + deviceInfo.versionName).append(";deviceType:" + deviceInfo.model).append(";os:" + deviceInfo.release)
                    .append(";network:" + deviceInfo.network + "}");
            params.put("note", note.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * A password set for userId: the signed-in user's, or, without a login, the account whose
     * phone a found password was verified by (a guest has no token).
     */
    public static String getEncryptedUploadUrl(long userId, String base64) {
        // up comes from CommonUtil.encodeUserPassword with the user id as a decimal string and the
        // base64 text. No login check runs, so the token put below may be empty.
        String up = CommonUtil.encodeUserPassword("" + userId, base64);
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000012);
            params.put("up", up);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", userId);
            // Signed last so that up, token and userId are all part of what SignUtil.signWithMd5
            // receives.
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 保存用户头像
     */
    public static String getSavePhotoUrl(int photoId, String photo) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10004002);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // photoId and the photo address, sent as photoUrl, are stored for the signed-in user.
            params.put("photoId", photoId);
            params.put("photoUrl", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * 佩戴勋章
     */
    public static String getMedalWearUrl(long medalId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005065);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // Wears the medal medalId for the signed-in user.
            params.put("medalId", medalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getEncryptedLoginUrl(String up, String name) {
        if (isNotLoggedIn()) {
            return null;
        }

        // The dp field is the name prefixed with "dp=" and passed through
        // EncodeString.EncodeUserNameAndPassword; up is used exactly as the caller gives it.
        String encodeingdp = "dp=" + name;
        final String dp = EncodeString.EncodeUserNameAndPassword(encodeingdp);

        JSONObject params = buildBaseParams();
        try {
            params.put("dp", dp);
            params.put("FuncTag", 40000008);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("up", up);
            // Signed after dp, up, token and userId are in place, so all of them are in the
            // signature's input.
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 上传设备信息
     */
    public static String getDeviceInfoUrl(DeviceInfo deviceInfo) {
        // Reports device details with no login check; the token is added only when AppSettings
        // holds a non-empty one, and deviceInfo must not be null, since a null one throws outside
        // the JSONException catch.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10007003);
            params.put("userId", AppSettings.getInstance().getUserId());
            if (!TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
                params.put("token", AppSettings.getInstance().getToken());
            }
            // The imei field is sent only when CommonUtil.getDeviceId() is non-empty, but its
            // value is taken from deviceInfo.imei, so the check and the value come from two
            // separate sources.
            if (!TextUtils.isEmpty(CommonUtil.getDeviceId())) {
                params.put("imei", deviceInfo.imei);
            }
            params.put("ipSource", deviceInfo.ipSource);
            params.put("ipVersion", deviceInfo.ipVersion);
            params.put("model", deviceInfo.model);
            params.put("deviceUId", deviceInfo.deviceUid);
            params.put("release", deviceInfo.release);
            params.put("screenHeight", deviceInfo.screenHeight);
            params.put("screenWidth", deviceInfo.screenWidth);
            params.put("packageName", deviceInfo.packageName);
            params.put("appName", deviceInfo.appName);
            params.put("brand", deviceInfo.brand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取家族信息
     */
    public static String getUserFamilyUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10008006);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("test", "===1230 getUserFamilyUrl");
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取用户简单信息
     *
     * @param userId 用户ID
     */
    public static String getUserSimpleUrl(long userId) {
        JSONObject params = buildBaseParams();
        try {

            // Fetches the short profile for any userId with no token or login check.
            params.put("FuncTag", 10005019);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取用户相册列表
     */
    public static String getPhotoListUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Lists the signed-in user's own photo album.
            params.put("FuncTag", 10004015);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * 获取用户状态
     */
    public static String getUserStatusUrl(long userId) {
        JSONObject params = buildBaseParams();
        try {
            // Reads the status of any userId with no token or login check.
            params.put("FuncTag", 10005052);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getIdTicketCountUrl(long userId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // The count is for the caller-given userId, while the token sent is the signed-in
            // user's.
            params.put("FuncTag", 10005037);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getBannerUrl(int locationType, boolean forceVersion1) {
        // The builder form with version path M/1 is used only when forceVersion1 is true and
        // direct API is off; every other combination sends JSON. bannerType is fixed at 2 in both
        // forms.
        if (forceVersion1 && !RuntimeConfig.useDirectApi) {
            return JsonUrlBuilder.create()
                    .setRequestType(50002002)
                    .addParam("bannerType", 2)
                    .addParam("locationType", locationType)
                    .setApiVersion("M/1")
                    .toUrl();
        } else {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 50002002);
                params.put("locationType", locationType);
                params.put("bannerType", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        }
    }

    /**
     * 根据bannerType获取相应的bannerList
     */
    public static String getBannerUrlByType(int bannerType, int locationType) {
        // Always the JSON form, with the bannerType chosen by the caller instead of the fixed 2 in
        // getBannerUrl.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50002002);
            params.put("locationType", locationType);
            params.put("bannerType", bannerType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * Sends the AppSettings user id with no token or login check, asking for count
     * recommendations.
     */
    public static String getRecommendUrl(int count) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10002003);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getTypedRoomListUrl(int type, int position, int offset, SourceInfo.SourceType source) {
        // The JSON form is used when source is API or direct API is on; otherwise the builder with
        // version path M/1. E.g. a non-API source with direct API off goes through JsonUrlBuilder.
        boolean useApi = source == SourceInfo.SourceType.API;
        if (useApi || RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 55000003);
                params.put("type", type);
                params.put("start", position);
                params.put("offset", offset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(55000003)
                    .addParam("type", type)
                    .addParam("start", position)
                    .addParam("offset", offset)
                    .setApiVersion("M/1")
                    .toUrl();
        }
    }

    /**
     * 时刻查询
     */
    public static String getTimeRangeRecordUrl(long start, long end, int pageIndex) {
        // start and end go out as startTime and endTime with no check on their order or range,
        // together with the page index.
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005005);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("startTime", start);
            params.put("endTime", end);
            params.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 系统收件箱列表
     */
    public static String getMessageListUrl(long start, int offset) {
        // The inbox list carries no user id or token; start and offset page through it.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20000009);
            params.put("start", start);
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取设置页面信息
     */
    public static String getUserSettingUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10001043);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 用户账号登陆请求地址
     */
    public static String getLoginUrl(String nickname, int loginType) {
        // Gated like the other token requests, so a URL is only built when isNotLoggedIn answers
        // false.
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject param = buildBaseParams();

        String uuid = null;
        String unionid = null;
        try {
            // deviceUId is added only when AppSettings holds a device uuid.
            if (AppSettings.getInstance().getDeviceUuid() != null) {
                param.put("deviceUId", AppSettings.getInstance().getDeviceUuid());
            }
            param.put("FuncTag", 10001009);
            param.put("loginType", loginType);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        // Kept in a separate try so that a failure in the first block does not skip the user,
        // token and platform fields.
        try {
            param.put("userId", AppSettings.getInstance().getUserId());
            param.put("token", AppSettings.getInstance().getToken());
            if (!TextUtils.isEmpty(nickname)) {
                param.put("nickname", nickname);
            }

            // loginType picks the third-party account: 1, 2 and 20 each put their own stored uuid
            // and an openPlatform equal to loginType, with 1 adding the session id and 20 the
            // union id. Any other loginType leaves uuid and unionid null, so both URL-encoding
            // steps below are skipped and uuidEncoder reaches EncodeUserNameAndPassword as null.
            switch (loginType) {
                case 1:
                    uuid = AppSettings.getInstance().getQqUuid();
                    param.put("sessionId", AppSettings.getInstance().getSessionId());
                    param.put("uuid", uuid);
                    param.put("openPlatform", 1);
                    break;

                case 2:
                    uuid = AppSettings.getInstance().getWeiboUuid();
                    param.put("uuid", uuid);
                    param.put("openPlatform", 2);
                    break;

                case 20:
                    uuid = AppSettings.getInstance().getWechatUuid();
                    unionid = AppSettings.getInstance().getUnionId();
                    param.put("uuid", uuid);
                    param.put("openPlatform", 20);
                    param.put("unionid", unionid);
                    break;

                default:
                    break;
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        String uuidEncoder = null;
        // The raw uuid is URL-encoded and prefixed with "uuid=", e.g. uuid "ab c" becomes
        // "uuid=ab+c". UTF-8 is always supported, so the null return in the catch is not reached
        // in practice.
        if (!TextUtils.isEmpty(uuid)) {
            try {
                uuidEncoder = "uuid=" + URLEncoder.encode(uuid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The union id is rebuilt the same way with a "unionid=" prefix and encoded, and the put
        // overwrites the raw value stored in the switch.
        if (!TextUtils.isEmpty(unionid)) {
            try {
                param.put("unionid",
                        EncodeString.EncodeUserNameAndPassword("unionid=" + URLEncoder.encode(unionid, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        uuidEncoder = EncodeString.EncodeUserNameAndPassword(uuidEncoder);
        Logger.debug("getSafeLoginUrl", "======getBindAccountAllUrl unionId = " + unionid);
        Logger.debug("getSafeLoginUrl", "======getBindAccountAllUrl uid = " + uuid);

        try {
            // This put replaces the raw uuid from the switch, so the request carries only the
            // encoded form.
            param.put("uuid", uuidEncoder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(param.toString());
    }

    /**
     * 绑定第三方账号
     */
    public static String getBindThirdPartyUrl(int type) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10001010);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            // openPlatform equals type for 1, 2 and 20; any other type sends no openPlatform
            // field.
            switch (type) {
                case 1: {
                    params.put("openPlatform", 1);
                    break;
                }
                case 2: {
                    params.put("openPlatform", 2);
                    break;
                }
                case 20: {
                    params.put("openPlatform", 20);
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getChannelUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10007006);
            params.put("userId", AppSettings.getInstance().getUserId());
            // The nested catch keeps a non-numeric AppSettings channel id from losing the other
            // fields: channel is left out while FuncTag and userId stay.
            try {
                params.put("channel", Integer.valueOf(AppSettings.getInstance().getChannelId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取房间状态
     */
    public static String getRoomStatusUrl(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            // Asks for a room's status, sending the AppSettings user id with no token.
            params.put("FuncTag", 80001001);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 家族成员列表
     */
    public static String getFamilyMembersUrl(int familyId, int start, int offset) {
        JSONObject params = buildBaseParams();
        try {
            // Pages through a family's members by start and offset with no login check.
            params.put("FuncTag", 10008004);
            params.put("familyId", familyId);
            params.put("start", start);
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 验证手机
     */
    public static String getVerifyPhoneUrl(String phoneNum, String verifyCode) {
        if (isNotLoggedIn()) {
            return null;
        }
        // The signature text is built by hand as key:value pieces with no separators, in the order
        // a, c, FuncTag, phoneNum, platform, token, userId, v, verifyCode. E.g. appId 1, channel
        // 7, phone p, token t, user 9 and version 100 give
        // a:1c:7FuncTag:40000025phoneNum:pplatform:2token:tuserId:9v:100verifyCode: before the
        // code is passed separately to EncodeString.EncodeMD5.
        String sv = "" + "a:" + RuntimeConfig.appId + "c:" + AppSettings.getInstance().getChannelId();
        sv = sv + "FuncTag:40000025";
        sv = sv + "phoneNum:" + phoneNum;
        sv = sv + "platform:2";
        sv = sv + "token:" + AppSettings.getInstance().getToken();
        sv = sv + "userId:" + AppSettings.getInstance().getUserId();
        sv = sv + "v:" + CommonUtil.getVersionCode();
        sv += "verifyCode:";
        // The c value in this text comes from AppSettings.getChannelId while the sent c field
        // comes from CommonSetting, so the text only mirrors the sent fields while those two
        // channel values agree.
        sv = EncodeString.EncodeMD5(sv, "" + verifyCode);
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000025);
            params.put("phoneNum", phoneNum);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("verifyCode", verifyCode);
            params.put("sv", sv);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取短信验证码
     */
    public static String getSmsCodeUrl(String phoneNum, int smsCode, long newUserId, int sessionId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000020);
            // The caller's sessionId goes out under the key ir.
            params.put("ir", sessionId);
            params.put("phoneNum", phoneNum);
            params.put("smsType", smsCode);
            // newUserId 0 means use the signed-in id; either way the id is sent as a string, e.g.
            // 0 with own id 9 gives "9" and 42 gives "42".
            params.put("userId", newUserId == 0 ? "" + AppSettings.getInstance().getUserId() : "" + newUserId);
            // No login check runs here; the signature is taken after all fields are put so that it
            // covers them.
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 绑定手机至个人账号
     */
    public static String getPhoneBindUrl(String phone, String smsCode) {
        if (isNotLoggedIn()) {
            return null;
        }
        if (TextUtils.isEmpty(AppSettings.getInstance().getToken()) && AppSettings.getInstance().getUserId() < 0) {
            return "";
        }

        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000024);
            params.put("phoneNum", phone);
            params.put("token", AppSettings.getInstance().getToken());
            // type is fixed at 30, and every field is put before sv so that the signature's input
            // includes them all.
            params.put("type", 30);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("verifyCode", smsCode);
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 用户账号屏蔽设置
     */
    public static String getUserStateUrl(long userId, int state) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10006066);
            // The state is set for the caller-given userId, authorised by the signed-in user's
            // token.
            params.put("userId", userId);
            params.put("state", state);
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 根据房间编号获取房间信息
     */
    public static String getRoomDetailUrl(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            // Looks up a room by number with no login check.
            params.put("FuncTag", 10005066);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 我关注的好友列表分页
     */
    public static String getPagedFriendsUrl(int page) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10003012);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("pageIndex", page);
            // The page size is fixed at 20 friends per page.
            params.put("countPerPage", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getGuardListUrl(int position, int offset) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Pages through the signed-in user's guard list by start and offset.
            params.put("FuncTag", 20031010);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("start", position);
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getGuardOperateUrl(long actorId, int type) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Applies operation type to the guard relation with actorId for the signed-in user.
            params.put("FuncTag", 20031009);
            params.put("actorId", actorId);
            params.put("type", type);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 根据用户ID列表获取用户
     *
     * @param ids 用户ID
     */
    public static String getUsersByIdsUrl(String ids) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10002033);
            // ids is sent as one string under userIds; its list format is up to the caller.
            params.put("userIds", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getYearMonthUrl(int year, int month) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10002036);
            // year is sent only when positive and month only within 1 to 12; e.g. year 7 with
            // month 13 sends year alone, and 0 for both sends only the tag.
            if (year > 0) {
                params.put("year", year);
            }
            if (month > 0 && month <= 12) {
                params.put("month", month);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getAreaListUrl(long area, int cityId, int pageIndex, int pageCount) {
        // The JSON form is used when direct API is on, otherwise a CDN path with version M/1; in
        // both forms a cityId of 0 is left out.
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 10002037);
                params.put("area", area);
                if (cityId != 0) {
                    params.put("cityId", cityId);
                }
                params.put("start", pageIndex);
                params.put("offset", pageCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            // The CDN segment puts the pairs in this order: e.g. appId 1, channel 7, area 3,
            // cityId 5, page 0 and count 20 give
            // a-1_c-7_area-3_cityId-5_start-0_offset-20_platform-2_v-100; with cityId 0 the cityId
            // pair and its separator disappear.
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-").
                        append(Integer.valueOf(AppSettings.getInstance().getChannelId()))
                        .append("_").append("area").append("-").append(area);
                if (cityId != 0) {
                    p.append("_").append("cityId").append("-").append(cityId);
                }
                p.append("_").append("start").append("-").append(pageIndex)
                        .append("_").append("offset").append("-")
                        .append(pageCount).append("_").append("platform").append("-").append(2)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1")
                    .append("/I/").append(10002037).append("/P/").append(p.toString()).append("/json.js");
            return url.toString();
        }
    }

    /**
     * @param location 用户位置 (城市名称)
     * @param start    开始位置
     * @param offset   总数
     */
    public static String getNearbyUrl(String location, int start, int offset, SourceInfo.SourceType source) {
        // Builds its own base fields instead of calling buildBaseParams, with a set to the literal
        // 2 rather than RuntimeConfig.appId. gender -1 is always sent and cityName only for a
        // non-empty location; the result is always the JSON form.
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", 2);
            params.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
            params.put("v", CommonUtil.getVersionCode());
            params.put("FuncTag", 20010401);
            params.put("start", start);
            params.put("offset", offset);
            params.put("gender", -1);
            if (!TextUtils.isEmpty(location)) {
                params.put("cityName", location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 根据分类入口获取对应房间列表
     *
     * @param cataId 分类ID
     * @param start  开始位置
     * @param offset 总数
     * @param source 使用api或web接口
     */
    /**
     * Rooms of one catalogue page by page, with the type of list the caller shows. Always the
     * direct API form; countPerPage rooms from pageIndex.
     */
    public static String getRoomProfileUrl(int cataId, int type, int pageIndex, int countPerPage) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010302);
            params.put("cataId", cataId);
            params.put("type", type);
            params.put("start", pageIndex);
            params.put("offset", countPerPage);
            // userId is added only for non-guest users, so a guest request carries no user id.
            if (!AppSettings.getInstance().isGuest()) {
                params.put("userId", AppSettings.getInstance().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getCategoryRoomUrl(int cataId, int start,
                                            int offset, SourceInfo.SourceType source, boolean forceVersion) {
        // The JSON form is used when source is API or direct API is on; otherwise the CDN form
        // below. The current city id is read once up front but used only for cataId 42.
        boolean useApi = source == SourceInfo.SourceType.API;
        int cityId = AppSettings.getInstance().getCurrentCityId();
        if (useApi || RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 20010302);
                params.put("cataId", cataId);
                params.put("start", start);
                params.put("offset", offset);
                if (42 == cataId) {
                    params.put("cityId", cityId);
                }
                // Guests and cataId 1551 send no userId, e.g. a signed-in user 9 browsing
                // catalogue 1551 sends none.
                if (!AppSettings.getInstance().isGuest() && cataId != 1551) {
                    params.put("userId", AppSettings.getInstance().getUserId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            // This is the CDN form. "a" is the literal 1 here, not RuntimeConfig.appId. Each optional
            // pair ends with its own "_", so "platform" always follows a separator. For cataId 42,
            // start 0, offset 20 and a logged-in user 9, the segment reads
            // "a-1_c-<ch>_cataId-42_start-0_offset-20_cityId-<city>_userId-9_platform-2_v-<ver>".
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(1).append("_").append("c").append("-").append(Integer.valueOf(AppSettings.getInstance().getChannelId()))
                        .append("_").append("cataId").append("-").append(cataId)
                        .append("_").append("start").append("-").append(start)
                        .append("_").append("offset").append("-").append(offset)
                        .append("_");
                if (42 == cataId) {
                    p.append("cityId").append("-").append(cityId).append("_");
                }
                if (!AppSettings.getInstance().isGuest() && cataId != 1551) {
                    p.append("userId").append("-").append(AppSettings.getInstance().getUserId()).append("_");
                }
                p.append("platform").append("-").append(2)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1")
                    .append("/I/").append(20010302).append("/P/");
            url.append(p.toString()).append("/json.js");
            return url.toString();
        }
    }

    public static String getHomeConfigUrl() {
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 50001004);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            // The CDN segment holds only the base pairs, e.g. a-1_c-7_platform-2_v-100, under
            // version path M/1 and tag 50001004.
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-").append(Integer.valueOf(AppSettings.getInstance().getChannelId()))
                        .append("_").append("platform").append("-").append(2)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1").append("/I/")
                    .append(50001004).append("/P/").append(p.toString()).append("/json.js");
            return url.toString();
        }
    }

    public static String getCategoryTagUrl(int cataId) {
        // The JSON form when direct API is on, otherwise the M/1 builder form; both send the
        // catalogue id alone.
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 20010303);
                params.put("cataId", cataId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(20010303)
                    .addParam("cataId", cataId)
                    .setApiVersion("M/1")
                    .toUrl();
        }
    }

    //守护模块  获取守护信息
    public static String getGuardInfoUrl() {
        // Fetches general guard information with no user fields at all.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20031001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getGuardBuyUrl(long actorId, long guardId, int period) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Buys guard guardId for actorId over period for the signed-in user.
            params.put("FuncTag", 20031002);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("actorId", actorId);
            params.put("guardId", guardId);
            params.put("period", period);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getGuardPriceUrl(long actorId) {
        JSONObject params = buildBaseParams();
        try {
            // Asks for the guard prices of actorId with no login check.
            params.put("FuncTag", 20031003);
            params.put("actorId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getActorInfoUrl(long actorId) {
        JSONObject params = buildBaseParams();
        try {
            // Fetches actor information by actorId with no login check.
            params.put("FuncTag", 51010501);
            params.put("actorId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * @param actorId 主播id
     * @param type    类型
     */
    public static String getGuardStatusUrl(long actorId, int type) {
        JSONObject params = buildBaseParams();
        try {
            // Reads guard status of the given type for actorId with no user fields.
            params.put("FuncTag", 20031004);
            params.put("actorId", actorId);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    public static String getRoomListUrl(int position, int offset) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Pages the signed-in user's room list by start and offset, with the token put last.
            params.put("FuncTag", 55000001);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("start", position);
            params.put("offset", offset);
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    public static String getRoomFeedUrl(int start, int offset, int needPush, int firstPage, boolean forceVersion1) {
        // The CDN form is used only when forceVersion1 is true and direct API is off; it sends
        // start and offset alone. needPush and firstPage reach the server only in the JSON form,
        // as firstView and roomListIndex.
        if (forceVersion1 && !RuntimeConfig.useDirectApi) {
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-")
                        .append(Integer.valueOf(AppSettings.getInstance().getChannelId()))
                        .append("_").append("start").append("-").append(start)
                        .append("_").append("offset").append("-").append(offset)
                        .append("_").append("platform").append("-").append(2)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1").append("/I/")
                    .append(55000002).append("/P/").append(p.toString()).append("/json.js");

            return url.toString();
        } else {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 55000002);
                params.put("start", start);
                params.put("offset", offset);
                params.put("firstView", needPush);
                params.put("roomListIndex", firstPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        }

    }

    public static String getUserGiftListUrl(int start, int offset, boolean forceVersion1) {
        // Both forms carry the same values under different names: start and offset for the M/1
        // builder, pageIndex and countPerPage for the JSON form.
        if (forceVersion1 && !RuntimeConfig.useDirectApi) {
            return JsonUrlBuilder.create()
                    .setRequestType(51070104)
                    .addParam("userId", AppSettings.getInstance().getUserId())
                    .addParam("start", start)
                    .addParam("offset", offset)
                    .setApiVersion("M/1")
                    .toUrl();
        } else {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 51070104);
                params.put("userId", AppSettings.getInstance().getUserId());
                params.put("pageIndex", start);
                params.put("countPerPage", offset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        }
    }


    public static String getRecommendListByTypeUrl(int displayCount, int attributeType, int pageIndex, int pageCount, boolean forceVersion1) {

        // displayCount is sent under the key type in both forms; attributeType reaches the server
        // only in the JSON form, as recommendAttribute.
        if (forceVersion1 && !RuntimeConfig.useDirectApi) {
            return JsonUrlBuilder.create()
                    .setRequestType(51070105)
                    .addParam("userId", AppSettings.getInstance().getUserId())
                    .addParam("type", displayCount)
                    .addParam("start", pageIndex)
                    .addParam("offset", pageCount)
                    .setApiVersion("M/1")
                    .toUrl();
        } else {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 51070105);
                params.put("userId", AppSettings.getInstance().getUserId());
                params.put("type", displayCount);
                params.put("recommendAttribute", attributeType);
                params.put("start", pageIndex);
                params.put("offset", pageCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        }
    }

    public static String getMyInfoUrl() {
        JSONObject params = buildBaseParams();
        try {
            // Sends CommonSetting's self id with no token or login check.
            params.put("FuncTag", 10005072);
            params.put("userId", CommonSetting.getInstance().getSelfId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getMessageHistoryUrl(int pageSize, int page, int type, long startTime,
                                              long endTime) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50006104);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("perPageCount", pageSize);
            params.put("curPage", page);
            params.put("msgType", type);
            // startTime and endTime are added only when positive, and endTime travels as
            // lastReadTime; 0 leaves either one out.
            if (startTime > 0)
                params.put("startTime", startTime);
            if (endTime > 0)
                params.put("lastReadTime", endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getUnreadCountUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Asks for unread counts with CommonSetting's self id and the AppSettings token.
            params.put("FuncTag", 50006105);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getMsgTypeUrl(int type) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads the messages of msgType type for the signed-in user.
            params.put("FuncTag", 50006103);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("msgType", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getNewsDetailUrl(long targetNewsId) {
        JSONObject params = buildBaseParams();
        long userId;
        // Guests send userId 0 in both the signed text and the userId field, so the two stay
        // equal.
        if (AppSettings.getInstance().isGuest()) {
            userId = 0;
        } else {
            userId = AppSettings.getInstance().getUserId();
        }
        String sv = "";
        try {
            // The signed text lists a, c, FuncTag, newsId, platform, userId and v as key:value
            // pieces with no separators, and the version code is passed separately to Md5Util.md5.
            // E.g. appId 1, channel 7, news 5 and user 9 give
            // a:1c:7FuncTag:52100104newsId:5platform:2userId:9v: as the first argument.
            sv = "a:" + RuntimeConfig.appId + "c:" + Integer.valueOf(CommonSetting.getInstance().getChannel())
                    + "FuncTag:52100104newsId:" + targetNewsId
                    + "platform:2userId:" + userId
                    + "v:";

            sv = Md5Util.md5(sv, "" + CommonUtil.getVersionCode());
            params.put("FuncTag", 52100104);
            params.put("userId", userId);
            params.put("newsId", targetNewsId);
            params.put("sv", sv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 加入收藏夹
     */
    public static String getRoomFollowUrl(long roomId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Adds roomId to the signed-in user's favourites, with the id from CommonSetting and
            // the token from AppSettings.
            params.put("FuncTag", 10003020);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 账户明细
     */
    public static String getAccountDetailUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Both id and token come from CommonSetting for this account detail request.
            params.put("FuncTag", 10005036);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 获取房间排行榜
     */
    public static String getRoomRankUrl(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            // Fetches a room's rank list by roomId with no login check.
            params.put("FuncTag", 51001013);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 连麦布局模板列表（MicTemplateRequest）
     */
    public static final int MIC_TEMPLATE_LIST_TAG = 51001014;

    /**
     * 获取连麦布局模板
     */
    public static String getMicTemplateUrl() {
        JSONObject params = buildBaseParams();
        try {
            // Uses the shared MIC_TEMPLATE_LIST_TAG constant as its FuncTag, with no other fields.
            params.put("FuncTag", MIC_TEMPLATE_LIST_TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getShareReportUrl(int sharePlatform, long roomId, int shareType, long linkType, long linkId) {

        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010021);
            params.put("shareType", shareType);
            params.put("sharePlatform", sharePlatform);
            // The roomId argument goes out as shareSourceId.
            params.put("shareSourceId", roomId);
            if (!AppSettings.getInstance().isGuest()) {
                params.put("userId", AppSettings.getInstance().getUserId());
            }
            // Share types 5 and 6 add two string fields, linkType as sharelink and linkId as
            // shareReason; e.g. linkType 3 becomes "3". Other share types send neither.
            if (shareType == 5 || shareType == 6) {
                params.put("sharelink", String.valueOf(linkType));
                params.put("shareReason", String.valueOf(linkId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getLogoutUrl() {
        JSONObject params = buildBaseParams();
        try {
            // Carries only the base fields and the tag, with no user id or token.
            params.put("FuncTag", 50002012);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getDeviceStatusUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads device status for the signed-in user.
            params.put("FuncTag", 50001029);
            params.put("token", AppSettings.getInstance().getToken());
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getDeviceUidStatusUrl(String deviceUId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads the status of the caller-given deviceUId for the signed-in user.
            params.put("FuncTag", 50001028);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("deviceUId", deviceUId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    /**
     * 订阅房间列表
     */
    public static String getSubscribeUrl(boolean forceVersion1) {
        // The CDN form with M/1 is used only when forceVersion1 is true and direct API is off, and
        // its segment holds only the base pairs, with no user id; the JSON form sends
        // CommonSetting's self id.
        if (forceVersion1 && !RuntimeConfig.useDirectApi) {
            StringBuilder p = new StringBuilder();
            try {
                p.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-")
                        .append(Integer.valueOf(AppSettings.getInstance().getChannelId()))
                        .append("_").append("platform").append("-").append(2)
                        .append("_").append("v").append("-").append(CommonUtil.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder url = new StringBuilder();
            url.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1").append("/I/")
                    .append(55000006).append("/P/").append(p.toString()).append("/json.js");

            return url.toString();
        } else {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 55000006);
                params.put("userId", CommonSetting.getInstance().getSelfId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        }
    }

    /**
     * Goes to ServerUrl.KK_GAME rather than HTTP_SERVER. userId and sendUserId are both
     * caller-given, while the token attached is the signed-in user's.
     */
    public static String getGameInviteUrl(String ticket, long userId, long sendUserId, long roomId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 86000054);
            params.put("userId", userId);
            params.put("sendUserId", sendUserId);
            params.put("roomId", roomId);
            params.put("ticket", ticket);
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.KK_GAME.getUrl() + urlEncode(params.toString());
    }


    /**
     * 关注状态
     */
    public static String getActorRelationUrl(long actorId, long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020101);
            params.put("actorId", actorId);
            // A userId of -1 leaves the field out, so the relation is asked about actorId alone.
            if (userId != -1) {
                params.put("userId", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 查询用户游戏ticket
     */
    public static String getGameTicketUrl(String game_id, long userId) {
        // Also goes to ServerUrl.KK_GAME; the game_id argument is sent under the key ticket with
        // the caller-given userId.
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 86000053);
            params.put("userId", userId);
            params.put("ticket", game_id);
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.KK_GAME.getUrl() + urlEncode(params.toString());
    }

    public static String getNobilityStateUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads the signed-in user's nobility state.
            params.put("FuncTag", 51010401);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getNobilityListUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Lists nobility entries for the signed-in user.
            params.put("FuncTag", 51010402);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getUserVerifyInfoUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // The signed text takes token and id from CommonSetting while the sent fields use
            // AppSettings; it lists a, c, FuncTag, platform, token, userId and v as key:value
            // pieces, with the version code passed separately to Md5Util.md5.
            String sv = "";
            sv = "a:" + RuntimeConfig.appId + "c:" + Integer.valueOf(CommonSetting.getInstance().getChannel())
                    + "FuncTag:51010601platform:2token:" + CommonSetting.getInstance().getToken()
                    + "userId:" + CommonSetting.getInstance().getSelfId()
                    + "v:";

            sv = Md5Util.md5(sv, "" + CommonUtil.getVersionCode());
            params.put("FuncTag", 51010601);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("sv", sv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 提现验证码
     */
    public static String getBankVerifyUrl(String code) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010604);
            // The withdrawal verification code goes out as verifyCode with the signed-in id and
            // token.
            params.put("verifyCode", code);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 绑定提现银行卡
     */
    public static String getBindBankCardUrl(String code) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010605);
            // The card number passed in as code is sent under bankCard.
            params.put("bankCard", code);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getBindBankCardInfoUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads the bank card bound to the signed-in user.
            params.put("FuncTag", 51010603);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getActorWithdrawInfoUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Reads withdrawal information for the signed-in user.
            params.put("FuncTag", 51010606);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    //提现接口，签名用MD5
    public static String getWithdrawUrl(int money) {
        if (isNotLoggedIn()) {
            return null;
        }
        // The signature text follows the order a, c, FuncTag, platform, token, userId, v,
        // withdrawAmount, with no separators, and the amount is passed separately to
        // EncodeString.EncodeMD5. E.g. money 500 hashes the text ending in withdrawAmount:
        // together with "500"; c here comes from AppSettings.getChannelId.
        String sv = "" + "a:" + RuntimeConfig.appId + "c:" + AppSettings.getInstance().getChannelId();
        sv = sv + "FuncTag:51010607";
        sv = sv + "platform:2";
        sv = sv + "token:" + AppSettings.getInstance().getToken();
        sv = sv + "userId:" + AppSettings.getInstance().getUserId();
        sv = sv + "v:" + CommonUtil.getVersionCode();
        sv += "withdrawAmount:";
        sv = EncodeString.EncodeMD5(sv, "" + money);
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010607);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", AppSettings.getInstance().getToken());
            params.put("withdrawAmount", money);
            params.put("sv", sv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }


    public static String getShopOrderUrl(long subShopId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52060523);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
            // platform is put again with the same value 2 that buildBaseParams set, and all fields
            // precede sv so that the signature sees them.
            params.put("platform", 2);
            params.put("subShopId", subShopId);
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getShopItemUrl(long subShopId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52060522);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
            // Same field set as getShopOrderUrl under tag 52060522, also signed after every other
            // put.
            params.put("platform", 2);
            params.put("subShopId", subShopId);
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getShopRechargeUrl(long money) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52060516);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
            // The amount is put before sv so that the signed input includes it.
            params.put("money", money);
            params.put("sv", SignUtil.signWithMd5(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getPagedTypeUrl(int type, int position, int offset) {
        JSONObject params = buildBaseParams();
        try {
            // position and offset go out as pageIndex and countPerPage with no login check.
            params.put("FuncTag", 50002003);
            params.put("type", type);
            params.put("pageIndex", position);
            params.put("countPerPage", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getActivityListUrl(int actId, int pageIndex, int countPerPage) {
        JSONObject params = buildBaseParams();
        try {
            // Pages through the entries of activity actId.
            params.put("FuncTag", 50002004);
            params.put("actId", actId);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", countPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getMyGiftUrl() {
        JSONObject params = buildBaseParams();
        try {
            // Sends the AppSettings user id with no token or login check.
            params.put("FuncTag", 51090304);
            params.put("userId", AppSettings.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getNewUserGuideUrl() {
        JSONObject params = buildBaseParams();
        try {
            // Carries only the base fields and the tag.
            params.put("FuncTag", 51090305);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    /**
     * 游戏详情
     */
    public static String getGameDetailUrl(long gameId) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51070305);
            params.put("userId", AppSettings.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // gameId is sent only when positive; 0 or below asks without it.
            if (gameId > 0)
                params.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getPagedBannerUrl(int position, int count) {
        // The JSON form when direct API is on, otherwise the builder with the version path M/30.
        if (RuntimeConfig.useDirectApi) {
            JSONObject params = buildBaseParams();
            try {
                params.put("FuncTag", 50002014);
                params.put("pageIndex", position);
                params.put("countPerPage", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
        } else {
            return JsonUrlBuilder.create()
                    .setRequestType(50002014)
                    .addParam("pageIndex", position)
                    .addParam("countPerPage", count)
                    .setApiVersion("M/30")
                    .toUrl();
        }
    }

    public static String getCustomListUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Lists custom entries for the signed-in user using CommonSetting's id and token.
            params.put("FuncTag", 50002015);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getSelfId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getPropOperateUrl(long propId, int propType, int operateType) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject params = buildBaseParams();
        try {
            // Applies operateType to prop propId of propType for the signed-in user.
            params.put("FuncTag", 51011304);
            params.put("userId", CommonSetting.getInstance().getSelfId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("propId", propId);
            params.put("propType", propType);
            params.put("operateType", operateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String getAppealSubmitUrl(ExtraDataBean extraDataBean) {
        // No login check applies, and the base is ServerUrl.getServerUrl(). ExtraDataBean fields
        // are mapped to appeal keys: timestamp to userId, title to appealPhoneNum, subtitle to
        // name, imageUrl to identity, linkUrl to mobiles, remark to passwords and items to
        // chargeList. Every one after the first two is left out when empty or null.
        JSONObject jsonObject = buildBaseParams();
        try {
            jsonObject.put("FuncTag", 51010109);
            jsonObject.put("userId", extraDataBean.timestamp);
            jsonObject.put("appealPhoneNum", extraDataBean.title);
            if (!TextUtils.isEmpty(extraDataBean.subtitle)) {
                jsonObject.put("name", extraDataBean.subtitle);
            }
            if (!TextUtils.isEmpty(extraDataBean.imageUrl)) {
                jsonObject.put("identity", extraDataBean.imageUrl);
            }
            if (!TextUtils.isEmpty(extraDataBean.linkUrl)) {
                jsonObject.put("mobiles", extraDataBean.linkUrl);
            }
            if (!TextUtils.isEmpty(extraDataBean.remark)) {
                jsonObject.put("passwords", extraDataBean.remark);
            }
            if (extraDataBean.items != null) {
                jsonObject.put("chargeList", extraDataBean.items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
    }

    public static String getAppealStatusUrl(String code) {
        JSONObject jsonObject = buildBaseParams();
        try {
            jsonObject.put("FuncTag", 51010110);
            // Looks up an appeal by its code, with no user fields.
            jsonObject.put("appealCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
    }

    public static String getAppealModeConfUrl() {
        JSONObject jsonObject = buildBaseParams();
        try {
            // Fetches the appeal mode configuration with only the base fields and the tag.
            jsonObject.put("FuncTag", 51010111);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
    }

    public static String getSafeCenterUrl() {
        JSONObject jsonObject = buildBaseParams();
        try {
            // No login check runs here, so the CommonSetting token put may be empty.
            jsonObject.put("FuncTag", 51050513);
            jsonObject.put("userId", CommonSetting.getInstance().getSelfId());
            jsonObject.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
    }

    public static String getSignListUrl(int pageIndex, int countPerPage) {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject jsonObject = buildBaseParams();
        try {
            // Pages through the signed-in user's sign list with the given page index and size.
            jsonObject.put("FuncTag", 51011501);
            jsonObject.put("userId", CommonSetting.getInstance().getSelfId());
            jsonObject.put("token", CommonSetting.getInstance().getToken());
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("countPerPage", countPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(jsonObject.toString());
    }

    public static String getSignCertificateUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject jsonObject = buildBaseParams();
        try {
            // Reads the signed-in user's sign certificate.
            jsonObject.put("FuncTag", 51011502);
            jsonObject.put("token", CommonSetting.getInstance().getToken());
            jsonObject.put("userId", CommonSetting.getInstance().getSelfId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(jsonObject.toString());
    }

    public static String getCreateSignCertificateUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject jsonObject = buildBaseParams();
        try {
            // Creates a sign certificate for the signed-in user.
            jsonObject.put("FuncTag", 51011503);
            jsonObject.put("userId", CommonSetting.getInstance().getSelfId());
            jsonObject.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(jsonObject.toString());
    }

    public static String getStoryBindInfoUrl() {
        if (isNotLoggedIn()) {
            return null;
        }
        JSONObject jsonObject = buildBaseParams();
        try {
            // Gated like the other token requests but built on ServerUrl.getServerUrl() instead of
            // HTTP_SERVER.
            jsonObject.put("FuncTag", 51011603);
            jsonObject.put("userId", CommonSetting.getInstance().getSelfId());
            jsonObject.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
    }
}
