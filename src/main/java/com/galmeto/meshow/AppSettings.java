/*
 * Holds one process-wide instance, built by init and read through getInstance, which returns null
 * until init has run. State comes in three kinds: keys in the private prefs file, each written at
 * once by a put helper; in-memory fields and sets, which start fresh in every process; and values
 * read from or written to CommonSetting.getInstance() on each call. Many public getters are
 * aliases that funnel into a few base methods such as getUserId, getToken, getNickname, getPhone,
 * getMoney and isVisitor. Changing one of those base methods changes every alias built on it.
 */
package com.galmeto.meshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.cfg.SplashManager;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRoom;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings of the show app, kept in the "meshow_setting" SharedPreferences file. The signed-in
 * user's identity, token, profile and the values that CommonSetting already holds are read from
 * and written to CommonSetting, so both classes see one value; this class adds the switches,
 * guides and login details that only the app screens use. Setters write their key at once.
 */
public class AppSettings {
    private static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Set once by init and never cleared, so the first context passed stays for the life of the
     * process.
     */
    private static AppSettings instance;

    /**
     * Changing this name makes the class open a different file, so values stored under the old
     * name are no longer read.
     */
    private final String prefsName = "meshow_setting";

    /**
     * Holds the application context when one exists, so the static instance does not keep an
     * activity alive; setCacheValid uses it to read the apk source.
     */
    private final Context context;

    private final SharedPreferences prefs;

    /**
     * Own profile last saved by saveMyProfile; null until a name card of the signed-in user has
     * been loaded.
     */
    private CloneableRoomState userInfo;

    /** Games of the room menu, by id; filled by setItemList. */
    private final Map<Long, GameInfo> games = new HashMap<Long, GameInfo>();

    /** Rooms whose video the user blocked in this process. */
    private final Set<Long> blockedRooms = new HashSet<Long>();

    /** Rooms entered in this process, for the first-enter guide. */
    private final Set<Long> enteredRooms = new HashSet<Long>();

    // in-memory state of this process
    private boolean appStarted;
    private boolean launched;
    /**
     * Starts true, and setCacheValid is the only method that changes it.
     */
    private boolean cacheValid = true;
    private boolean inRoom;
    private boolean updatePending;
    /**
     * Starts true, unlike the other pending flags, and stays true until setVersionCheckPending
     * clears it.
     */
    private boolean versionCheckPending = true;
    private boolean passwordPending;
    private boolean passwordRequired;
    private boolean verifyPending;
    private boolean pendingLogout;
    private boolean pendingReset;
    private boolean justRegistered;
    private boolean newUserGuide;
    private boolean guestEntered;
    private int pendingCount;
    private int newMessageCount;
    private int imNewMessageCount;
    private int dynamicCount;
    private long findPwdUserId;
    private long gameStartTime;
    private int gameType;
    private long currentMoney;
    private String currentSelection;
    /**
     * In-memory copy of encodedPasswordKey, loaded in the constructor and updated together with
     * the file by setEncodedPassword.
     */
    private String encodedPassword;
    private int familyMemberState;
    private int familyMemberGrade;
    private int familyId;
    private String familyName;
    private int orderType;
    private int orderId;
    private int luckNewIdType;

    // keys
    private final String savedVersionCodeKey = "saved_version_code";
    private final String apkSourceKey = "apk_source";
    private final String appUpdateReferenceKey = "app_update_reference";
    private final String areaIdKey = "area_id";
    private final String areaNameKey = "area_name";
    private final String areaSelectedKey = "area_selected";
    private final String savedAreaKey = "saved_area";
    private final String guideShownKey = "guide_shown";
    private final String showStartDialogKey = "show_start_dialog";
    private final String hasShowGpsKey = "has_show_gps";
    private final String hasShowExchangeGoldKey = "has_show_exchange_gold";
    private final String idPictureSampleVerifiedKey = "id_picture_sample_verified";
    private final String lastFlutterTimeKey = "last_flutter_time";
    private final String lastGameTimeKey = "last_game_time";
    private final String loginWithoutLogoutKey = "login_without_logout";
    private final String firstLoginShowFirstPaymentKey = "first_login_show_first_payment";
    private final String firstRechargeGuideKey = "first_recharge_guide";
    private final String firstRecommendRoomKey = "first_recommend_room";
    private final String showFirstRecommendGuideKey = "show_first_recommend_guide";
    private final String showExitLiveRoomGuideKey = "show_exit_live_room_guide";
    private final String showRichLevelUpdateSendGiftTipKey = "show_rich_level_update_send_gift_tip";
    private final String showSetPasswordTipKey = "show_set_password_tip";
    private final String showBonusGuideKey = "show_bonus_guide";
    private final String guardSwitchOnKey = "guard_switch_on";
    private final String roomListShowInfoKey = "room_list_show_info";
    private final String searchTabKey = "search_tab";
    private final String notifyTimeKey = "notify_time";
    private final String deviceInfoSentKey = "device_info_sent";
    private final String ipVersionKey = "ip_version";
    private final String newMessageShownKey = "new_message_shown";
    private final String hasPasswordKey = "has_password";
    private final String passwordSetKey = "password_set";
    private final String stealthOnKey = "stealth_on";
    private final String balanceKey = "balance";
    private final String qqLoginEnabledKey = "qq_login_enabled";
    private final String wechatLoginEnabledKey = "wechat_login_enabled";
    private final String weiboLoginEnabledKey = "weibo_login_enabled";
    private final String wechatBoundKey = "wechat_bound";
    private final String qqAccountKey = "qq_account";
    private final String wechatAccountKey = "wechat_account";
    private final String weiboAccountKey = "weibo_account";
    private final String encodedPasswordKey = "encoded_password";
    private final String danmakuShownKey = "danmaku_shown";

    /**
     * Only the encoded password is read eagerly; every other stored key is read from prefs at the
     * moment its getter runs.
     */
    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        encodedPassword = prefs.getString(encodedPasswordKey, null);
    }

    /**
     * Builds the instance once; CommonSetting must be set up before (AppInitializer.initApp).
     */
    public static void init(Context context) {
        // Only the first call builds the instance, and later calls are ignored whatever context
        // they pass.
        if (instance == null) {
            // Falls back to the given context only when it has no application context.
            instance = new AppSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Looks CommonSetting up on every call instead of caching it, so each delegation uses the
     * instance CommonSetting holds at that moment.
     */
    private CommonSetting common() {
        return CommonSetting.getInstance();
    }

    /**
     * Each put opens its own editor and calls apply, so the value is visible to prefs reads at
     * once while the disk write happens in the background; writing several keys means several
     * separate applies.
     */
    private void putBoolean(String key, boolean value) {
        Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    private void putInt(String key, int value) {
        Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    private void putLong(String key, long value) {
        Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    private void putString(String key, String value) {
        Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /* ---------------- signed-in user ---------------- */

    public long getUserId() {
        // Base of the id aliases below, from getSelfId to getPinnedUserId and getUserIdText, which
        // all return this same value.
        return common().getSelfId();
    }

    public long getSelfId() {
        return getUserId();
    }

    public UserBean getSelfProfile() {
        return common().getProfile();
    }

    public long getCurrentId() {
        return getUserId();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public long getLoginUserId() {
        return getUserId();
    }

    public long getOwnUserId() {
        return getUserId();
    }

    public long getMyUserId() {
        return getUserId();
    }

    public long getStatUserId() {
        return getUserId();
    }

    public long getLoginAccountId() {
        return getUserId();
    }

    /** The stealth user is shown under the own id in room lists. */
    public long getStealthId() {
        return getUserId();
    }

    public long getSelfUserId() {
        return getUserId();
    }

    public long getPinnedUserId() {
        return getUserId();
    }

    public String getUserIdText() {
        return String.valueOf(getUserId());
    }

    /** Empty when nobody is signed in, so the callers send no request. */
    public String getAnchorId() {
        // For example, with needsLogin false but a user id of 0, isVisitor is true and the result
        // is "", not "0".
        return isVisitor() ? "" : String.valueOf(getUserId());
    }

    public String getHistoryKey() {
        return common().getRoomHistory();
    }

    public boolean isSelf(long userId) {
        // Ids of 0 or below never count as self, so a visitor whose id is 0 does not match a
        // member id of 0.
        return userId > 0 && userId == getUserId();
    }

    public boolean isMe(long userId) {
        return isSelf(userId);
    }

    public String getToken() {
        return common().getToken();
    }

    public String getSessionToken() {
        return getToken();
    }

    public String getAuthToken() {
        return getToken();
    }

    public String getThirdLoginToken() {
        // Returns the session token only when CommonSetting reports an open platform other than
        // -1; otherwise it returns null.
        return common().getOpenPlatform() != -1 ? getToken() : null;
    }

    public boolean isSessionValid() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one means no valid
        // session.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isLoggedIn() {
        return common().isLoggedIn();
    }

    public boolean needsLogin() {
        return common().needsLogin();
    }

    public boolean isLoginRequired() {
        return needsLogin();
    }

    /** A visitor has no signed-in account: login is needed or no user id is known. */
    public boolean isVisitor() {
        // Either condition alone makes a visitor; for example, a stored id of 42 with needsLogin
        // true is still a visitor.
        return needsLogin() || getUserId() <= 0;
    }

    /** A guest has no stored login identity (no account, uid or phone). */
    public boolean isGuest() {
        return common().isAnonymous();
    }

    public boolean isFreeUser() {
        return isVisitor();
    }

    public boolean isUserReady() {
        return !isVisitor();
    }

    /** The visitor id given by the mobile guest login, or 0. */
    public long getGuestUserId() {
        String id = ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorIdKey);
        // A missing value, or text that is not a whole number, yields 0 instead of an exception.
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean needShowGuide() {
        // Both conditions must hold; once setGuideShown has stored true, this returns false until
        // the prefs file is cleared.
        return common().isNeedShowGuide() && !prefs.getBoolean(guideShownKey, false);
    }

    public void setGuideShown() {
        putBoolean(guideShownKey, true);
    }

    public UserBean getUserBean() {
        return common().getProfile();
    }

    public UserBean getCurrentUser() {
        return common().getProfile();
    }

    public UserBean getProfile() {
        return common().getProfile();
    }

    public UserBean getLoginInfo() {
        // Returns null for visitors even when CommonSetting still holds a profile object.
        return isVisitor() ? null : common().getProfile();
    }

    public UserBean getLoginUser() {
        return getLoginInfo();
    }

    /** The signed-in user as a room member, for the user card and chat items. */
    public RoomMember getUserProfile() {
        // A new object is built on every call from the current delegated values, so edits to the
        // returned member are not kept anywhere.
        RoomMember member = new RoomMember(getUserId(), getNickname());
        member.setNickname(getNickname());
        member.setGender(getGender());
        member.setAvatarUrl(getAvatarUrl());
        member.setAvatar(getAvatarUrl());
        // the bound phone and the guard switch the settings screens read (guard state 0 is on)
        member.setPhoneNum(getPhone());
        member.setGuardState(isGuardSwitchOn() ? 0 : 1);
        return member;
    }

    public CloneableRoomState getUserInfo() {
        return userInfo;
    }

    /**
     * The same object is kept here for getUserInfo and also handed to CommonSetting.
     */
    public void saveMyProfile(CloneableRoomState profile) {
        this.userInfo = profile;
        common().saveMyProfile(profile);
    }

    public String getNickname() {
        return common().getNickName();
    }

    public String getNickName() {
        return getNickname();
    }

    public String getUserName() {
        return getNickname();
    }

    public void setNickname(String nickname) {
        common().setNickName(nickname);
    }

    public String getAvatarUrl() {
        return common().getAvatarUrl();
    }

    public String getPortrait() {
        return getAvatarUrl();
    }

    public void setAvatarUrl(String url) {
        common().setAvatarUrl(url);
    }

    public int getGender() {
        return common().getSex();
    }

    public int getSex() {
        return getGender();
    }

    public void setGender(int gender) {
        common().setSex(gender);
    }

    public int getCityId() {
        return common().getCityId();
    }

    public int getCurrentCityId() {
        return getCityId();
    }

    public void setCityId(int cityId) {
        common().setCityId(cityId);
    }

    public int getRichLevel() {
        return common().getRichLevel();
    }

    public int getUserLevel() {
        return common().getUserRankLevel();
    }

    public int getPrivilegeLevel() {
        return common().getUserRankLevel();
    }

    public int getActorTag() {
        return common().getActorTag();
    }

    public int getActorFlag() {
        return common().isVisibleActor() ? 1 : 0;
    }

    public int getRoleType() {
        return getActorTag();
    }

    public int getVipType() {
        UserBean profile = common().getProfile();
        return profile != null ? profile.getVipLevel() : 0;
    }

    public long getRegisterTime() {
        UserBean profile = common().getProfile();
        return profile != null ? profile.getCreateTime() : 0;
    }

    public String getPhone() {
        return common().getPhoneNum();
    }

    public String getPhoneNum() {
        return getPhone();
    }

    public String getPhoneNumber() {
        return getPhone();
    }

    public String getVerifyPhone() {
        String phone = getPhone();
        // Maps a null phone to "" so callers can use the text directly; an empty phone also stays
        // "".
        return phone != null ? phone : "";
    }

    public void setPhoneNum(String phone) {
        common().setPhoneNum(phone);
    }

    public boolean isPhoneBound() {
        return !TextUtils.isEmpty(getPhone());
    }

    public boolean isPhoneAccount() {
        // True only when a phone is bound and no account name is stored, for example phone "138…"
        // with account name null.
        return isPhoneBound() && TextUtils.isEmpty(common().getAccountName());
    }

    public boolean needsPhoneBinding() {
        return !isPhoneBound();
    }

    public int getPhoneState() {
        // Encodes isPhoneBound as 1 for bound and 0 for not bound.
        return isPhoneBound() ? 1 : 0;
    }

    public int getIdentityState() {
        return common().getUserVerifyType();
    }

    public boolean isVerifyRequired() {
        // Every signed-in user needs verification; visitors do not.
        return !isVisitor();
    }

    public boolean isAccountProtect() {
        return isPhoneBound();
    }

    public String getAccountName() {
        return common().getAccountName();
    }

    public void setAccount(String account) {
        common().setAccount(account);
    }

    public int getLoginType() {
        return common().getLoginType();
    }

    public int getOpenPlatform() {
        return common().getOpenPlatform();
    }

    public String getChannel() {
        return common().getChannel();
    }

    public String getChannelCode() {
        return getChannel();
    }

    public String getChannelId() {
        return getChannel();
    }

    public String getLoginChannel() {
        return getChannel();
    }

    public String getSourceChannel() {
        return getChannel();
    }

    public String getApkSource() {
        // Null until setCacheValid has stored the source for the first time.
        return prefs.getString(apkSourceKey, null);
    }

    public String getDeviceUuid() {
        return common().getDeviceUuid();
    }

    public boolean isStealth() {
        return common().isStealth();
    }

    public boolean isStealthMode() {
        return isStealth();
    }

    public boolean isInvisible() {
        return isStealth();
    }

    public boolean isStealthHidden() {
        return common().isHidden();
    }

    public boolean isStealthFirstHint() {
        return common().isStealthFirst();
    }

    public boolean isStealthOn() {
        // Reads a flag kept in this class's own file, separate from the stealth values that
        // isStealth and isStealthHidden read from CommonSetting.
        return prefs.getBoolean(stealthOnKey, false);
    }

    public void setStealthOn(boolean on) {
        putBoolean(stealthOnKey, on);
    }

    public boolean isFollowing(long userId) {
        return common().isFollowedUser(userId);
    }

    public boolean isFollowed(long userId) {
        return isFollowing(userId);
    }

    public boolean isAttentioned(long userId) {
        return isFollowing(userId);
    }

    /** Follow state is held here, so the store of friends is this object. */
    public AppSettings getFriendStore() {
        // Returning this lets callers use the follow methods above through a store-shaped call.
        return this;
    }

    public String getFollowIds() {
        return common().getFollowIdsText();
    }

    public void setFollowIds(StringBuilder ids) {
        common().setFollowIds(ids);
    }

    /** The story guide hides an offline actor the user already follows. */
    public boolean isActorHidden(long actorId) {
        return isFollowing(actorId);
    }

    public RoomMember findUser(long userId) {
        // Only the signed-in user can be found, rebuilt through getUserProfile; any other id gives
        // null.
        return isSelf(userId) ? getUserProfile() : null;
    }

    /* ---------------- login details ---------------- */

    public String getOpenUid() {
        return common().getUserId();
    }

    public String getOpenToken() {
        // Returns the WeChat union id; getOpenExtra returns the QQ access token, and the getLogin
        // aliases below return the same three values.
        return common().getWeChatUnionId();
    }

    public String getOpenExtra() {
        return common().getQqToken();
    }

    public String getLoginUid() {
        return getOpenUid();
    }

    public String getLoginToken() {
        return getOpenToken();
    }

    public String getLoginExtraInfo() {
        return getOpenExtra();
    }

    public String getUnionId() {
        return common().getWeChatUnionId();
    }

    public String getQqUuid() {
        return common().getQqOpenId();
    }

    public String getWeiboUuid() {
        return common().getWeiboUid();
    }

    public String getWechatUuid() {
        return common().getWxOpenId();
    }

    public String getSessionId() {
        return getToken();
    }

    public String getQqOpenId() {
        return common().getQqOpenId();
    }

    public String getQqAccessToken() {
        return common().getQqToken();
    }

    public void saveQqToken(String openId, String accessToken, int expires) {
        common().setQqInfo(openId, accessToken, expires);
    }

    public String getWechatOpenId() {
        return common().getWxOpenId();
    }

    /** The encoded password of the last account login; sent by loginByAccountName. */
    public String getEncodedPassword() {
        return encodedPassword;
    }

    /** The encoded password of the last account login, as getEncodedPassword; MainActivity sends it by loginByAccountName. */
    public String getLastLoginPassword() {
        return encodedPassword;
    }

    public String getAccountPassword() {
        return encodedPassword;
    }

    public void setEncodedPassword(String password) {
        // The field and the file are updated together, so getEncodedPassword and the next process
        // start agree; a null password removes the key from the file.
        encodedPassword = password;
        putString(encodedPasswordKey, password);
    }

    public void setPassword(String password) {
        setEncodedPassword(password);
    }

    public boolean hasPassword() {
        // True if the local flag was set, or if CommonSetting reports that no password needs to be
        // set.
        return prefs.getBoolean(hasPasswordKey, false) || !common().isNeedSetPassword();
    }

    public void setHasPassword(boolean hasPassword) {
        putBoolean(hasPasswordKey, hasPassword);
    }

    public boolean isDefaultPassword() {
        return common().isNeedSetPassword();
    }

    public boolean isAutoGeneratedPassword() {
        return isDefaultPassword();
    }

    public boolean mustSetPassword() {
        // Stays false once setPasswordSet(true) has been stored, even while CommonSetting still
        // asks for a password.
        return common().isNeedSetPassword() && !prefs.getBoolean(passwordSetKey, false);
    }

    public void setNeedSetPassword(boolean need) {
        common().setNeedSetPassword(need);
    }

    public void setPasswordSet(boolean set) {
        putBoolean(passwordSetKey, set);
    }

    public void setShowSetPasswordTip(boolean show) {
        putBoolean(showSetPasswordTipKey, show);
    }

    public boolean isPasswordCheckDue() {
        // The tip flag defaults to true, so a signed-in user who must set a password is due for
        // the check until setShowSetPasswordTip(false) is called.
        return !isVisitor() && mustSetPassword() && prefs.getBoolean(showSetPasswordTipKey, true);
    }

    public boolean isPasswordPending() {
        return passwordPending;
    }

    public void setPasswordPending(boolean pending) {
        passwordPending = pending;
    }

    public void setPasswordRequired(boolean required) {
        passwordRequired = required;
    }

    public boolean isVerifyPending() {
        // Either in-memory flag alone makes verification pending; both flags reset with the
        // process.
        return verifyPending || passwordRequired;
    }

    public void setLoginAccount(String account, int platform) {
        // Only platform codes 1, 2 and 20 are stored, each under its own key; any other code
        // writes nothing.
        switch (platform) {
            case 1:
                putString(qqAccountKey, account);
                break;
            case 2:
                putString(weiboAccountKey, account);
                break;
            case 20:
                putString(wechatAccountKey, account);
                break;
            default:
                break;
        }
    }

    public String getQqAccount() {
        return prefs.getString(qqAccountKey, null);
    }

    public String getWeiboAccount() {
        return prefs.getString(weiboAccountKey, null);
    }

    public String getWechatAccount() {
        return prefs.getString(wechatAccountKey, null);
    }

    public boolean isQqBound() {
        return common().isQqBound();
    }

    public void setQqBound(boolean bound) {
        common().setQqBound(bound);
    }

    public boolean isWeiboBound() {
        return common().isWeiboBound();
    }

    public void setWeiboBound(boolean bound) {
        common().setWeiboBound(bound);
    }

    public boolean isWechatBound() {
        return common().isWxBound();
    }

    public void setWechatBound(boolean bound) {
        // Writes the bound state both to CommonSetting and to wechatBoundKey in this file.
        common().setWxBound(bound);
        putBoolean(wechatBoundKey, bound);
    }

    public void setQqLoginEnabled(boolean enabled) {
        putBoolean(qqLoginEnabledKey, enabled);
    }

    public void setWeiboLoginEnabled(boolean enabled) {
        putBoolean(weiboLoginEnabledKey, enabled);
    }

    public void setWechatLoginEnabled(boolean enabled) {
        putBoolean(wechatLoginEnabledKey, enabled);
    }

    public long getLoginWithoutLogout() {
        return prefs.getLong(loginWithoutLogoutKey, 0);
    }

    public boolean isLoginWithoutLogout() {
        // Any nonzero stored value counts as set, including the widened login type from the int
        // overload.
        return getLoginWithoutLogout() != 0;
    }

    public void setLoginWithoutLogout(long value) {
        putLong(loginWithoutLogoutKey, value);
    }

    public void setLoginWithoutLogout(int loginType) {
        setLoginWithoutLogout((long) loginType);
    }

    public boolean isLogoutPending() {
        return pendingLogout;
    }

    public void setPendingLogout(boolean pending) {
        pendingLogout = pending;
    }

    public boolean getPendingReset() {
        return pendingReset;
    }

    public void setJustRegistered(boolean justRegistered) {
        this.justRegistered = justRegistered;
        // The reset flag follows the last value passed here, so getPendingReset reports whether
        // the user was most recently marked as just registered.
        pendingReset = justRegistered;
    }

    public void setFindPwdUserId(long userId) {
        findPwdUserId = userId;
    }

    /* ---------------- money ---------------- */

    /**
     * The user's money, as CommonSetting keeps it in the profile (getActorStartTime, which the
     * gift and red packet checks read, and which saveMyProfile takes from the login).
     */
    public long getMoney() {
        UserBean profile = common().getProfile();
        return profile != null ? profile.getStartTime() : 0;
    }

    public void setMoney(long money) {
        UserBean profile = common().getProfile();
        // With no profile loaded, only the balance key is written, and getMoney still returns 0
        // because it reads the profile alone.
        if (profile != null) {
            profile.setStartTime(money);
        }
        putLong(balanceKey, money);
    }

    public long getBalance() {
        return getMoney();
    }

    public void setBalance(long balance) {
        setMoney(balance);
    }

    public void setBalance(Long balance) {
        // A null balance is stored as 0.
        setMoney(balance == null ? 0 : balance.longValue());
    }

    public void setCurrentMoney(long money) {
        // Keeps an in-memory copy as well as updating the profile and the balance key through
        // setMoney.
        currentMoney = money;
        setMoney(money);
    }

    /** The most a gift send may cost without a recharge: the current balance. */
    public long getMaxPayAmount() {
        return getMoney();
    }

    public boolean isExchangeMode() {
        // Zero or a negative balance counts as exchange mode; for example, a balance of 0 gives
        // true and 1 gives false.
        return getMoney() <= 0;
    }

    public int getFirstRechargePackageId() {
        return common().getFirstRechargePackageId();
    }

    public int getFirstRechargeStatus() {
        return common().getFirstRechargeStatus();
    }

    public boolean getFirstRechargeGuide() {
        // Defaults to true, so the first-recharge guide shows until setFirstRechargeGuide(false)
        // is stored.
        return prefs.getBoolean(firstRechargeGuideKey, true);
    }

    public void setFirstRechargeGuide(boolean show) {
        putBoolean(firstRechargeGuideKey, show);
    }

    public boolean getFirstLoginShowFirstPayment() {
        return prefs.getBoolean(firstLoginShowFirstPaymentKey, false);
    }

    public void setFirstLoginShowFirstPayment(boolean show) {
        putBoolean(firstLoginShowFirstPaymentKey, show);
    }

    public int getVirtualIdCount() {
        UserBean profile = common().getProfile();
        // Reads the prop count from the profile and gives 0 when none is loaded.
        return profile != null ? profile.getPropNum() : 0;
    }

    public void setLuckyId(int luckyId) {
        common().setLuckyId(luckyId);
    }

    public void setLuckId(int luckyId) {
        setLuckyId(luckyId);
    }

    public int getLuckNewIdType() {
        return luckNewIdType;
    }

    public void setLuckNewIdType(int type) {
        // Forwards to setLuckyNewIdType, which keeps the local copy used by getLuckNewIdType and
        // also passes the type to CommonSetting.
        setLuckyNewIdType(type);
    }

    public void setIconType(int type) {
        setLuckyIconType(type);
    }

    /** The photos of the signed-in user's name card. */
    public ArrayList<PhotoInfo> getPhotoList() {
        return common().getPhotos();
    }

    public void setPhotoList(ArrayList<PhotoInfo> photos) {
        common().setPhotos(photos);
    }

    public String getRoomPassword() {
        // Always returns null.
        return null;
    }

    public void setNickName(String nickname) {
        setNickname(nickname);
    }

    public void setLuckyNewIdType(int type) {
        luckNewIdType = type;
        common().setLuckyNewIdType(type);
    }

    public void setLuckyIconType(int type) {
        common().setLuckyIconType(type);
    }

    /* ---------------- family ---------------- */

    public int getFamilyMemberState() {
        return familyMemberState;
    }

    public void setFamilyMemberState(int state) {
        familyMemberState = state;
    }

    public void setMemberState(int state) {
        setFamilyMemberState(state);
    }

    public void setFamilyMemberGrade(int grade) {
        familyMemberGrade = grade;
    }

    public void setMemberGrade(int grade) {
        setFamilyMemberGrade(grade);
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setCurrentSelection(String selection) {
        currentSelection = selection;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /* ---------------- area ---------------- */

    public int getAreaId() {
        // Defaults to 0 when no area has been stored.
        return prefs.getInt(areaIdKey, 0);
    }

    public void setAreaId(int areaId) {
        putInt(areaIdKey, areaId);
    }

    public String getAreaName() {
        return prefs.getString(areaNameKey, null);
    }

    public void setAreaName(String areaName) {
        putString(areaNameKey, areaName);
    }

    public boolean getAreaSelected() {
        return prefs.getBoolean(areaSelectedKey, false);
    }

    public void setAreaSelected(boolean selected) {
        putBoolean(areaSelectedKey, selected);
        // Selecting stores the current area id as text in the saved area, so setAreaId must run
        // first; for example, area 12 saves "12". Deselecting leaves the saved area unchanged.
        if (selected) {
            putString(savedAreaKey, String.valueOf(getAreaId()));
        }
    }

    /** The selected area's id, as text. */
    public String getAreaIdText() {
        return String.valueOf(getAreaId());
    }

    public String getSavedArea() {
        return prefs.getString(savedAreaKey, null);
    }

    public String getCityName() {
        String name = getAreaName();
        // Prefers the stored area name, then the profile's city, and gives null when neither
        // exists.
        return name != null ? name : common().getProfile() != null ? common().getProfile().getCity() : null;
    }

    public boolean getHasShowGps() {
        return prefs.getBoolean(hasShowGpsKey, false);
    }

    public void setHasShowGps(boolean shown) {
        putBoolean(hasShowGpsKey, shown);
    }

    /* ---------------- app state ---------------- */

    public int getSavedVersionCode() {
        return prefs.getInt(savedVersionCodeKey, 0);
    }

    /**
     * A valid cache stores the running version and apk source, so the next start compares against
     * them; an invalid one is cleared by clearHistoryCache.
     */
    public void setCacheValid(boolean valid) {
        cacheValid = valid;
        // Clearing the room history comes first, and the running version code and apk source are
        // recorded whether the cache is valid or not.
        if (!valid) {
            clearHistoryCache();
        }
        Editor edit = prefs.edit();
        edit.putInt(savedVersionCodeKey, CommonUtil.getVersionCode());
        edit.putString(apkSourceKey, CommonUtil.parseApkSource(context));
        edit.apply();
    }

    public void clearHistoryCache() {
        common().clearRoomHistory();
    }

    public void setAppStarted(boolean started) {
        appStarted = started;
    }

    public boolean isAppLaunchAllowed() {
        // Launching is allowed only after setAppStarted(true) in this process.
        return appStarted;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public void setGuestEntered(boolean entered) {
        guestEntered = entered;
    }

    public void setNewUserGuide(boolean guide) {
        newUserGuide = guide;
    }

    public boolean isShowStartDialog() {
        return prefs.getBoolean(showStartDialogKey, true);
    }

    public void setShowStartDialog(boolean show) {
        putBoolean(showStartDialogKey, show);
    }

    public boolean isShortcutEnabled() {
        // Shortcuts are enabled only outside debug mode.
        return !RuntimeConfig.debugMode;
    }

    public boolean isShortcutCreated() {
        return common().isShortcutCreated();
    }

    public void setShortcutCreated(boolean created) {
        common().setShortcutCreated(created);
    }

    public long getAppUpdateReference() {
        // Stores the download id of the update; 0 means none has been recorded.
        return prefs.getLong(appUpdateReferenceKey, 0);
    }

    public void setAppUpdateReference(long downloadId) {
        putLong(appUpdateReferenceKey, downloadId);
    }

    public void setAppUpdateReference(int downloadId) {
        setAppUpdateReference((long) downloadId);
    }

    public void setUpdatePending(boolean pending) {
        updatePending = pending;
    }

    public void setVersionCheckPending(boolean pending) {
        versionCheckPending = pending;
    }

    public boolean isVersionCheckPending() {
        return versionCheckPending;
    }

    public void setNewVersionName(String name) {
        common().setNewVersionName(name);
    }

    public boolean isDeviceInfoSent() {
        return prefs.getBoolean(deviceInfoSentKey, false);
    }

    public void setDeviceInfoSent(boolean sent) {
        putBoolean(deviceInfoSentKey, sent);
    }

    /**
     * The IP version of the device info the server last accepted.
     */
    public void setIpVersion(int ipVersion) {
        putInt(ipVersionKey, ipVersion);
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }

    public boolean isRecentGamePlayed() {
        // Any stored time above 0 counts as a recent game.
        return getLastGameTime() > 0;
    }

    public long getLastGameTime() {
        return prefs.getLong(lastGameTimeKey, 0);
    }

    public void setLastGameTime(long time) {
        putLong(lastGameTimeKey, time);
    }

    public void setLastGameTime(int time) {
        setLastGameTime((long) time);
    }

    public void setGameStartTime(long time) {
        gameStartTime = time;
    }

    public void setGameType(int type) {
        gameType = type;
    }

    public String getLastFlutterTime() {
        return prefs.getString(lastFlutterTimeKey, null);
    }

    public void setLastFlutterTime(String time) {
        putString(lastFlutterTimeKey, time);
    }

    public AppConfig getAppConfig() {
        return ConfigManager.getInstance().getAppConfig();
    }

    public SplashManager getSplashManager() {
        return getAppConfig().getSplashManager();
    }

    public String getWebUrl() {
        return getAppConfig().getWebUrl();
    }

    public String getNobilityUrl() {
        return ServerUrl.KK_SHOP_NOBILITY.getUrl();
    }

    /* ---------------- guides and switches ---------------- */

    public boolean getHasShowExchangeGold() {
        return prefs.getBoolean(hasShowExchangeGoldKey, false);
    }

    public void setHasShowExchangeGold(boolean shown) {
        putBoolean(hasShowExchangeGoldKey, shown);
    }

    public boolean getIdPictureSampleVerified() {
        return prefs.getBoolean(idPictureSampleVerifiedKey, false);
    }

    public void setIdPictureSampleVerified(boolean verified) {
        putBoolean(idPictureSampleVerifiedKey, verified);
    }

    public String getFirstRecommendRoom() {
        return prefs.getString(firstRecommendRoomKey, null);
    }

    public boolean getShowFirstRecommendGuide() {
        // Defaults to true, so the recommend guide shows until the key is stored as false.
        return prefs.getBoolean(showFirstRecommendGuideKey, true);
    }

    public boolean getShowExitLiveRoomGuide() {
        return prefs.getBoolean(showExitLiveRoomGuideKey, true);
    }

    public void setShowExitLiveRoomGuide(boolean show) {
        putBoolean(showExitLiveRoomGuideKey, show);
    }

    public boolean getShowRichLevelUpdateSendGiftTip() {
        return prefs.getBoolean(showRichLevelUpdateSendGiftTipKey, true);
    }

    public void setShowRichLevelUpdateSendGiftTip(boolean show) {
        putBoolean(showRichLevelUpdateSendGiftTipKey, show);
    }

    public boolean getShowBonusGuide() {
        return prefs.getBoolean(showBonusGuideKey, true);
    }

    public boolean isGuardSwitchOn() {
        // Defaults to false, which getUserProfile maps to guard state 1.
        return prefs.getBoolean(guardSwitchOnKey, false);
    }

    public void setGuardSwitchOn(boolean on) {
        putBoolean(guardSwitchOnKey, on);
    }

    /** The time after which the room list tip shows again, in ms; 0 when never set. */
    public long getRoomListShowInfo() {
        return prefs.getLong(roomListShowInfoKey, 0);
    }

    public void setRoomListShowInfo(long time) {
        putLong(roomListShowInfoKey, time);
    }

    /** The search tab last chosen. */
    public void setRoomListShowInfo(int tab) {
        // Overload resolution decides the key: an int argument stores the search tab, while a long
        // argument goes to the room list time above.
        putInt(searchTabKey, tab);
    }

    public boolean isFirstEnterRoom(long roomId) {
        // Set.add returns true only the first time an id is added in this process, and the call
        // itself marks the room as entered, so a second call for the same id returns false.
        return enteredRooms.add(roomId);
    }

    public boolean isGiftNotice() {
        // isGiftNotice, isLiveMode, isAnimEnabled and isRoomAnimGift all read the same
        // CommonSetting switch.
        return common().isRoomAnimGift();
    }

    public boolean isLiveMode() {
        return common().isRoomAnimGift();
    }

    public boolean isAnimEnabled() {
        return common().isRoomAnimGift();
    }

    public boolean isAnimationDisabled() {
        // Inverts the flow animation switch, so a disabled flow animation gives true.
        return !common().isRoomAnimFlow();
    }

    public boolean isDirectSend() {
        return common().isRoomGiftGroupGift();
    }

    public boolean isStockGiftDisabled() {
        // Visitors get stock gifts disabled and the stock tab hidden; signed-in users get both.
        return isVisitor();
    }

    public boolean isStockTabEnabled() {
        return !isVisitor();
    }

    public boolean isRoomAnimGift() {
        return common().isRoomAnimGift();
    }

    public void setRoomAnimGift(boolean on) {
        common().setRoomAnimGift(on);
    }

    public boolean isRoomAnimEmo() {
        return common().isRoomNewAnimEmo();
    }

    public void setRoomNewAnimEmo(boolean on) {
        common().setRoomNewAnimEmo(on);
    }

    public boolean isRoomAnimFlow() {
        return common().isRoomAnimFlow();
    }

    public void setRoomAnimFlow(boolean on) {
        common().setRoomAnimFlow(on);
    }

    public void clearRoomAnimViewNotify() {
        common().clearRoomAnimViewNotify();
    }

    public boolean isPendingRefresh() {
        return common().isPendingRefresh();
    }

    /** Blocked room videos are held here, so the block manager is this object. */
    public AppSettings getBlockManager() {
        return this;
    }

    public boolean isBlocked(long roomId) {
        // Blocked rooms live only in memory, so every room is unblocked again after the process
        // restarts.
        return blockedRooms.contains(roomId);
    }

    public boolean isRoomBlocked(long roomId) {
        return isBlocked(roomId);
    }

    public void setRoomBlocked(long roomId, boolean blocked) {
        if (blocked) {
            blockedRooms.add(roomId);
        } else {
            blockedRooms.remove(roomId);
        }
    }

    /** The room switches are held here, so the room setting is this object. */
    public AppSettings getRoomSetting() {
        return this;
    }

    public boolean isDanmakuShown() {
        // Defaults to true, so the danmaku shows until it is switched off.
        return prefs.getBoolean(danmakuShownKey, true);
    }

    public void setDanmakuShown(boolean shown) {
        putBoolean(danmakuShownKey, shown);
    }

    public GameInfo findItemById(long gameId) {
        return games.get(gameId);
    }

    public void setItemList(List<GameInfo> list) {
        // The map is emptied first, so a null list leaves no games; when ids repeat, the last game
        // with that id wins.
        games.clear();
        if (list != null) {
            for (GameInfo game : list) {
                games.put(game.getId(), game);
            }
        }
    }

    public UserRoom getUserRoom(long userId) {
        // Returns a new object for each call, holding only the user id.
        return new UserRoom(userId);
    }

    /* ---------------- messages and push ---------------- */

    public int getNewsUnreadCount() {
        // Adds the general message count and the IM message count from CommonSetting, for example
        // 3 + 2 = 5.
        return common().getMessageCount() + common().getImMessageCount();
    }

    public void setNewMessageCount(int count, boolean show) {
        newMessageCount = count;
        common().setMessageCount(count);
        common().setNewMessageShowFlag(show);
        // The show flag goes both to CommonSetting and to this file, where isNewMessageShown reads
        // it.
        putBoolean(newMessageShownKey, show);
    }

    public void setImNewMessageCount(int count) {
        imNewMessageCount = count;
        // The show flag passed on is true only when the count is above 0.
        common().setImMessageCount(count, count > 0);
    }

    public boolean isNewMessageShown() {
        return prefs.getBoolean(newMessageShownKey, false);
    }

    public void setDynamicCount(int count) {
        dynamicCount = count;
        common().setHttpNewDynamicCount(count);
    }

    public void clearPendingCount() {
        pendingCount = 0;
    }

    public void resetPendingCount() {
        pendingCount = 0;
    }

    public void applyPendingClear() {
        // Zeroes only the local copies; the counts in CommonSetting stay, so getNewsUnreadCount is
        // unchanged.
        newMessageCount = 0;
        imNewMessageCount = 0;
    }

    public long getNotifyTime() {
        // Defaults to 0 when no notify time has been stored.
        return prefs.getLong(notifyTimeKey, 0);
    }

    public void setNotifyTime(long time) {
        putLong(notifyTimeKey, time);
    }

    public boolean isPushEnabled() {
        return common().isNotifyState();
    }

    public boolean isQuietModeEnabled() {
        return common().isNotifyTimeSwitch();
    }

    public int getQuietStartHour() {
        return common().getNotifyStartH();
    }

    public int getQuietStartMinute() {
        return common().getNotifyStartM();
    }

    public int getQuietEndHour() {
        return common().getNotifyEndH();
    }

    public int getQuietEndMinute() {
        return common().getNotifyEndM();
    }

    public boolean isSoundEnabled() {
        return common().isVoiceState();
    }

    public boolean isVibrateEnabled() {
        return common().isVibrateState();
    }

    /* ---------------- search ---------------- */

    public List<String> getSearchHistory() {
        // Search history is kept by CommonSetting; this class only passes reads, adds and clears
        // through.
        return common().getSearchHistory();
    }

    public void addSearchHistory(String keyword) {
        common().addSearchHistory(keyword);
    }

    public void clearSearchHistory() {
        common().clearSearchHistory();
    }
}
