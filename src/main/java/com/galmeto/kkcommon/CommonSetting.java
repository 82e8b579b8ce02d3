/*
 * Keeps the app-wide settings and the signed-in user's own profile in one object, mirrored in the
 * private SharedPreferences file "setting". init must run once before getInstance, which throws
 * NotInitException until then; the constructor reads the stored keys into fields and into a
 * UserBean, so getters afterwards read memory, not the file. Setters either write the new value
 * through an Editor (commit blocks until written, apply returns first) or change memory only, as
 * for token, loggedIn and the social binding secrets. saveMyProfile merges a server profile into
 * the held one, logout wipes the stored account keys and the in-memory account state, and a lock
 * object serialises the two unread-message counters.
 */
package com.galmeto.kkcommon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.complib.router.Router;
import com.galmeto.compservice.im.IMService;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.AppConfigHolder;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.db.message.MessageDao;
import com.galmeto.kkcommon.exception.NotInitException;
import com.galmeto.kkcommon.payment.UserPackageInfo;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.BaseUserInfo;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.struct.SyncTimes;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserState;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ConditionEvaluator;
import com.galmeto.kkcommon.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonSetting
{
    private static final String TAG = CommonSetting.class.getSimpleName();

    /**
     * Set only by init. It is kept after resetInstance, so getInstance keeps returning the old
     * object until init runs again.
     */
    private static CommonSetting instance = null;

    /**
     * Guards init so that repeated calls do not rebuild the instance. resetInstance clears it to
     * allow a fresh instance.
     */
    private static boolean initialized = false;

    /**
     * Stored under "up". With openPlatform -1, a non-empty value makes needsLogin false, and any
     * non-empty value makes isAnonymous false.
     */
    private String upInfo;

    /**
     * Third-party uid string, written together with openPlatform by setUid; it is not the numeric
     * id held in profile and returned by getSelfId. With openPlatform other than -1, an empty
     * value makes needsLogin true unless a token is held.
     */
    private String userId;

    /**
     * -1 means no third-party platform: it is the load default and logout writes it back.
     * needsLogin chooses which credentials to check from this value.
     */
    private int openPlatform;

    private int versionCode;

    private int bootVersionCode;

    /**
     * Empty until getChannel or getInstallChannel fills it lazily from CommonUtil.getChannelName,
     * or setChannel sets it; it is never written to the file.
     */
    private String channel;

    /**
     * Memory only; null until setCdnHost runs.
     */
    private String cdnHost;

    private String newVersionName;

    /**
     * Counts as an account credential in needsLogin and isAnonymous. setPhoneNum keeps the stored
     * full number when a masked copy of it is entered.
     */
    private String phoneNum;

    /**
     * Comma-separated room ids, newest first, e.g. "9,5,7"; persisted under userRoomHistory and
     * rebuilt by addRoomHistory.
     */
    private String roomHistory;// 房间历史(最多20个)

    private String meshowUserUpdate;

    private String gameUserUpdate;

    private String tag;

    private long timestamp;

    private boolean sendPhoneInfo;

    private boolean hasNew;

    private ArrayList<ChannelInfo> pendingListA;
    private ArrayList<ChannelInfo> pendingListB;

    // game apply
    private String gameApplyName;
    private String gameApplyCard;
    private String gameApplyPhone;
    private String gameApplyPoster;
    private String gameApplyFace;

    private String weiboToken, weiboUid;

    /**
     * Stored under the key spelled "weibo_expres"; 0 after clearWeiboInfo.
     */
    private long weiboExpires;

    /**
     * Memory only; clearWeiboInfo drops it only when clearBind is true.
     */
    private String weiboSecret;

    private boolean weiboBound;

    /**
     * Persisted under "stealth". While true, isCurrentUser also accepts the partner id;
     * setHideOnline is another way to set it.
     */
    private boolean stealth;

    private String stealthName;

    /**
     * Read at load from device_uuid and written by setDeviceUuid; logout does not touch it, so it
     * survives account changes.
     */
    private String deviceUuid;

    private String qqToken, qqOpenId;

    /**
     * Absolute expiry in seconds since the epoch, computed by setQqInfo as the current time in
     * seconds plus the lifetime; 0 after clearQqInfo.
     */
    private long qqExpires;

    private String qqSecret;

    private boolean qqBound;

    /**
     * Persisted under wechat_unionid; setWxInfo and setWeChatUnionId write it and clearWxInfo
     * removes it.
     */
    private String wechatUnionId;

    private boolean wxBound;

    private String wxSecret;

    private String wxToken, wxOpenId;

    /**
     * Seconds since the epoch, computed the same way as qqExpires; see setWxInfo.
     */
    private long wxExpires;

    /**
     * Loaded from im_setting_limit_actor_level with default 1; imLimitRichLevel uses the matching
     * rich key, also with default 1.
     */
    private int imLimitActorLevel;

    private int imLimitRichLevel;

    private String roomTheme;

    private String pendingTitle;

    private int pendingLevel;

    private int pendingCount2;

    private boolean roomToFamilyWarn;

    /**
     * Loaded from room_play_mode_2g with default 4; roomPlayModeWifi below defaults to 1.
     */
    private int roomPlayMode2g;

    private int roomPlayModeWifi;

    private String uni3gNetMob;

    private String uniSimImei;

    /**
     * Loaded from uni3GNetBuyState with default 3.
     */
    private int uni3gNetBuyState;

    /**
     * Raised by setMessageCount, and by setImMessageCount when bShow is true, whenever the count
     * changes; persisted under new_message_show_flag.
     */
    private boolean newMessageShowFlag;

    private String myAgoraAppId;

    private String myAgoraChannelId;

    private String deliverName, deliverPhone, deliverAddress, deliverCompleteAddress;

    /**
     * Persisted with apply under goldPopOpenTime; default 0.
     */
    private long goldPopOpenTime;

    private String sendClientId;

    private int firstRechargePackageId;

    private int firstRechargeStatus;

    private int userVerifyType;

    private long roomValue;

    /**
     * Kept under the literal key pay_mode_remember, default 0.
     */
    private int payModeRemember;

    /**
     * Stored under last_game_version_time, default -1 when never set; setLastVersionTime writes it
     * with apply.
     */
    private long lastGameVersionTime;

    private boolean hasCheckX86;

    private boolean isX86;

    private String deviceNameA;

    private String deviceNameB;

    private String splashUrl;

    private long pendingTime;

    private String bizNo;

    private String certNo;

    private int familyId;

    private long recordTime;

    private boolean isDownloadTrackDataSuccess;

    private String currentPage;// 统计用的当前页面

    private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();// 自己名片上的照片

    /**
     * Memory only: it starts false on every launch and logout clears it, independent of the stored
     * account keys that needsLogin reads.
     */
    private boolean loggedIn;

    private boolean loginPending;

    private boolean needSetPassword;

    private String token;// 用户凭证

    private String account;

    private String accountName;

    private String password;

    private String appVersion;

    private int loginType;

    /**
     * -2 disables the stored orientation: loadPreferences reads lastOrientation and
     * setLastOrientation writes it only while this field is not -2; -1 is the default when it is
     * read.
     */
    private int lastOrientation = -2;

    /**
     * The one SharedPreferences file that every persisted field uses, opened with MODE_PRIVATE in
     * the constructor.
     */
    private final String prefsName = "setting";

    /**
     * Each ...Key string in this class is the name a value has in the "setting" file; changing one
     * makes existing installs lose the value saved under the old name, so spellings such as
     * "versonCode" and "weibo_expres" must stay as they are.
     */
    private final String deviceUuidKey = "device_uuid";

    /**
     * Monitor for messageCount and imMessageCount; setMessageCount, setImMessageCount, their
     * getters and setHttpNewDynamicCount all hold it, so each sum sent with request 2017 is built
     * from one consistent pair of counts.
     */
    private Object lock = new Object();

    private UserState userState = new UserState();

    /**
     * Public, so a direct write changes memory only; the stored mode_play value, default 7, is
     * read once in loadPreferences.
     */
    public int modePlay = 7;

    private final String modePlayKey = "mode_play";

    /**
     * Same as modePlay: public, loaded from key_video_decode with default 2, and a direct write is
     * not saved.
     */
    public int videoDecodeMode = 2;

    private final String keyVideoDecodeKey = "key_video_decode";

    /**
     * addRoomHistory raises it through setHistoryDirty whenever the list changes; it is kept only
     * in memory.
     */
    private boolean historyDirty = true;

    private SparseArray<Long> timeRecords = new SparseArray<Long>();

    private boolean roomFlag = false;

    private boolean newLiveHallFirstHint = true;

    private boolean liveHallFirstHint = true;

    private boolean chatRoomNewflagFirst = false;

    private boolean chatFirst = true;

    private boolean firstLaunch = true;

    private boolean liveRoomRecommendClick = false;

    private boolean cellHdPlaymodeFirstHint = true;

    private boolean cellHdNewtipFirstHint = true;

    private boolean shortcutCreated = false;

    private boolean stealthFirst = true;

    private boolean hasNewFlag = false;

    /**
     * Memory only, default true; setLoginStateAndClear copies its argument here and into
     * hasNewFlag.
     */
    private boolean hidden = true;

    private boolean whisperActor = true;

    private boolean whisperAll = false;

    private boolean whisperFollow = true;

    private boolean notifyState = true;

    private boolean voiceState = true;

    private boolean vibrateState = false;

    private boolean notifyTimeSwitch = false;

    /**
     * Notification window defaults: start 23:00, end 08:00. loadPreferences, the field
     * initializers and resetNotifySettings use the same four numbers.
     */
    private int notifyStartH = 23;

    private int notifyStartM = 0;

    private int notifyEndH = 8;

    private int notifyEndM = 0;

    private boolean roomAnimGift = true;

    private boolean roomGiftGroupGift = false;

    private boolean roomAnimScreenfly = true;

    private boolean roomAnimEmo = true;

    private boolean roomNewAnimEmo = true;

    private boolean roomAnimFlow = true;

    private boolean dynamicImgFirst = true;

    /* game apply key */
    private final String gameApplyNameKey = "game_applylive_name";
    private final String gameApplyCardKey = "game_applylive_card";
    private final String gameApplyPhoneKey = "game_applylive_phone";
    private final String gameApplyPosterKey = "game_applylive_poster";
    private final String gameApplyFaceKey = "game_applylive_face";

    private int rankListType = -100;

    /**
     * logout puts it back to 2, its starting value.
     */
    private int loginStage = 2;

    /**
     * logout replaces it with a new empty list.
     */
    private List<Object> pendingObjects = new ArrayList<Object>();

    private boolean publishRefresh = false;

    private int pendingCount = 0;

    private boolean uni3gNetNew = true;

    private boolean uni3gNetUser = false;

    private boolean uni3gNetFlowExceedPlay = false;

    private boolean uni3gNetFlowExceedDlgShow = true;

    private boolean uni3gNetFlowExceed = false;

    private boolean uni3gNetQuitGuide = true;

    protected int messageCount = 0;// 来自http接口的消息数量
    /**
     * Unlike messageCount, loadPreferences does not restore this one; setImMessageCount stores it
     * per user under im_new_message_count plus the self id, and only when bShow is true.
     */
    protected int imMessageCount = 0;// 来自IM的消息数量

    /**
     * Never null: setRecommendList ignores a null argument.
     */
    private List<ShareContent> recommendList = new ArrayList<ShareContent>();

    /**
     * Each primaryStr field pairs with the secondaryStr field of the same letter; the
     * getPrimaryStr and setPrimaryStr methods pick one of the pair by their boolean argument.
     * Memory only, starting as empty strings.
     */
    private String primaryStrA = "";
    private String primaryStrB = "";
    private String primaryStrC = "";
    private String primaryStrD = "";

    private String secondaryStrA = "";
    private String secondaryStrB = "";
    private String secondaryStrC = "";
    private String secondaryStrD = "";

    /**
     * Loaded from im_setting_type with default 1.
     */
    private int imSettingType = 1;

    private boolean isLiveFinishFromNtf = false;

    private boolean hasShowFourYear = false;

    private int fourYearVersion = 0;

    private boolean hasShowTencent = false;

    private int tencentVersion = 0;

    private boolean hasShowNameCardTopGuide = false;

    private boolean vrGiftGuideFinish = false;

    private boolean hasForbiddenMicPermission = false;

    private boolean hasShowDanmaTip = false;

    private boolean vrMicOn = true;

    private boolean showVrCountDown = true;

    private int exitTalkModeTimes = 0;

    private boolean vrTalkGuide = false;

    private boolean vrSerialGiftGuide = false;

    private boolean vrHookGuide = false;

    private int showDay7SignDialog = 0;

    private String day7CurrentTime = "";

    private boolean pendingFlag = true;

    private int keyRoomGiftImageVersion = 0;

    private int keyRoomSocketGiftImageVersion = 0;

    private boolean keyRoomPkPayRemind = true;

    private boolean keyShowGuideBonus = true;

    private int keyShowGuideGift = 0;

    private boolean isAbroad = false;

    private boolean firstPkPropDetailGuide = true;

    private int dynamicComment = 1;

    private int dynamicPraise = 1;

    private boolean isGoldTaskAutoUp = true;

    private String sendClientIdData = null;

    private boolean firstPkPopGuide = true;

    private boolean matchGameSoundOpen = true;

    private final String isAbroadKey = "is_abroad";

    private final String roomThemeKey = "room_Theme";

    private final String newMessageCountKey = "new_message_count";

    private final String newMessageShowFlagKey = "new_message_show_flag";

    private final String imNewMessageCountKey = "im_new_message_count";

    private final String lastOrientationKey = "lastOrientation";

    private final String needSetPasswordKey = "NeedSetPassWord";

    private final String phoneNumKey = "phoneNum";

    // 房间类型手机，Web等
    private final String roomTypeKey = "roomType";

    private final String accountKey = "account";

    private final String accountNameKey = "accountName";

    private final String pwdKey = "pwd";

    private final String loginTypeKey = "loginType";

    private final String upKey = "up";

    private final String uidKey = "uid";

    private final String openPlatformKey = "openPlatform";

    private final String cityIdKey = "cityId";

    private final String ipCityIdKey = "ipCityId";

    private final String avatarUrlKey = "AvatarUrl";

    private final String avatarUrl1280Key = "AvatarUrl_1280";

    private final String avatarUrlOriginalKey = "AvatarUrl_original";

    private final String nickNameKey = "NickName";

    private final String sexKey = "Sex";

    private final String userIdKey = "UserId";

    /**
     * The long user id; getLong returns -1 when it is absent, which loadPreferences takes as the
     * cue to copy the int stored under UserId.
     */
    private final String newUserIdKey = "NewUserId";

    private final String userLuckyIdKey = "UserLuckyId";

    private final String userLuckyIdTypeKey = "UserLuckyIdType";

    private final String userLuckyNewIdTypeKey = "UserLuckyNewIdType";

    private final String userLuckyIconTypeKey = "UserLuckyIconType";

    private final String actorTagKey = "actorTag";

    /**
     * The six profile_actor and profile_rich keys may hold either an Integer or a Long;
     * loadPreferences reads both kinds.
     */
    private final String profileActorCurrentKey = "profile_actorcurrent";

    private final String profileActorEndKey = "profile_actorend";

    private final String profileActorStartKey = "profile_actorstart";

    private final String profileRichCurrentKey = "profile_richcurrent";

    private final String profileRichEndKey = "profile_richend";

    private final String profileRichStartKey = "profile_richstart";

    private final String versionCodeKey = "versonCode";

    private final String bootVersionCodeKey = "bootVersionCode";

    private final String userRoomHistoryKey = "userRoomHistory";

    private final String meshowUserUpdateKey = "meshow_userUpdate";

    private final String gameUserUpdateKey = "game_userUpdate";

    private final String newVersionNameKey = "new_version_name";

    private final String sendPhoneInfoKey = "sendPhoneInfo";

    private final String hasNewKey = "hasNew";

    private final String newLiveHallFirstHintKey = "new_live_hall_first_hint";

    private final String liveHallFirstHintKey = "live_hall_first_hint";

    private final String chatRoomNewflagFirstKey = "chat_room_newflag_first";

    private final String chatFirstKey = "chat_first";

    private final String liveRoomRecommendClickKey = "liveroom_recommend_click";

    private final String firstLaunchKey = "first_launch";

    private final String cellHdPlaymodeFirstHintKey = "cell_hd_playmode_first_hint";

    private final String cellHdNewtipFirstHintKey = "cell_hd_newtip_first_hint";

    private final String shortcutCreatedKey = "shortcut_created";

    private final String weiboTokenKey = "weibo_token";

    private final String weiboUidKey = "weibo_uid";

    private final String weiboExpresKey = "weibo_expres";

    private final String stealthKey = "stealth";

    private final String stealthOriginalIdKey = "stealth_originalId";

    private final String stealthNameKey = "stealth_name";

    private final String stealthFirstKey = "stealth_first";

    private final String qqTokenKey = "qq_token";

    private final String qqOpenidKey = "qq_openid";

    private final String qqExpresKey = "qq_expres";

    private final String wxTokenKey = "wx_token";

    private final String wxOpenidKey = "wx_openid";

    private final String wxExpresKey = "wx_expres";

    private final String wechatUnionidKey = "wechat_unionid";

    private final String statisticsUuidKey = "statistics_uuid";

    private final String whisperActorKey = "whisper_actor";

    private final String whisperFollowKey = "whisper_follow";

    private final String whisperAllKey = "whisper_all";

    private final String notifyStateKey = "notify_state";

    private final String notifyTimeSwitchKey = "notify_time_switch";

    private final String voiceStateKey = "voice_state";

    private final String vibrateStateKey = "vibrate_state";

    private final String notifyStartHKey = "notify_start_h";

    private final String notifyStartMKey = "notify_start_m";

    private final String notifyEndHKey = "notify_end_h";

    private final String notifyEndMKey = "notify_end_m";

    private final String roomAnimGiftKey = "room_anim_gift";

    private final String roomGiftGroupGiftKey = "room_gift_group_gift";

    private final String roomAnimScreenflyKey = "room_anim_screenfly";

    private final String roomAnimEmoKey = "room_anim_emo";

    private final String roomNewAnimEmoKey = "room_new_anim_emo";

    private final String roomAnimFlowKey = "room_anim_flow";

    private final String roomToFamilyWarnKey = "room_to_family_warn";

    private final String roomPlayMode2gKey = "room_play_mode_2g";

    private final String roomPlayModeWifiKey = "room_play_mode_wifi";

    private final String userLuckyIsLightKey = "UserLuckyIsLight";

    private final String publishRefreshKey = "publish_refresh";

    private final String uni3gNetNewKey = "uni3GNetNew";

    private final String uniSimImeiKey = "uniSimImei";

    private final String uni3gNetMobKey = "uni3GNetMob";

    private final String uni3gNetBuyStateKey = "uni3GNetBuyState";

    private final String uni3gNetUserKey = "uni3GNetUser";

    private final String uni3gNetFlowExceedPlayKey = "uni3GNetFlowExceedPlay";

    private final String uni3gNetFlowExceedDlgShowKey = "uni3GNetFlowExceedDlgShow";

    private final String uni3gNetQuitGuideKey = "uni3GNetQuitGuide";

    /**
     * Removed on every construction through clearRoomAnimViewNotify, so a value written under it
     * lasts at most until the next process start.
     */
    private final String roomAnimViewNotifyKey = "room_anim_view_notify";

    private final String isLiveFinishFromNtfKey = "is_live_finish_from_ntf";

    private final String isIjkPlayerKey = "is_ijk_player";

    /**
     * These three keys back the static flags in RuntimeConfig; setDebugStatus, setSandboxStatus
     * and setBetaStatus write both the flag and the key.
     */
    private final String debugStatusKey = "debug_status";

    private final String sandboxStatusKey = "sandbox_status";

    private final String betaStatusKey = "beta_status";

    /**
     * Suffixed with the self id, e.g. messageLastReadTime42, so each account keeps its own
     * SyncTimes JSON in the file.
     */
    private final String messageLastReadTimeKey = "messageLastReadTime";

    private final String dynamicImgFirstKey = "dynamic_img_first";

    private final String hasShowFourYearKey = "has_show_four_year";

    private final String fourYearVersionKey = "four_year_version";

    private final String hasShowTencentKey = "has_show_tencent";

    private final String tencentVersionKey = "tencent_version";

    private final String hasShowNameCardTopGuideKey = "has_Show_Name_Card_Top_Guide";

    private final String vrGiftGuideFinishKey = "vr_gift_guide_finish";

    private final String hasForbiddenMicPermissionKey = "hasForbiddenMicPermission";

    private final String hasShowDanmaTipKey = "hasShowDanmaTip";

    private final String hasShowFollowTipKey = "hasShowFollowTip";

    private final String vrMicOnKey = "vrMicOn";

    private final String showVrCountDownKey = "showVrCountDown";

    private final String exitTalkModeTimesKey = "exitTalkModeTimes";

    private final String vrTalkGuideKey = "vrTalkGuide";

    private final String vrSerialGiftGuideKey = "vrSerialGiftGuide";

    private final String vrHookGuideKey = "vrHookGuide";

    private final String showDay7SignDialogKey = "showDay7SignDialog";

    private final String day7CurrentTimeKey = "day7CurrentTime";

    private final String firstRechargePackageIdKey = "first_recharge_package_id";

    private final String firstRechargeStatusKey = "first_recharge_status";

    private final String firstRechargeGuideKey = "first_recharge_guide";

    private final String firstPkPropDetailGuideKey = "first_pk_prop_detail_guide";

    /**
     * The four list keys from here hold JSON arrays of AnimationsListDownloadInfo written by Gson
     * and read back through readAnimationsList.
     */
    private final String followGiftAnimationInfoKey = "key_follow_gift_animation_info";

    private final String animationsInfoKey = "key_animations_info";

    private final String stickerListInfoKey = "key_sticker_list_info";

    private final String emoticonListInfoKey = "key_emoticon_list_info";

    private final String animationsMaxDtimeKey = "key_animations_max_dtime";

    private final String roomGiftImageVersionKey = "key_room_gift_image_version";

    private final String roomSocketGiftImageVersionKey = "key_room_socket_gift_image_version";

    private final String roomPkPayRemindKey = "key_room_pk_pay_remind";

    private final String showGuideBonusKey = "key_show_guide_bonus";

    private final String showGuideGiftKey = "key_show_guide_gift";

    private final String deliverNameKey = "key_deliver_name";

    private final String deliverPhoneKey = "key_deliver_phone";

    private final String deliverAddressKey = "key_deliver_address";

    private final String deliverCompleteAddressKey = "key_deliver_complete_address";

    private final String myAgoraAppIdKey = "my_agora_app_id";

    private final String myAgoraChannelIdKey = "my_agora_channel_id";

    private boolean firstStartLogin = false;

    private final String firstStartLoginKey = "first_start_login";

    private boolean isBack = false;

    private final String isBackKey = "isback";

    private final String splashUrlKey = "SplashUrl";

    private final String bizNoKey = "bizNo";

    private final String certNoKey = "certNo";

    private final String familyIdKey = "familyId";

    private final String userVerifyTypeKey = "userVerifyType";

    private final String dynamicCommentKey = "DYNAMIC_COMMENT";

    private final String dynamicPraiseKey = "DYNAMIC_PRAISE";

    private final String goldPopOpenTimeKey = "goldPopOpenTime";

    private final String isGoldTaskAutoUpKey = "isGoldTaskAutoUp";

    private final String sendClientIdKey = "send_clientid";

    private final String sendClientIdDataKey = "send_clientid_data";

    private final String firstPkPopGuideKey = "first_PK_Pop_Guide";

    private final String matchGameSoundOpenKey = "match_game_sound_open";

    /**
     * Memory only; starts as an empty string.
     */
    private String trackDataPath = "";

    private byte[] cipherKey = "REPLACE_WITH_KEY".getBytes();

    /**
     * The same list object for the life of this instance: setUserPackages and clearUserPackages
     * change its contents, so a list returned by getUserPackages sees later updates.
     */
    private List<UserPackageInfo> userPackages = new ArrayList<UserPackageInfo>();

    private boolean packageRemind = true;

    private boolean remindFlag = true;

    private boolean needRemindMoney = true;

    private boolean dynamicVideoGuide = true;

    private boolean keyNeedSkillAut = true;

    private boolean pendingRefresh = false;

    private boolean pendingUpdate = false;

    private boolean trackDataLoading = false;

    /**
     * The context passed to init, kept for the channel lookup, the device identifier and the
     * notification service used in logout.
     */
    private Context context;

    private SharedPreferences prefs;

    /**
     * Never null after construction: logout swaps in a fresh UserBean, so a reference taken
     * earlier from getProfile keeps the old, reset object.
     */
    private UserBean profile;

    /**
     * Per-account last-read times by message type. It is reloaded from the file whenever the self
     * id changes (loadPreferences, setNewUserId, saveMyProfile) and reset in memory by logout.
     */
    private SyncTimes messageRecord;

    /** 搜索历史集合的长度 */
    private static final String SEARCHED_LIST_KEY = "search_history_size";
    /** 搜索历史集合中的每一项 */
    private static final String SEARCHED_KEY = "search_";

    /**
     * Reads everything from prefs synchronously, so the first getInstance-dependent call after
     * init already sees stored values.
     */
    private CommonSetting(Context ctx)
    {
        Logger.verbose("mFollowIds", "new CommonSetting");
        context = ctx;
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // The listener only logs the name of each changed key; it has no effect on the fields.
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
                Logger.verbose(TAG, "onSharedPreferenceChanged==>" + arg1);
            }
        });

        // profile and messageRecord must exist before loadPreferences, which fills profile and
        // reads messageRecord with a key built from getSelfId.
        profile = new UserBean();
        messageRecord = new SyncTimes();
        loadPreferences(context);

        // 每次启动，自动清除房间动画通知标志
        clearRoomAnimViewNotify();
    }

    public Context getContext ()
    {
        return this.context;
    }

    /**
     * Fails fast with NotInitException when init has not run yet. It never returns null.
     */
    public static CommonSetting getInstance ()
    {
        if (instance == null)
            throw new NotInitException("init()", CommonSetting.class);
        return instance;
    }

    /**
     * Builds the single instance on the first call, loads the apk source and binds an
     * AppConfigHolder to ConfigManager. Later calls do nothing, even with another context, until
     * resetInstance clears the flag; a null ctx throws NullPointerException.
     */
    public static void init(Context ctx) {
        if (ctx == null)
            throw new NullPointerException("ctx null");

        if (!initialized) {
            instance = new CommonSetting(ctx);
            CommonUtil.loadApkSource(ctx);
            new AppConfigHolder(ctx).bind(ConfigManager.getInstance());

            // Set last, so if the constructor or a later step throws, the flag stays false and the
            // next init call tries again.
            initialized = true;
        }
    }

    /**
     * Copies each stored key into its field or into profile, with defaults such as 7 for modePlay
     * and -1 for openPlatform. The user id steps must come before the messageRecord read, since
     * that key is built from getSelfId.
     */
    private void loadPreferences(Context ctx)
    {
        account = prefs.getString(accountKey, null);
        accountName = prefs.getString(accountNameKey, null);

        upInfo = prefs.getString(upKey, null);

        password = prefs.getString(pwdKey, null);

        loginType = prefs.getInt(loginTypeKey, 0);
        userId = prefs.getString(uidKey, null);
        openPlatform = prefs.getInt(openPlatformKey, -1);

        versionCode = prefs.getInt(versionCodeKey, 0);
        bootVersionCode = prefs.getInt(bootVersionCodeKey, 0);

        gameApplyFace = prefs.getString(gameApplyFaceKey, null);

        modePlay = prefs.getInt(modePlayKey, 7);
        videoDecodeMode = prefs.getInt(keyVideoDecodeKey, 2);

        // game apply
        gameApplyCard = prefs.getString(gameApplyCardKey, null);
        gameApplyName = prefs.getString(gameApplyNameKey, null);
        gameApplyPhone = prefs.getString(gameApplyPhoneKey, null);
        gameApplyPoster = prefs.getString(gameApplyPosterKey, null);

        // 加载个人信息
        profile.setAvatarUrl(prefs.getString(avatarUrlKey, null));
        profile.setCoverUrl(prefs.getString(avatarUrl1280Key, null));
        profile.setAvatarOriginal(prefs.getString(avatarUrlOriginalKey, null));

        profile.setGender(prefs.getInt(sexKey, 1));
        profile.setCityId(prefs.getInt(cityIdKey, 0));
        profile.setIpCityId(prefs.getInt(ipCityIdKey, 0));
        // Example: NewUserId is absent, so getLong gives -1; the int under UserId (0 if that is
        // absent too) is read and setNewUserId stores it as a long, so on the next start getLong
        // finds a value and this branch is skipped.
        long oId = prefs.getLong(newUserIdKey, -1L);
        if (oId == -1L) {// 第一次启动则读取旧的，并转存新的
            oId = prefs.getInt(userIdKey, 0);
            setNewUserId(oId);
        }
        profile.setUserId(oId);

        profile.setLuckyId(prefs.getInt(userLuckyIdKey, 0));
        profile.setLuckyNewIdType(prefs.getInt(userLuckyNewIdTypeKey, 0));
        profile.setLuckyIdType(prefs.getInt(userLuckyIdTypeKey, 0));
        profile.setNickname(prefs.getString(nickNameKey, null));

        profile.setActorTag(prefs.getInt(actorTagKey, 0));
        // older versions stored these values as int
        try {
            // getLong throws ClassCastException when the stored value is an Integer; the catch
            // then reads it with getInt and widens it. The five blocks below repeat this for the
            // other actor and rich keys.
            profile.setActorCurrent(prefs.getLong(profileActorCurrentKey, 0));
        } catch (ClassCastException e) {
            profile.setActorCurrent((long) prefs.getInt(profileActorCurrentKey, 0));
        }

        try {
            profile.setActorStartTime(prefs.getLong(profileActorStartKey, 0));
        } catch (ClassCastException e) {
            profile.setActorStartTime((long) prefs.getInt(profileActorStartKey, 0));
        }

        try {
            profile.setActorEndTime(prefs.getLong(profileActorEndKey, 0));
        } catch (ClassCastException e) {
            profile.setActorEndTime((long) prefs.getInt(profileActorEndKey, 0));
        }

        try {
            profile.setRichCurrent(prefs.getLong(profileRichCurrentKey, 0));
        } catch (ClassCastException e) {
            profile.setRichCurrent((long) prefs.getInt(profileRichCurrentKey, 0));
        }

        try {
            profile.setRichEndTime(prefs.getLong(profileRichEndKey, 0));
        } catch (ClassCastException e) {
            profile.setRichEndTime((long) prefs.getInt(profileRichEndKey, 0));
        }

        try {
            profile.setRichStartTime(prefs.getLong(profileRichStartKey, 0));
        } catch (ClassCastException e) {
            profile.setRichStartTime((long) prefs.getInt(profileRichStartKey, 0));
        }

        roomHistory = prefs.getString(userRoomHistoryKey, null);// 最近进入的房间历史

        meshowUserUpdate = prefs.getString(meshowUserUpdateKey, null);

        gameUserUpdate = prefs.getString(gameUserUpdateKey, null);

        newVersionName = prefs.getString(newVersionNameKey, null);

        sendPhoneInfo = prefs.getBoolean(sendPhoneInfoKey, false);

        hasNew = prefs.getBoolean(hasNewKey, false);

        liveHallFirstHint = prefs.getBoolean(liveHallFirstHintKey, true);
        newLiveHallFirstHint = prefs.getBoolean(newLiveHallFirstHintKey, true);
        chatRoomNewflagFirst = prefs.getBoolean(chatRoomNewflagFirstKey, false);
        chatFirst = prefs.getBoolean(chatFirstKey, true);
        firstLaunch = prefs.getBoolean(firstLaunchKey, true);
        liveRoomRecommendClick = prefs.getBoolean(liveRoomRecommendClickKey, false);
        cellHdPlaymodeFirstHint = prefs.getBoolean(cellHdPlaymodeFirstHintKey, true);
        cellHdNewtipFirstHint = prefs.getBoolean(cellHdNewtipFirstHintKey, true);
        shortcutCreated = prefs.getBoolean(shortcutCreatedKey, false);

        weiboToken = prefs.getString(weiboTokenKey, null);
        weiboUid = prefs.getString(weiboUidKey, null);
        weiboExpires = prefs.getLong(weiboExpresKey, 0);

        stealth = prefs.getBoolean(stealthKey, false);
        stealthName = prefs.getString(stealthNameKey, null);

        stealthFirst = prefs.getBoolean(stealthFirstKey, true);
        phoneNum = prefs.getString(phoneNumKey, null);

        deviceUuid = prefs.getString(deviceUuidKey, null);

        qqToken = prefs.getString(qqTokenKey, null);
        qqOpenId = prefs.getString(qqOpenidKey, null);
        qqExpires = prefs.getLong(qqExpresKey, 0);

        wxToken = prefs.getString(wxTokenKey, null);
        wxOpenId = prefs.getString(wxOpenidKey, null);
        wxExpires = prefs.getLong(wxExpresKey, 0);

        wechatUnionId = prefs.getString(wechatUnionidKey, null);

        roomAnimGift = prefs.getBoolean(roomAnimGiftKey, true);
        roomGiftGroupGift = prefs.getBoolean(roomGiftGroupGiftKey, false);
        roomAnimScreenfly = prefs.getBoolean(roomAnimScreenflyKey, true);
        roomAnimEmo = prefs.getBoolean(roomAnimEmoKey, true);
        roomNewAnimEmo = prefs.getBoolean(roomNewAnimEmoKey, true);
        roomAnimFlow = prefs.getBoolean(roomAnimFlowKey, true);

        notifyState = prefs.getBoolean(notifyStateKey, true);
        notifyTimeSwitch = prefs.getBoolean(notifyTimeSwitchKey, false);

        voiceState = prefs.getBoolean(voiceStateKey, true);
        vibrateState = prefs.getBoolean(vibrateStateKey, false);
        notifyStartH = prefs.getInt(notifyStartHKey, 23);
        notifyStartM = prefs.getInt(notifyStartMKey, 0);
        notifyEndH = prefs.getInt(notifyEndHKey, 8);
        notifyEndM = prefs.getInt(notifyEndMKey, 0);

        whisperActor = prefs.getBoolean(whisperActorKey, true);
        whisperFollow = prefs.getBoolean(whisperFollowKey, true);
        whisperAll = prefs.getBoolean(whisperAllKey, false);

        // Passing the current static value as the default keeps whatever RuntimeConfig already
        // holds when the key was never saved.
        RuntimeConfig.debugStatus = prefs.getBoolean(debugStatusKey, RuntimeConfig.debugStatus);
        RuntimeConfig.sandboxStatus = prefs.getBoolean(sandboxStatusKey, RuntimeConfig.sandboxStatus);
        RuntimeConfig.betaStatus = prefs.getBoolean(betaStatusKey, RuntimeConfig.betaStatus);
        roomToFamilyWarn = prefs.getBoolean(roomToFamilyWarnKey, true);

        roomPlayMode2g = prefs.getInt(roomPlayMode2gKey, 4);
        roomPlayModeWifi = prefs.getInt(roomPlayModeWifiKey, 1);

        publishRefresh = prefs.getBoolean(publishRefreshKey, false);

        uni3gNetMob = prefs.getString(uni3gNetMobKey, null);
        uni3gNetNew = prefs.getBoolean(uni3gNetNewKey, true);
        uniSimImei = prefs.getString(uniSimImeiKey, null);

        uni3gNetBuyState = prefs.getInt(uni3gNetBuyStateKey, 3);
        uni3gNetUser = prefs.getBoolean(uni3gNetUserKey, false);

        uni3gNetQuitGuide = prefs.getBoolean(uni3gNetQuitGuideKey, true);
        messageCount = prefs.getInt(newMessageCountKey, 0);
        newMessageShowFlag = prefs.getBoolean(newMessageShowFlagKey, true);

        needSetPassword = prefs.getBoolean(needSetPasswordKey, false);
        if (lastOrientation != -2)
            lastOrientation = prefs.getInt(lastOrientationKey, -1);

        // appVersion holds whatever CommonUtil.getDeviceIdentifier returns for this context; it is
        // not read from the file.
        appVersion = CommonUtil.getDeviceIdentifier(ctx);

        lastGameVersionTime = prefs.getLong("last_game_version_time", -1);

        roomTheme = prefs.getString(roomThemeKey, null);
        isLiveFinishFromNtf = prefs.getBoolean(isLiveFinishFromNtfKey, false);

        // Runs after profile has its user id, so the key matches the loaded account, e.g.
        // messageLastReadTime42; an absent key passes an empty string to fromJson.
        if (messageRecord != null) {
            messageRecord.fromJson(prefs.getString(messageLastReadTimeKey + getSelfId(), ""));
        }

        payModeRemember = prefs.getInt("pay_mode_remember", 0);

        dynamicImgFirst = prefs.getBoolean(dynamicImgFirstKey, true);
        hasShowFourYear = prefs.getBoolean(hasShowFourYearKey, false);
        fourYearVersion = prefs.getInt(fourYearVersionKey, 0);

        hasShowNameCardTopGuide = prefs.getBoolean(hasShowNameCardTopGuideKey, false);

        hasForbiddenMicPermission = prefs.getBoolean(hasForbiddenMicPermissionKey, false);

        vrGiftGuideFinish = prefs.getBoolean(vrGiftGuideFinishKey, false);

        hasShowDanmaTip = prefs.getBoolean(hasShowDanmaTipKey, false);

        vrMicOn = prefs.getBoolean(vrMicOnKey, true);

        showVrCountDown = prefs.getBoolean(showVrCountDownKey, true);

        exitTalkModeTimes = prefs.getInt(exitTalkModeTimesKey, 0);

        vrTalkGuide = prefs.getBoolean(vrTalkGuideKey, false);

        vrSerialGiftGuide = prefs.getBoolean(vrSerialGiftGuideKey, false);

        vrHookGuide = prefs.getBoolean(vrHookGuideKey, false);

        showDay7SignDialog = prefs.getInt(showDay7SignDialogKey, 0);
        day7CurrentTime = prefs.getString(day7CurrentTimeKey, "");

        // These three im setting keys are literal strings, each read with default 1.
        imSettingType = prefs.getInt("im_setting_type", 1);
        imLimitActorLevel = prefs.getInt("im_setting_limit_actor_level", 1);
        imLimitRichLevel = prefs.getInt("im_setting_limit_rich_level", 1);

        firstRechargePackageId = prefs.getInt(firstRechargePackageIdKey, 0);
        firstRechargeStatus = prefs.getInt(firstRechargeStatusKey, 0);

        firstPkPropDetailGuide = prefs.getBoolean(firstPkPropDetailGuideKey, true);
        firstStartLogin = prefs.getBoolean(firstStartLoginKey, false);
        isBack = prefs.getBoolean(isBackKey, false);

        splashUrl = prefs.getString(splashUrlKey, null);

        keyRoomGiftImageVersion = prefs.getInt(roomGiftImageVersionKey, 0);
        keyRoomSocketGiftImageVersion = prefs.getInt(roomSocketGiftImageVersionKey, 0);

        keyRoomPkPayRemind = prefs.getBoolean(roomPkPayRemindKey, true);

        hasShowTencent = prefs.getBoolean(hasShowTencentKey, false);
        tencentVersion = prefs.getInt(tencentVersionKey, 0);

        needRemindMoney = prefs.getBoolean("need_remind_money", true);

        dynamicVideoGuide = prefs.getBoolean("dynamic_video_guide", true);

        keyShowGuideBonus = prefs.getBoolean(showGuideBonusKey, true);
        keyShowGuideGift = prefs.getInt(showGuideGiftKey, 0);

        keyNeedSkillAut = prefs.getBoolean("KEY_NEED_SKILL_AUT", true);

        bizNo = prefs.getString(bizNoKey, null);
        familyId = prefs.getInt(familyIdKey, 0);

        certNo = prefs.getString(certNoKey, null);
        isAbroad = prefs.getBoolean(isAbroadKey, false);

        certNo = prefs.getString(certNoKey, null);
        deliverName = prefs.getString(deliverNameKey, null);
        deliverPhone = prefs.getString(deliverPhoneKey, null);
        deliverAddress = prefs.getString(deliverAddressKey, null);
        deliverCompleteAddress = prefs.getString(deliverCompleteAddressKey, null);
        // Default -1 when never stored.
        userVerifyType = prefs.getInt(userVerifyTypeKey, -1);

        hasCheckX86 = prefs.getBoolean("has_check_x86", false);
        isX86 = prefs.getBoolean("is_x86", false);

        dynamicComment = prefs.getInt(dynamicCommentKey, 1);
        dynamicPraise = prefs.getInt(dynamicPraiseKey, 1);

        goldPopOpenTime = prefs.getLong(goldPopOpenTimeKey, 0);
        isGoldTaskAutoUp = prefs.getBoolean(isGoldTaskAutoUpKey, true);
        sendClientId = prefs.getString(sendClientIdKey, null);
        sendClientIdData = prefs.getString(sendClientIdDataKey, null);
        firstPkPopGuide = prefs.getBoolean(firstPkPopGuideKey, true);

        isDownloadTrackDataSuccess = prefs.getBoolean("is_download_track_data_success", false);
        matchGameSoundOpen = prefs.getBoolean(matchGameSoundOpenKey, true);
    }

    /**
     * Stored with commit, which blocks the calling thread until the file is written; logout clears
     * both the field and the key.
     */
    public void setSendClientIdData(String clientId){
        sendClientIdData = clientId;
        Editor edit = prefs.edit();
        edit.putString(sendClientIdDataKey, sendClientIdData);
        edit.commit();
    }

    public String getSendClientIdData(){
        return sendClientIdData;
    }

    /**
     * Logs the id at debug level, then stores it with commit under send_clientid.
     */
    public void setSendClientId(String clientId){
        sendClientId = clientId;
        Logger.debug(TAG, " client id = " + clientId);
        Editor edit = prefs.edit();
        edit.putString(sendClientIdKey, sendClientId);
        edit.commit();
    }

    public String getSendClientId(){
        return sendClientId;
    }

    public void setBack(boolean isBack) {
        this.isBack = isBack;
        Editor edit = prefs.edit();
        edit.putBoolean(isBackKey, this.isBack);
        edit.commit();
    }

    public boolean isFirstStartLogin() {
        return firstStartLogin;
    }

    public void setFirstStartLogin(boolean firstStartLogin) {
        this.firstStartLogin = firstStartLogin;
        Editor edit = prefs.edit();
        edit.putBoolean(firstStartLoginKey, firstStartLogin);
        edit.commit();
    }

    /**
     * Called from the constructor, so a value under room_anim_view_notify lasts at most one
     * process run.
     */
    public void clearRoomAnimViewNotify() {
        Editor edit = prefs.edit();
        edit.remove(roomAnimViewNotifyKey);
        edit.commit();
    }

    /**
     * Changes only the in-memory profile through setStartTime; nothing is written to the file.
     * resetInstance calls this with 0.
     */
    public void setActorStartTime(long startTime) {
        if (profile != null) {
            profile.setStartTime(startTime);
        }
    }

    public long getActorStartTime() {
        if (profile != null) {
            return profile.getStartTime();
        } else {
            return -1;
        }
    }

    public void setActorEndTime(long actorEndTime) {
        if (profile != null) {
            profile.setEndTime(actorEndTime);
        }
    }

    public long getActorEndTime() {
        if (profile != null) {
            return profile.getEndTime();
        } else {
            return -1;
        }
    }

    /**
     * 0 without a profile, so hasActorLevel reads that case as no level.
     */
    public int getActorLevel() {
        if (profile != null) {
            return profile.getActorLevel();
        } else {
            return 0;
        }
    }

    /**
     * 获取主播积分
     */
    public long getActorPoints(){
        if (profile != null){
            return profile.getActorPoints();
        }
        else{
            return 0;
        }
    }

    /**
     * Both parts are needed: level 5 with 0 points gives false, and so does level 0 with any
     * points.
     */
    public boolean hasActorLevel() {
        return getActorLevel() != 0 && getActorPoints() > 0;
    }

    /**
     * && binds tighter than ||: the id matches if it is the self id, or, only while stealth is on,
     * the partner id. Example: self 10, partner 20, stealth off, userId 20 gives false; with
     * stealth on it gives true.
     */
    public boolean isCurrentUser(long userId){
        return userId == getSelfId() || isStealth() && userId == getPartnerId();
    }

    public int getRichLevel() {
        if (profile != null) {
            return profile.getRichLevel();
        } else {
            return -1;
        }
    }

    /**
     * Memory only; saveCityId is the variant that also writes cityId to the file.
     */
    public void setCityId(int cityId) {
        if(profile != null)
            profile.setCityId(cityId);
    }

    public int getUserRankLevel() {
        if (profile != null) {
            return profile.getUserRankLevel();
        } else {
            return -1;
        }
    }

    public int getLuckyId() {
        if (profile != null) {
            return profile.getLuckyId();
        } else {
            return -1;
        }
    }

    public int getSex() {
        if (profile != null) {
            return profile.getGender();
        } else {
            return -1;
        }
    }

    public String getAvatarUrl() {
        if (profile != null) {
            return profile.getAvatarUrl();
        } else {
            return null;
        }
    }

    public String getNickName() {
        if (profile != null) {
            return profile.getNickname();
        } else {
            return null;
        }
    }

    public String getSignature() {
        if (profile != null) {
            return profile.getSignature();
        } else {
            return null;
        }
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * A masked entry as long as the stored number counts as unchanged and nothing is written. With
     * stored 12345678901: for 123****8901 the last * is at index 6 and the tail 8901 matches, so
     * it returns. For 1234567**** the mask ends the string, so the part before the first *
     * (1234567) is compared and matches. A mask starting at index 0 never matches and is saved as
     * given.
     */
    public void setPhoneNum(String phoneNum) {
        // 如果用户输入新手机号是带*，并且与已保存号码未遮挡部分一致，说明没有更改
        if (!TextUtils.isEmpty(this.phoneNum) && !TextUtils.isEmpty(phoneNum) && phoneNum.contains("*")
                && phoneNum.length() == this.phoneNum.length()) {
            int index = phoneNum.lastIndexOf("*");
            if (index == phoneNum.length() - 1) {
                int first = phoneNum.indexOf("*");
                if (first > 0 && this.phoneNum.substring(0, first).equals(phoneNum.substring(0, first))) {
                    return;
                }
            } else {
                if (this.phoneNum.substring(index + 1).equals(phoneNum.substring(index + 1))) {
                    return;
                }
            }
        }
        // Any other value, including null or empty, replaces the number in memory and in the file.
        this.phoneNum = phoneNum;

        Editor edit = prefs.edit();
        edit.putString(phoneNumKey, phoneNum);
        edit.commit();
    }

    /**
     * Updates the static RuntimeConfig flag at once and saves it, so loadPreferences restores it
     * on the next start.
     */
    public void setDebugStatus(boolean status) {
        RuntimeConfig.debugStatus = status;
        Editor edit = prefs.edit();
        edit.putBoolean(debugStatusKey, status);
        edit.commit();
    }

    public void setSandboxStatus(boolean status) {
        RuntimeConfig.sandboxStatus = status;
        Editor edit = prefs.edit();
        edit.putBoolean(sandboxStatusKey, status);
        edit.commit();
    }

    public void setBetaStatus(boolean status) {
        RuntimeConfig.betaStatus = status;
        Editor edit = prefs.edit();
        edit.putBoolean(betaStatusKey, status);
        edit.commit();
    }

    /**
     * Writes to profile without the null check the getters use; profile is assigned in the
     * constructor and in logout, so it is present after init.
     */
    public void setAvatarUrl(String avatarUrl) {
        profile.setAvatarUrl(avatarUrl);
        Editor edit = prefs.edit();
        edit.putString(avatarUrlKey, avatarUrl);
        edit.commit();
    }

    public void setNickName(String nickName) {
        Logger.info(TAG, "setNickName->" + nickName);
        profile.setNickname(nickName);
        Editor edit = prefs.edit();
        edit.putString(nickNameKey, nickName);
        edit.commit();
    }

    public void setSex(int sex) {
        Logger.info(TAG, "setSex->" + sex);
        profile.setGender(sex);
        Editor edit = prefs.edit();
        edit.putInt(sexKey, sex);
        edit.commit();
    }

    /**
     * 只修改内存中的profile，不保存
     */
    public void setProfileCityId(int cityId) {
        profile.setCityId(cityId);
    }

    /**
     * The count is the number of comma-separated parts: "3,8,15" gives 3. A null or empty builder
     * changes nothing; the result is kept only in memory.
     */
    public void setFollowIds(StringBuilder ids) {
        Logger.info(TAG, "setFollowIds->" + ids);
        if (null != ids && !TextUtils.isEmpty(ids.toString())) {
            profile.setFollowCount(ids.toString().split(",").length);
            profile.setFollowIds(ids.toString());
        }
    }

    public void setRichPoints(long points) {
        profile.setRichPoints(points);
    }

    public void setRichEndTime(long time) {
        profile.setRichEndTime(time);
    }

    /**
     * Return whether a given userId is followed
     */
    public boolean isFollowedUser(long userId) {
        return profile.hasFollowed(userId);
    }

    public String getFollowIdsText() {
        return profile.getFollowIds().toString();
    }

    /**
     * The photos of the own name card. The profile holds medals (UserMedal), so the photos are
     * kept beside it and dropped with it on logout.
     */
    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
    }

    /**
     * The profile's follow count is narrowed to int.
     */
    public int getFollowCount() {
        return (int) profile.getFollowCount();
    }

    public void setFollowCount(int count) {
        profile.setFollowCount(count);
    }

    public UserBean getProfile() {
        return profile;
    }

    /**
     * After saving the id it reloads messageRecord from the key for that id, so last-read times
     * switch with the account; loadPreferences also calls this for the one-time copy of the UserId
     * value.
     */
    public void setNewUserId(long userId) {
        profile.setUserId(userId);
        Editor edit = prefs.edit();
        edit.putLong(newUserIdKey, userId);
        edit.commit();

        if (messageRecord != null) {
            messageRecord.fromJson(prefs.getString(messageLastReadTimeKey + getSelfId(), ""));
        }
    }

    public void setLuckyId(int luckyId) {
        profile.setLuckyId(luckyId);
        Editor edit = prefs.edit();
        edit.putInt(userLuckyIdKey, luckyId);
        edit.commit();
    }

    public void setLuckyNewIdType(int luckyIdType) {
        profile.setLuckyNewIdType(luckyIdType);
        Editor edit = prefs.edit();
        edit.putInt(userLuckyNewIdTypeKey, luckyIdType);
        edit.commit();
    }

    /**
     * Sets the public iconType field of profile directly and stores the value under
     * UserLuckyIconType.
     */
    public void setLuckyIconType(int luckyIconType) {
        profile.iconType = luckyIconType;
        Editor edit = prefs.edit();
        edit.putInt(userLuckyIconTypeKey, luckyIconType);
        edit.commit();
    }

    /**
     * Non-zero or non-blank values replace the held extra id, name and time; source and type are
     * always copied. info, its extra name and its extra time must not be null, since trim and
     * longValue are called on them.
     */
    public void applyUserInfo(BaseUserInfo info) {
        if (info.getExtraId() != 0) {
            profile.setExtraId(info.getExtraId());
        }
        if (!info.getExtraName().trim().equals("")) {
            profile.setExtraName(info.getExtraName());
        }
        if (info.getExtraTime().longValue() != 0) {
            profile.setExtraTime(info.getExtraTime());
        }
        profile.setExtraSource(info.getExtraSource());
        profile.setExtraType(info.getExtraType());
    }

    /**
     * If profile is saved, we will compare values in newProfile with values in
     * profile.
     */
    public void saveMyProfile(UserBean profile) {
        Logger.info(TAG, "saveMyProfile->" + profile);

        // One editor gathers every persisted field and is committed once at the end, so the file
        // is written in a single step.
        Editor edit = prefs.edit();

        // The incoming UserBean is passed as a BaseUserInfo, so its extra fields are merged first
        // under the rules of applyUserInfo.
        applyUserInfo(profile);

        // The merge rule for most fields: a zero, null or empty incoming value means not sent, and
        // the held value stays. Only cityId, ipCityId, the three image urls, nickname, gender,
        // user id, the three lucky id values, actorTag and the six actor and rich values are also
        // written to the file.
        if (profile.getAvatar() != null) {
            this.profile.setAvatar(profile.getAvatar());
        }
        if (profile.getCover() != null) {
            this.profile.setCover(profile.getCover());
        }
        if (profile.getStartTime() != 0) {
            this.profile.setStartTime(profile.getStartTime());
        }
        if (!TextUtils.isEmpty(profile.getFamilyBadge())) {
            this.profile.setFamilyBadge(profile.getFamilyBadge());
        }
        if (!TextUtils.isEmpty(profile.getFamilyIcon())) {
            this.profile.setFamilyIcon(profile.getFamilyIcon());
        }
        if (!TextUtils.isEmpty(profile.getFamilyDesc())) {
            this.profile.setFamilyDesc(profile.getFamilyDesc());
        }
        if (profile.getContribution() != 0) {
            this.profile.setContribution(profile.getContribution());
        }
        String newFollowIds = null;
        if (profile.getFollowIds() != null) {
            newFollowIds = profile.getFollowIds().toString();
        }
        if (!TextUtils.isEmpty(newFollowIds) && !newFollowIds.equals(this.profile.getFollowIds())) {
            this.profile.setFollowIds(profile.getFollowIds().toString());
        }
        // -1 marks an unknown follow count here, so an incoming 0 is copied.
        if (profile.getFollowCount() != -1) {
            this.profile.setFollowCount(profile.getFollowCount());
        }

        if (profile.rankType != 0)
            this.profile.rankType = profile.rankType;

        if (profile.getCityId() != 0) {
            this.profile.setCityId(profile.getCityId());
            edit.putInt(cityIdKey, profile.getCityId());
            this.profile.setCityId(profile.getCityId());
        }

        if (profile.getIpCityId() != 0) {
            this.profile.setIpCityId(profile.getIpCityId());
            edit.putInt(ipCityIdKey, profile.getIpCityId());
            this.profile.setIpCityId(profile.getIpCityId());
        }

        String newAvatarUrl = profile.getAvatarUrl();
        if (!TextUtils.isEmpty(newAvatarUrl) && !profile.getAvatarUrl().equals(this.profile.getAvatarUrl())) {
            this.profile.setAvatarUrl(newAvatarUrl);
            edit.putString(avatarUrlKey, newAvatarUrl);
        }

        String newCoverUrl = profile.getCoverUrl();
        if (!TextUtils.isEmpty(newCoverUrl) && !profile.getCoverUrl().equals(this.profile.getCoverUrl())) {
            this.profile.setCoverUrl(newCoverUrl);
            edit.putString(avatarUrl1280Key, newCoverUrl);
        }

        String newAvatarOriginalUrl = profile.getAvatarOriginal();
        if (!TextUtils.isEmpty(newAvatarOriginalUrl)
                && !profile.getAvatarOriginal().equals(this.profile.getAvatarOriginal())) {
            this.profile.setAvatarOriginal(newAvatarOriginalUrl);
            edit.putString(avatarUrlOriginalKey, newAvatarOriginalUrl);
        }

        String nickName = profile.getNickname();
        if (nickName != null && !"".equals(nickName) && !nickName.equals(this.profile.getNickname())) {
            this.profile.setNickname(nickName);
            edit.putString(nickNameKey, nickName);
        }

        if (profile.getRichLevel() != 0 && profile.getRichLevel() != this.profile.getRichLevel()) {
            this.profile.setRichLevel(profile.getRichLevel());
        }

        // Gender has no zero test: any difference is copied and saved, including 0.
        if (profile.getGender() != this.profile.getGender()) {
            this.profile.setGender(profile.getGender());
            edit.putInt(sexKey, profile.getGender());
        }

        // setUserId must come first: the messageRecord reload builds its key from getSelfId, which
        // now returns the new id.
        if (profile.getUserId() != 0) {
            this.profile.setUserId(profile.getUserId());
            edit.putLong(newUserIdKey, profile.getUserId());

            if (messageRecord != null) {
                messageRecord.fromJson(prefs.getString(messageLastReadTimeKey + getSelfId(), ""));
            }
        }
        if (profile.getLuckyId() != 0) {
            this.profile.setLuckyId(profile.getLuckyId());
            edit.putInt(userLuckyIdKey, profile.getLuckyId());
        }
        if (profile.getLuckyIdType() != 0) {
            this.profile.setLuckyIdType(profile.getLuckyIdType());
            edit.putInt(userLuckyIdTypeKey, profile.getLuckyIdType());
        }
        if (profile.getLuckyNewIdType() != 0) {
            this.profile.setLuckyNewIdType(profile.getLuckyNewIdType());
            edit.putInt(userLuckyNewIdTypeKey, profile.getLuckyNewIdType());
        }
        if (profile.getLuckyIconType() != 0) {
            this.profile.setLuckyIconType(profile.getLuckyIconType());
        }
        if (profile.getMedals().size() != 0) {
            this.profile.setMedals(profile.getMedals());
        }

        // A zero tag stores 0 in the file but leaves the held tag as it is.
        if (profile.getActorTag() != 0) {
            this.profile.setActorTag(profile.getActorTag());
            edit.putInt(actorTagKey, profile.getActorTag());
        } else {
            edit.putInt(actorTagKey, 0);
        }

        if (profile.getActorCurrent() != 0) {
            this.profile.setActorCurrent(profile.getActorCurrent());
            edit.putLong(profileActorCurrentKey, profile.getActorCurrent());
        }
        if (profile.getActorEnd() != 0) {
            this.profile.setActorEndTime(profile.getActorEnd());
            edit.putLong(profileActorEndKey, profile.getActorEnd());
        }
        if (profile.getActorStart() != 0) {
            this.profile.setActorStartTime(profile.getActorStart());
            edit.putLong(profileActorStartKey, profile.getActorStart());
        }
        if (profile.getRichCurrent() != 0) {
            this.profile.setRichCurrent(profile.getRichCurrent());
            edit.putLong(profileRichCurrentKey, profile.getRichCurrent());
        }
        if (profile.getRichEnd() != 0) {
            this.profile.setRichEndTime(profile.getRichEnd());
            edit.putLong(profileRichEndKey, profile.getRichEnd());
        }
        if (profile.getRichStart() != 0) {
            this.profile.setRichStartTime(profile.getRichStart());
            edit.putLong(profileRichStartKey, profile.getRichStart());
        }
        if (profile.getUserRankLevel() != 0) {
            this.profile.setUserRankLevel(profile.getUserRankLevel());
        }

        if (profile.getTaskCount() != 0) {
            this.profile.setTaskCount(profile.getTaskCount());
        }

        if (profile.getPoints() != 0) {
            this.profile.setPoints(profile.getPoints());
        }
        if (profile.getRichEndPoints() != 0) {
            this.profile.setRichEndPoints(profile.getRichEndPoints());
        }

        if (!TextUtils.isEmpty(profile.getSignature())) {
            this.profile.setSignature(profile.getSignature());
        }

        // City name and province are copied even when null or empty.
        this.profile.setCityName(profile.getCityName());
        this.profile.setProvince(profile.getProvince());

        // Here only a negative value is skipped, so a level or points of 0 does replace the held
        // one.
        if (profile.getActorLevel() >= 0) {
            this.profile.setActorLevel(profile.getActorLevel());
        }
        if (profile.getActorPoints() >= 0) {
            this.profile.setActorPoints(profile.getActorPoints());
        }

        // Send status is copied unconditionally.
        this.profile.setSendStatus(profile.getSendStatus());

        edit.commit();
    }

    /**
     * Return whether is logining or anonymous user
     */
    public boolean needsLogin() {
        // Example: openPlatform 2 with an empty userId makes the first test true; openPlatform -1
        // with account, upInfo and phoneNum all empty makes the second true. Either way a non-null
        // token returns false, even an empty one.
        boolean typeeLogin = (openPlatform != -1 && TextUtils.isEmpty(userId));
        boolean typeAccount = (openPlatform == -1 && TextUtils.isEmpty(account) && TextUtils.isEmpty(upInfo) && TextUtils
                .isEmpty(phoneNum));

        return (typeeLogin || typeAccount) && token == null;
    }

    /**
     * Unlike needsLogin, the token is not consulted: account, upInfo, userId and phoneNum must all
     * be empty and openPlatform must be -1.
     */
    public boolean isAnonymous() {
        return TextUtils.isEmpty(account) && TextUtils.isEmpty(upInfo) && TextUtils.isEmpty(userId)
                && openPlatform == -1 && TextUtils.isEmpty(phoneNum);
    }

    public void setPublishRefresh(boolean publishRefresh) {
        this.publishRefresh = publishRefresh;
        Editor edit = prefs.edit();
        edit.putBoolean(publishRefreshKey, publishRefresh);
        edit.commit();
    }

    public void setRoomAnimGift(boolean roomAnimGift) {
        this.roomAnimGift = roomAnimGift;
        Editor edit = prefs.edit();
        edit.putBoolean(roomAnimGiftKey, roomAnimGift);
        edit.commit();
    }

    public void setRoomGiftGroupGift(boolean roomGiftGroupGift) {
        this.roomGiftGroupGift = roomGiftGroupGift;
        Editor edit = prefs.edit();
        edit.putBoolean(roomGiftGroupGiftKey, roomGiftGroupGift);
        edit.commit();
    }

    public void setRoomNewAnimEmo(boolean roomNewAnimEmo) {
        this.roomNewAnimEmo = roomNewAnimEmo;
        Editor edit = prefs.edit();
        edit.putBoolean(roomNewAnimEmoKey, roomNewAnimEmo);
        edit.commit();
    }

    public void setRoomAnimFlow(boolean roomAnimFlow) {
        this.roomAnimFlow = roomAnimFlow;
        Editor edit = prefs.edit();
        edit.putBoolean(roomAnimFlowKey, roomAnimFlow);
        edit.commit();
    }

    public boolean isRoomAnimGift() {
        return roomAnimGift;
    }

    public boolean isRoomGiftGroupGift() {
        return roomGiftGroupGift;
    }

    public boolean isRoomAnimScreenfly() {
        return roomAnimScreenfly;
    }

    public boolean isRoomNewAnimEmo() {
        return roomNewAnimEmo;
    }

    public boolean isRoomAnimFlow() {
        return roomAnimFlow;
    }

    public boolean isNotifyState() {
        return notifyState;
    }

    public boolean isNotifyTimeSwitch() {
        return notifyTimeSwitch;
    }

    /**
     * The parameter order puts the end time before the start time, the same as setNotifyTime.
     * notifyTimeSwitch is neither changed nor written here.
     */
    public void setNotifySettings(boolean notifyState, boolean vibrateState, boolean voiceState, int notifyEndH,
            int notifyEndM, int notifyStartH, int notifyStartM, boolean whisperActor, boolean whisperFollow,
            boolean whisperAll) {
        this.notifyState = notifyState;
        this.vibrateState = vibrateState;
        this.voiceState = voiceState;
        this.notifyStartH = notifyStartH;
        this.notifyStartM = notifyStartM;
        this.notifyEndH = notifyEndH;
        this.notifyEndM = notifyEndM;
        this.whisperActor = whisperActor;
        this.whisperFollow = whisperFollow;
        this.whisperAll = whisperAll;
        Editor edit = prefs.edit();
        edit.putBoolean(voiceStateKey, this.voiceState);
        edit.putBoolean(vibrateStateKey, this.vibrateState);
        edit.putBoolean(notifyStateKey, this.notifyState);
        edit.putInt(notifyStartHKey, this.notifyStartH);
        edit.putInt(notifyStartMKey, this.notifyStartM);
        edit.putInt(notifyEndHKey, this.notifyEndH);
        edit.putInt(notifyEndMKey, this.notifyEndM);
        edit.putBoolean(whisperActorKey, this.whisperActor);
        edit.putBoolean(whisperFollowKey, this.whisperFollow);
        edit.putBoolean(whisperAllKey, this.whisperAll);
        edit.commit();
    }

    /**
     * Example: setNotifyTime(true, 8, 0, 23, 0) stores a window from 23:00 to 08:00, since end
     * hour and minute come first.
     */
    public void setNotifyTime(boolean notifyTimeSwitch, int notifyEndH, int notifyEndM, int notifyStartH,
            int notifyStartM) {
        this.notifyTimeSwitch = notifyTimeSwitch;
        this.notifyStartH = notifyStartH;
        this.notifyStartM = notifyStartM;
        this.notifyEndH = notifyEndH;
        this.notifyEndM = notifyEndM;
        Editor edit = prefs.edit();
        edit.putBoolean(notifyTimeSwitchKey, this.notifyTimeSwitch);
        edit.putInt(notifyStartHKey, this.notifyStartH);
        edit.putInt(notifyStartMKey, this.notifyStartM);
        edit.putInt(notifyEndHKey, this.notifyEndH);
        edit.putInt(notifyEndMKey, this.notifyEndM);
        edit.commit();
    }

    public boolean isVoiceState() {
        return voiceState;
    }

    public boolean isVibrateState() {
        return vibrateState;
    }

    public boolean isWhisperActor() {
        return whisperActor;
    }

    public boolean isWhisperFollow() {
        return whisperFollow;
    }

    public boolean isWhisperAll() {
        return whisperAll;
    }

    public int getNotifyStartH() {
        return notifyStartH;
    }

    public int getNotifyStartM() {
        return notifyStartM;
    }

    public int getNotifyEndH() {
        return notifyEndH;
    }

    public int getNotifyEndM() {
        return notifyEndM;
    }

    /**
     * Puts back the same values as the field initializers and the loadPreferences defaults and
     * writes every one, so the next load reads them rather than the previous account's choices.
     * logout calls it last.
     */
    public void resetNotifySettings() {
        whisperActor = true;
        whisperFollow = true;
        whisperAll = false;
        notifyState = true;
        voiceState = true;
        vibrateState = false;
        notifyTimeSwitch = false;
        notifyStartH = 23;
        notifyStartM = 0;
        notifyEndH = 8;
        notifyEndM = 0;
        Editor edit = prefs.edit();
        edit.putBoolean(notifyStateKey, whisperActor);
        edit.putBoolean(voiceStateKey, voiceState);
        edit.putBoolean(vibrateStateKey, vibrateState);
        edit.putBoolean(notifyTimeSwitchKey, notifyTimeSwitch);
        edit.putInt(notifyStartHKey, notifyStartH);
        edit.putInt(notifyStartMKey, notifyStartM);
        edit.putInt(notifyEndHKey, notifyEndH);
        edit.putInt(notifyEndMKey, notifyEndM);
        edit.putBoolean(whisperActorKey, whisperActor);
        edit.putBoolean(whisperFollowKey, whisperFollow);
        edit.putBoolean(whisperAllKey, whisperAll);
        edit.commit();
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Memory only; setLoginStateAndClear also sets it.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getWeChatUnionId() {
        Logger.info(TAG, "getWeChatUnionId = " + wechatUnionId);
        return wechatUnionId;
    }

    public void setWeChatUnionId(String unionId) {
        Logger.info(TAG, "setWeChatUnionId = " + unionId);
        this.wechatUnionId = unionId;
        Editor edit = prefs.edit();
        edit.putString(wechatUnionidKey, unionId);
        edit.commit();
    }

    public boolean isWxBound() {
        return wxBound;
    }

    public void setWxBound(boolean wxBound) {
        this.wxBound = wxBound;
    }

    public void setWxSecret(String wxSecret) {
        this.wxSecret = wxSecret;
    }

    /**
     * putString with null removes the key, so the next load reads null for those strings and 0 for
     * the expiry. The memory-only secret and bound flag are dropped only when clearBind is true;
     * the stored union id is removed either way.
     */
    public void clearWxInfo(boolean clearBind) {
        Editor edit = prefs.edit();
        edit.putString(wxOpenidKey, null);
        edit.putString(wxTokenKey, null);
        edit.putLong(wxExpresKey, 0L);
        edit.putString(wechatUnionidKey, null);
        if (clearBind) {
            wxSecret = null;
            wxBound = false;
        }
        wxOpenId = null;
        wxToken = null;
        wxExpires = 0L;
        wechatUnionId = null;
        edit.commit();
    }

    /**
     * Stores absolute expiry in seconds: if currentTimeMillis is 5,000,000 and expiresIn is 7200,
     * wxExpires becomes 5,000 + 7,200 = 12,200. The bound flag and secret are left alone.
     */
    public void setWxInfo(String openId, String token, String unionId, long expiresIn) {
        this.wxToken = token;
        this.wxOpenId = openId;
        this.wechatUnionId = unionId;
        wxExpires = System.currentTimeMillis() / 1000L + expiresIn;
        Editor edit = prefs.edit();
        edit.putString(wxOpenidKey, this.wxOpenId);
        edit.putString(wxTokenKey, this.wxToken);
        edit.putLong(wxExpresKey, wxExpires);
        edit.putString(wechatUnionidKey, this.wechatUnionId);
        edit.commit();
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setQqSecret(String qqSecret) {
        this.qqSecret = qqSecret;
    }

    public void setQqBound(boolean qqBound) {
        this.qqBound = qqBound;
    }

    public boolean isQqBound() {
        return qqBound;
    }

    public void clearQqInfo(boolean clearBind) {
        Editor edit = prefs.edit();
        edit.putString(qqOpenidKey, null);
        edit.putString(qqTokenKey, null);
        edit.putLong(qqExpresKey, 0L);
        if (clearBind) {
            qqSecret = null;
            qqBound = false;
        }
        qqOpenId = null;
        qqToken = null;
        qqExpires = 0L;
        edit.commit();
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    /**
     * Same expiry arithmetic as setWxInfo, with an int lifetime in seconds.
     */
    public void setQqInfo(String openId, String token, int expiresIn) {
        this.qqToken = token;
        this.qqOpenId = openId;
        qqExpires = System.currentTimeMillis() / 1000L + expiresIn;
        Editor edit = prefs.edit();
        edit.putString(qqOpenidKey, this.qqOpenId);
        edit.putString(qqTokenKey, this.qqToken);
        edit.putLong(qqExpresKey, qqExpires);
        edit.commit();
    }

    public String getQqToken() {
        return qqToken;
    }

    /**
     * Replaces only the token; qqExpires and the open id keep their values.
     */
    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
        Editor edit = prefs.edit();
        edit.putString(qqTokenKey, this.qqToken);
        edit.commit();
    }

    public void setWeiboBound(boolean weiboBound) {
        this.weiboBound = weiboBound;
    }

    public boolean isWeiboBound() {
        return weiboBound;
    }

    public void setWeiboSecret(String weiboSecret) {
        this.weiboSecret = weiboSecret;
    }

    /**
     * Same pattern as clearQqInfo: the uid, token and expiry keys are removed or zeroed and the
     * fields reset, while the secret and bound flag go only with clearBind.
     */
    public void clearWeiboInfo(boolean clearBind) {
        Editor edit = prefs.edit();
        edit.putString(weiboUidKey, null);
        edit.putString(weiboTokenKey, null);
        edit.putLong(weiboExpresKey, 0L);
        if (clearBind) {
            weiboSecret = null;
            weiboBound = false;
        }
        weiboToken = null;
        weiboUid = null;
        weiboExpires = 0L;
        edit.commit();
    }

    public String getWeiboToken() {
        return weiboToken;
    }

    public String getWeiboUid() {
        return weiboUid;
    }

    public boolean isStealth() {
        return stealth;
    }

    public void setStealth(boolean stealth) {
        this.stealth = stealth;
        Editor edit = prefs.edit();
        edit.putBoolean(stealthKey, this.stealth);
        edit.commit();
    }

    public void setStealthName(String stealthName) {
        this.stealthName = stealthName;
        Editor edit = prefs.edit();
        edit.putString(stealthNameKey, this.stealthName);
        edit.commit();
    }

    public boolean isStealthFirst() {
        return stealthFirst;
    }

    public void setStealthFirst(boolean stealthFirst) {
        this.stealthFirst = stealthFirst;
        Editor edit = prefs.edit();
        edit.putBoolean(stealthFirstKey, this.stealthFirst);
        edit.commit();
    }

    public boolean isShortcutCreated() {
        return shortcutCreated;
    }

    public void setShortcutCreated(boolean shortcutCreated) {
        this.shortcutCreated = shortcutCreated;
        Editor edit = prefs.edit();
        edit.putBoolean(shortcutCreatedKey, this.shortcutCreated);
        edit.commit();
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
        Editor edit = prefs.edit();
        edit.putBoolean(firstLaunchKey, this.firstLaunch);
        edit.commit();
    }

    /**
     * Written with apply, so the call returns before the file is updated.
     */
    public void setUni3gNetFlowExceedDlgShow(boolean show) {
        this.uni3gNetFlowExceedDlgShow = show;
        Editor edit = prefs.edit();
        edit.putBoolean(uni3gNetFlowExceedDlgShowKey, show);
        edit.apply();
    }

    /**
     * isUpdateNeeded reads this flag back.
     */
    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
        Editor edit = prefs.edit();
        edit.putBoolean(hasNewKey, hasNew);
        edit.commit();
    }

    public boolean isSendPhoneInfo() {
        return sendPhoneInfo;
    }

    /** 是否上传过手机信息 */
    public void setSendPhoneInfo(boolean isEncrypt) {
        this.sendPhoneInfo = isEncrypt;
        Editor edit = prefs.edit();
        edit.putBoolean(sendPhoneInfoKey, this.sendPhoneInfo);
        edit.commit();
    }

    public void setHistoryDirty(boolean historyDirty) {
        this.historyDirty = historyDirty;
    }

    /**
     * 将房间号放入房间历史(最多保存20个), 最近进入的放在最前面
     */
    public synchronized void addRoomHistory(long roomId, int propId, int switchType) {
        // The own room and propId 25 are never recorded; getInstance is called here, so init must
        // have run.
        if (roomId == getInstance().getSelfId() || propId == 25)
            return;
        ArrayList<String> roomIds = new ArrayList<String>();
        // Ids of 0 or below fall through and nothing is stored.
        if (roomId > 0) {// 房间号有效
            if (!TextUtils.isEmpty(roomHistory)) {
                // A history without a comma holds a single id.
                if (roomHistory.contains(",")) {
                    String historyIds[] = roomHistory.split(",");
                    for (int i = 0; i < historyIds.length; i++)
                        roomIds.add(historyIds[i]);
                } else
                    roomIds.add(roomHistory);
                // Only a history made of commas alone, such as ",", splits into no parts and
                // returns here unchanged.
                if (roomIds.size() == 0)
                    return;

                // The scan stops at the first stored id equal to roomId and moves it to the front;
                // reaching the last index without a match puts the new id at the front. Example:
                // history 5,7,9 with roomId 9 becomes 9,5,7; with roomId 3 it becomes 3,5,7,9.
                for (int i = 0; i < roomIds.size(); i++) {
                    long hisId;
                    try {
                        // An entry that is not a number is compared as 0 but kept in the list as
                        // text.
                        hisId = Long.valueOf(roomIds.get(i));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        hisId = 0;
                    }
                    // With a full list of 20, a new id overwrites the last, oldest entry before
                    // being rotated to the front, so the length stays 20.
                    if (roomIds.size() == 20) {
                        if (roomId == hisId) {
                            if (i != 0) {
                                // The adjacent swaps shift entries 0 to i-1 back by one place and
                                // leave the matched id at index 0.
                                for (int j = i; j > 0; --j) {
                                    String temp = roomIds.get(j);
                                    roomIds.set(j, roomIds.get(j - 1));
                                    roomIds.set(j - 1, temp);
                                }
                                setHistoryDirty(true);
                            }
                            break;
                        } else {
                            if (i == 19) {
                                roomIds.set(i, Long.toString(roomId));// 顺序放入新元素
                                for (int j = 19; j > 0; --j) {
                                    String temp = roomIds.get((j));
                                    roomIds.set(j, roomIds.get(j - 1));
                                    roomIds.set(j - 1, temp);
                                }
                                setHistoryDirty(true);
                                break;
                            }
                        }
                    } else if (roomIds.size() < 20) {// 房间历史不足20个，往后加
                        if (roomId == hisId) {
                            if (i != 0) {
                                for (int j = i; j > 0; --j) {
                                    String temp = roomIds.get(j);
                                    roomIds.set(j, roomIds.get(j - 1));
                                    roomIds.set(j - 1, temp);
                                }
                                setHistoryDirty(true);
                            }
                            break;
                        } else {
                            // Reached the end without a match: append, then bubble the new id from
                            // the last index down to index 0.
                            if (i == roomIds.size() - 1) {
                                roomIds.add(Long.toString(roomId));// 设置新元素
                                for (int j = roomIds.size() - 1; j > 0; --j) {
                                    String temp = roomIds.get((j));
                                    roomIds.set(j, roomIds.get(j - 1));
                                    roomIds.set(j - 1, temp);
                                }
                                setHistoryDirty(true);
                                break;
                            }
                        }
                    } else {
                        roomIds = (ArrayList<String>) roomIds.subList(0, 20);
                        setHistoryDirty(true);
                    }
                }
            } else {
                // An empty history simply becomes the new id.
                roomIds.add(Long.toString(roomId));
                setHistoryDirty(true);
            }
            // The list is joined with commas and committed even when its order did not change.
            if (roomIds.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < roomIds.size(); i++) {
                    if (i < roomIds.size() - 1)
                        sb.append(roomIds.get(i) + ",");
                    else
                        sb.append(roomIds.get(i));
                }
                roomHistory = sb.toString();
                Editor edit = prefs.edit();
                edit.putString(userRoomHistoryKey, roomHistory);
                edit.commit();
            }
        }
    }

    /**
     * synchronized with addRoomHistory and clearRoomHistory, so readers and writers of the history
     * run one at a time on this object.
     */
    public synchronized String getRoomHistory() {
        return roomHistory;
    }

    /**
     * Putting null removes the key, so the next load reads null.
     */
    public synchronized void clearRoomHistory() {
        roomHistory = null;
        Editor edit = prefs.edit();
        edit.putString(userRoomHistoryKey, roomHistory);
        edit.commit();
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
        Editor edit = prefs.edit();
        edit.putString(newVersionNameKey, newVersionName);
        edit.commit();
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Fills channel lazily from the package on first use. A non-null "kk-channel" value in
     * ConfigMap takes precedence over it; getInstallChannel skips that override.
     */
    public String getChannel()
    {
        if (TextUtils.isEmpty(channel)) {
            channel = CommonUtil.getChannelName(context);
        }
        return ConfigMap.getInstance().getValue("kk-channel") != null ? ConfigMap.getInstance().getValue("kk-channel") : channel;
    }

    /**
     * The channel of the installed package, without the "kk-channel" override from ConfigMap.
     */
    public String getInstallChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = CommonUtil.getChannelName(context);
        }
        return channel;
    }

    /**
     * Empty input or the literal string "null" becomes "108" before ConditionEvaluator gets it.
     * The value is not saved, and once channel is non-empty getChannel no longer reads the
     * package.
     */
    public void setChannel(String ch)
    {
        channel = ch;
        if (TextUtils.isEmpty(channel) || TextUtils.equals(channel, "null")) {
            channel = "108";
        }
        ConditionEvaluator.setChannel(channel);
    }

    public String getCdnHost()
    {
        return cdnHost;
    }

    public void setCdnHost(String ch)
    {
        cdnHost = ch;
    }

    public void setVersionCode(int version) {
        versionCode = version;
        Editor edit = prefs.edit();
        edit.putInt(versionCodeKey, version);
        edit.commit();
    }

    public int getOpenPlatform() {
        return openPlatform;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
        Editor edit = prefs.edit();
        edit.putInt(loginTypeKey, loginType);
        edit.commit();
    }

    /**
     * The value of the current room last announced by the room (a value below 0 is not set).
     * Kept only in memory.
     */
    public void setRoomValue(long roomValue) {
        this.roomValue = roomValue;
    }

    public long getRoomValue() {
        return roomValue;
    }

    public long getLastVersionTime() {
        return lastGameVersionTime;
    }

    public void setLastVersionTime(long lastVersionTime) {
        this.lastGameVersionTime = lastVersionTime;
        Editor edit = prefs.edit();
        edit.putLong("last_game_version_time", lastVersionTime);
        edit.apply();
    }

    public int getUserVerifyType() {
        return userVerifyType;
    }

    public String getUpInfo() {
        return upInfo;
    }

    public void setUpInfo(String upInfo) {
        this.upInfo = upInfo;
        Editor edit = prefs.edit();
        edit.putString(upKey, upInfo);
        edit.commit();
    }

    public void setAccount(String account) {
        this.account = account;
        Editor edit = prefs.edit();
        edit.putString(accountKey, account);
        edit.commit();
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        Editor edit = prefs.edit();
        edit.putString(accountNameKey, accountName);
        edit.commit();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * uid and openPlatform are saved together because needsLogin reads them as a pair: with a
     * platform other than -1, an empty uid means not logged in.
     */
    public void setUid(String uid, int openPlatform) {
        Logger.verbose(TAG, "setUid->" + uid + " , openPlatform=" + openPlatform);
        this.userId = uid;
        this.openPlatform = openPlatform;
        Editor edit = prefs.edit();
        edit.putInt(openPlatformKey, openPlatform);
        edit.putString(uidKey, uid);
        edit.commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoginPending(boolean pending) {
        this.loginPending = pending;
    }

    public boolean isLoginPending() {
        return this.loginPending;
    }

    public boolean isNeedSetPassword() {
        return needSetPassword;
    }

    public void setNeedSetPassword(boolean needSetPassword) {
        this.needSetPassword = needSetPassword;
        Editor edit = prefs.edit();
        edit.putBoolean(needSetPasswordKey, needSetPassword);
        edit.commit();
    }

    public boolean isVisibleActor() {
        if (profile != null) {
            return profile.isVisibleActor();
        } else {
            return false;
        }
    }

    public int getActorTag() {
        if (profile != null) {
            return profile.getActorTag();
        } else {
            return -1;
        }
    }

    public void setActorTag(int actorTag) {
        if (profile != null) {
            profile.setActorTag(actorTag);
        }
    }

    /**
     * -1 without a profile; isNeedShowGuide treats 0 and -1 alike as no account.
     */
    public long getSelfId() {
        if (profile != null) {
            return profile.getUserId();
        } else {
            return -1L;
        }
    }

    public long getPartnerId() {
        if (profile != null) {
            return profile.getPartnerId();
        } else {
            return -1L;
        }
    }

    /**
     * Memory only; isCurrentUser reads it while stealth is on.
     */
    public void setPartnerId(long partnerId) {
        if (profile != null) {
            profile.setPartnerId(partnerId);
        }
    }

    /**
     * The token is kept only in memory and is not restored by loadPreferences. Every change also
     * resets the session start time (AppInitializer.setSessionStartTime(0)).
     */
    public void setToken(String token) {
        this.token = token;
        AppInitializer.setSessionStartTime(0);
        Logger.debug(TAG, "======>0721 setToken, empty = " + TextUtils.isEmpty(token));
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads profile with no null check; saveCityId persists the value, while setCityId and
     * setProfileCityId keep it in memory.
     */
    public int getCityId() {
        return profile.getCityId();
    }

    public void saveCityId(int cityId) {
        profile.setCityId(cityId);
        Editor edit = prefs.edit();
        edit.putInt(cityIdKey, cityId);
        edit.commit();
    }

    public int getIpCityId() {
        return profile.getIpCityId();
    }

    public void setIpCityId(int cityId) {
        profile.setIpCityId(cityId);
        Editor edit = prefs.edit();
        edit.putInt(ipCityIdKey, cityId);
        edit.commit();
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
        Editor edit = prefs.edit();
        edit.putString(deviceUuidKey, uuid);
        edit.commit();
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The single flag sets both hidden and hasNewFlag. The two pending lists are cleared before
     * being dropped, so any other holder of them also sees them empty.
     */
    public void setLoginStateAndClear(boolean trustHidden) {
        hidden = trustHidden;
        hasNewFlag = trustHidden;

        if(pendingListA != null) {
            pendingListA.clear();
            pendingListA = null;
        }
        if(pendingListB != null) {
            pendingListB.clear();
            pendingListB = null;
        }
    }

    /**
     * Requires a prior init, since instance is dereferenced without a check. The old instance
     * stays reachable through getInstance until init builds a new one.
     */
    public static void resetInstance() {
        instance.setToken(null);
        instance.setActorStartTime(0L);
        instance.setLoginStateAndClear(true);
        // Clearing the flag is what lets the next init build a new instance.
        initialized = false;
    }

    /**
     * 退出登录，清除所有用户相关信息
     */
    public void logout() {
        Logger.info(TAG, "logout and clear all info...");
        // Taken before any field is cleared, because needsLogin reads the credentials cleared
        // below; it decides whether the IM service is told about the account change.
        boolean wasLoggedIn = !needsLogin();

        // One editor gathers every account key and is committed once. Keys written with
        // putString(null) are removed, so the next load uses defaults: cityId and UserLuckyId then
        // read 0 through getInt.
        Editor edit = prefs.edit();
        edit.putBoolean(needSetPasswordKey, false);

        edit.putString(accountKey, null);
        edit.putString(accountNameKey, null);
        edit.putString(pwdKey, null);
        edit.putString(upKey, null);
        edit.putString(uidKey, null);
        edit.putInt(openPlatformKey, -1);
        edit.putBoolean(sendPhoneInfoKey, false);// 自动获取手机信息设置为false，以便自动登录时上传
        edit.putBoolean(stealthKey, false);
        edit.putLong(stealthOriginalIdKey, 0);
        edit.putString(stealthNameKey, null);
        edit.putString(cityIdKey, null);
        // loginType goes back to 1, not to the load default 0.
        edit.putInt(loginTypeKey, 1);

        edit.putString(phoneNumKey, null);

        edit.putString(avatarUrlKey, null);
        edit.putString(accountKey, null);
        edit.putString(accountNameKey, null);
        edit.putString(pwdKey, null);
        edit.putString(upKey, null);
        edit.putString(uidKey, null);
        edit.putInt(openPlatformKey, -1);
        edit.putBoolean(sendPhoneInfoKey, false);
        edit.putInt(loginTypeKey, 1);

        edit.putString(avatarUrlKey, null);
        edit.putString(avatarUrl1280Key, null);
        edit.putString(avatarUrlOriginalKey, null);
        edit.putString(nickNameKey, null);
        edit.putString(cityIdKey, null);

        // 0, not -1, so the next load skips the UserId copy in loadPreferences.
        edit.putLong(newUserIdKey, 0);

        edit.putInt(userLuckyIdTypeKey, 0);
        edit.putString(userLuckyIdKey, null);
        // Sex falls back to 1, the same default loadPreferences uses.
        edit.putInt(sexKey, 1);

        edit.putInt(actorTagKey, 0);
        edit.putLong(profileActorCurrentKey, 0);
        edit.putLong(profileActorEndKey, 0);
        edit.putLong(profileActorStartKey, 0);
        edit.putLong(profileRichCurrentKey, 0);
        edit.putLong(profileRichEndKey, 0);
        edit.putLong(profileRichStartKey, 0);

        edit.putInt(newMessageCountKey, 0);
        edit.putString(roomThemeKey, null);
        edit.putBoolean(isLiveFinishFromNtfKey, false);

        edit.putString(phoneNumKey, null);
        edit.putBoolean(needSetPasswordKey, false);
        edit.putBoolean(stealthKey, false);
        edit.putLong(stealthOriginalIdKey, 0);
        edit.putString(stealthNameKey, null);

        // 清除上一次保存的clientid
        edit.putString(sendClientIdDataKey, null);

        // Committed before the clear calls below, each of which commits its own editor.
        edit.commit();
        sendClientIdData = null;
        loginPending = false;
        loggedIn = false;
        needSetPassword = false;

        // true drops the memory-only secrets and bound flags as well.
        clearWeiboInfo(true);
        clearWxInfo(true);
        clearQqInfo(true);

        Logger.verbose(TAG, "ACCOUNT_KEY " + prefs.getString(accountKey, "defv"));

        // The old profile is reset before being replaced, so code still holding it sees the reset
        // state.
        if (profile != null) {
            profile.resetState();
        }
        profile = new UserBean();
        photos = new ArrayList<PhotoInfo>();

        token = null;
        account = null;
        password = null;
        upInfo = null;
        userId = null;
        openPlatform = -1;
        sendPhoneInfo = false;
        phoneNum = null;
        loginPending = false;
        loggedIn = false;
        stealth = false;
        stealthName = null;

        pendingCount = 0;

        setLoginStateAndClear(true);
        loginStage = 2;
        pendingObjects = new ArrayList<Object>();

        // Only the in-memory times are reset; the JSON saved under the old account's key stays in
        // the file.
        if (messageRecord != null) {
            messageRecord.resetTimes();
        }

        GiftManager.getInstance().release();

        // Any exception from the router or the IM service is swallowed so that logout still
        // finishes.
        try {
            if (wasLoggedIn) {
                IMService imService = (IMService) Router.getInstance().getService(IMService.class.getSimpleName());
                if(imService != null) {
                    imService.clearByChangeAccount();
                }
            }
        } catch (Exception e) {
        }

        // Cancels every notification this app has posted.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // Each counter setter sends request 2017 with a zero count; setImMessageCount with false
        // also skips its per-user write.
        setHttpNewDynamicCount(0);
        setMessageCount(0);
        setImMessageCount(0, false);

        // Runs last, so the notification defaults are written after the account keys.
        resetNotifySettings();
    }

    /**
     * 设置搜索历史集合长度
     */
    private void setSearchHistorySize(int size) {
        Editor editor = prefs.edit();
        editor.putInt(SEARCHED_LIST_KEY, size);
        editor.commit();
    }

    /**
     * 获取搜索集合长度
     */
    private int getSearchHistorySize() {
        return prefs.getInt(SEARCHED_LIST_KEY, 0);
    }

    /**
     * 保存搜索记录
     */
    private void saveSearchHistory(List<String> list) {
        // Writes list items as search_0, search_1 and so on. Entries past the end of the list are
        // not removed; the size stored under search_history_size decides how many are read back.
        if (null != list) {
            Editor editor = prefs.edit();
            for (int i = 0; i < list.size(); i++) {
                editor.putString(SEARCHED_KEY + i, list.get(i));
            }
            editor.commit();
        }
    }

    /**
     * 获取搜索历史
     */
    public List<String> getSearchHistory() {
        // Reads exactly size entries; a missing one becomes an empty string.
        int size = getSearchHistorySize();
        List<String> searchedList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            searchedList.add(prefs.getString(SEARCHED_KEY + i, ""));
        }
        return searchedList;
    }

    /**
     * 添加一条搜索记录
     */
    public void addSearchHistory(String keyword) {
        // At most 10 entries, newest first. Example: ["a","b"] plus "b" gives ["b","a"] with the
        // size unchanged; plus "c" gives ["c","a","b"] and size 3; with 10 entries a new keyword
        // drops the last one and the size stays 10.
        List<String> list = getSearchHistory();
        if (list != null && list.contains(keyword)) {
            // 删除已经存在的，放在集合的开始位置
            list.remove(keyword);
            list.add(0, keyword);
            saveSearchHistory(list);
        } else {
            int size = list.size();
            if (size == 10) {
                // 集合已经最大，删除最后一个
                list.remove(size - 1);
                list.add(0, keyword);
                saveSearchHistory(list);
            } else {
                // 更新长度
                list.add(0, keyword);
                saveSearchHistory(list);
                setSearchHistorySize(size + 1);
            }
        }
    }

    /**
     * 清空搜索记录
     */
    public void clearSearchHistory() {
        // Removes each search_i up to the stored size and then sets the size to 0, in two commits.
        Editor editor = prefs.edit();
        int size = getSearchHistorySize();
        for (int i = 0; i < size; i++) {
            editor.remove(SEARCHED_KEY + i);
        }
        editor.commit();
        setSearchHistorySize(0);
    }

    /**
     * 移除某一条搜索记录
     */
    public void removeSearchHistory(int index) {
        // An index outside the list is ignored. After a removal the highest search_i key keeps its
        // old text, but the smaller stored size means it is no longer read.
        List<String> list = getSearchHistory();
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            saveSearchHistory(list);
            setSearchHistorySize(list.size());
        }
    }

    public void setLastOrientation(int lastOrientation) {
        if (this.lastOrientation != -2) {
            this.lastOrientation = lastOrientation;
            Editor edit = prefs.edit();
            edit.putInt(lastOrientationKey, lastOrientation);
            edit.commit();
        }
    }

    public void setPayModeRemember(int payModeRemember) {
        this.payModeRemember = payModeRemember;
        Editor edit = prefs.edit();
        edit.putInt("pay_mode_remember", payModeRemember);
        edit.commit();
    }

    public int getPayModeRemember() {
        return payModeRemember;
    }

    /**
     * Request 2017 is sent on every call with the raw sum imMessageCount + count, before the
     * comparison; the stored value is clamped at 0. Example: im 3 and count 5 send 8 and store 5;
     * count -2 sends 1 and stores 0. An unchanged count still sends but writes nothing.
     */
    public void setMessageCount(int count) {
        synchronized (lock) {
            RequestDispatcher.getInstance().sendRequest(2017,
                    new Serializable[]{Integer.valueOf(imMessageCount + count), "news"});
            if (count != messageCount) {
                messageCount = Math.max(0, count);
                Editor edit = prefs.edit();
                edit.putInt(newMessageCountKey, messageCount);
                edit.commit();
                setNewMessageShowFlag(Boolean.valueOf(true));
                Logger.info(TAG, "hahahaha, setMessageCount http " + messageCount + ",im " + imMessageCount);
            }
        }
    }

    /**
     * flag is unboxed into the primitive field, so it must not be null.
     */
    public void setNewMessageShowFlag(Boolean flag) {
        newMessageShowFlag = flag;
        Editor edit = prefs.edit();
        edit.putBoolean(newMessageShowFlagKey, newMessageShowFlag);
        edit.commit();
    }

    public int getMessageCount() {
        synchronized (lock) {
            return messageCount;
        }
    }

    public int getImMessageCount() {
        synchronized (lock) {
            return imMessageCount;
        }
    }

    /**
     * Mirrors setMessageCount with the roles swapped: the sum messageCount + count is sent every
     * time. With bShow false the new count stays in memory only; with true it is saved under
     * im_new_message_count plus the self id and the show flag is raised.
     */
    public void setImMessageCount(int count, boolean bShow) {
        synchronized (lock) {
            RequestDispatcher.getInstance().sendRequest(2017,
                    new Serializable[]{Integer.valueOf(messageCount + count), "news"});
            if (count != imMessageCount) {
                imMessageCount = Math.max(0, count);
                if (bShow) {
                    Editor edit = prefs.edit();
                    edit.putInt(imNewMessageCountKey + getSelfId(), imMessageCount);
                    edit.commit();
                    setNewMessageShowFlag(Boolean.valueOf(true));
                    Logger.info(TAG, "hahahaha, setMessageCount http " + messageCount + ",im " + imMessageCount);
                }
            }
        }
    }

    /**
     * Does nothing until a self id above 0 exists, so without an account no record is written; the
     * whole SyncTimes JSON is rewritten under the per-account key.
     */
    public void setMessageLastRead(long time, int type) {
        if (getSelfId() > 0 && messageRecord != null) {
            messageRecord.setTimeByType(time, type);

            Editor edit = prefs.edit();
            edit.putString(messageLastReadTimeKey + getSelfId(), messageRecord.toJson());
            edit.commit();
        }
    }

    /**
     * Same as setMessageLastRead, but gives one time to every type.
     */
    public void setMessageLastReadTime(long time) {
        if (getSelfId() > 0 && messageRecord != null) {
            messageRecord.setAllTimes(time);

            Editor edit = prefs.edit();
            edit.putString(messageLastReadTimeKey + getSelfId(), messageRecord.toJson());
            edit.commit();
        }
    }

    /**
     * Reads memory only; messageRecord is filled at load and whenever the self id changes.
     */
    public long getMessageLastReadTime(int type) {
        if (messageRecord != null) {
            return messageRecord.getTimeByType(type);
        } else {
            return 0;
        }
    }

    public void setRecommendList(List<ShareContent> shareAppList)
    {
        if(shareAppList != null)
            this.recommendList = shareAppList;
    }

    public List<ShareContent> getRecommendList() {
        return recommendList;
    }

    /**
     * true picks the primary field of the pair, false the secondary one; the same rule holds for
     * B, C and D below.
     */
    public String getPrimaryStrA(boolean isPrimaryWeiBo) {return isPrimaryWeiBo?primaryStrA:secondaryStrA;}
    public void setPrimaryStrA(String str,boolean isPrimaryWeiBo) {
        if(isPrimaryWeiBo) primaryStrA = str;
        else secondaryStrA = str;
    }

    public String getPrimaryStrB(boolean isPrimaryWeiBo) {return isPrimaryWeiBo?primaryStrB:secondaryStrB;}
    public void setPrimaryStrB(String str,boolean isPrimaryWeiBo) {
        if(isPrimaryWeiBo) primaryStrB = str;
        else secondaryStrB = str;
    }

    public String getPrimaryStrC(boolean isPrimaryWeiBo) {return isPrimaryWeiBo?primaryStrC:secondaryStrC;}
    public void setPrimaryStrC(String str,boolean isPrimaryWeiBo) {
        if(isPrimaryWeiBo) primaryStrC = str;
        else secondaryStrC = str;
    }

    public String getPrimaryStrD(boolean isPrimaryWeiBo) {return isPrimaryWeiBo?primaryStrD:secondaryStrD;}
    public void setPrimaryStrD(String str,boolean isPrimaryWeiBo) {
        if(isPrimaryWeiBo) primaryStrD = str;
        else secondaryStrD = str;
    }

    public String getPendingTitle() {
        return pendingTitle;
    }

    public int getPendingLevel() {
        return pendingLevel;
    }

    public int getPendingCount2() {
        return pendingCount2;
    }

    public boolean isHasShowFourYear() {
        return hasShowFourYear;
    }

    public void setHasShowFourYear(boolean hasShowFourYear) {
        this.hasShowFourYear = hasShowFourYear;
        Editor edit = prefs.edit();
        edit.putBoolean(hasShowFourYearKey, hasShowFourYear);
        edit.commit();
    }

    public boolean isHasShowNameCardTopGuide() {
        return hasShowNameCardTopGuide;
    }

    public void setHasShowNameCardTopGuide(boolean hasShowNameCardTopGuide) {
        this.hasShowNameCardTopGuide = hasShowNameCardTopGuide;
        Editor edit = prefs.edit();
        edit.putBoolean(hasShowNameCardTopGuideKey, hasShowNameCardTopGuide);
        edit.commit();
    }

    public int getFourYearVersion() {
        return fourYearVersion;
    }

    public void setFourYearVersion(int fourYearVersion) {
        this.fourYearVersion = fourYearVersion;
        Editor edit = prefs.edit();
        edit.putInt(fourYearVersionKey, fourYearVersion);
        edit.apply();
    }

    public boolean isKeyRoomPkPayRemind() {
        return keyRoomPkPayRemind;
    }

    public void setKeyRoomPkPayRemind(boolean keyRoomPkPayRemind) {
        this.keyRoomPkPayRemind = keyRoomPkPayRemind;
        Editor edit = prefs.edit();
        edit.putBoolean(roomPkPayRemindKey, keyRoomPkPayRemind);
        edit.apply();
    }

    public List<UserPackageInfo> getUserPackages() {
        return userPackages;
    }

    /**
     * Clears then copies, so the shared list object stays the same; the argument must not be null,
     * since addAll is called on it after the clear.
     */
    public void setUserPackages(List<UserPackageInfo> userPackageInfoList) {
        userPackages.clear();
        userPackages.addAll(userPackageInfoList);
    }

    public void clearUserPackages() {
        userPackages.clear();
    }

    public void setFirstRechargePackageId(int firstRechargePackageId) {
        this.firstRechargePackageId = firstRechargePackageId;
        Editor edit = prefs.edit();
        edit.putInt(firstRechargePackageIdKey, this.firstRechargePackageId);
        edit.commit();
    }

    public int getFirstRechargePackageId() {
        return this.firstRechargePackageId;
    }

    public void setFirstRechargeStatus(int status) {
        this.firstRechargeStatus = status;
        Editor edit = prefs.edit();
        edit.putInt(firstRechargeStatusKey, this.firstRechargeStatus);
        edit.commit();
    }

    public int getFirstRechargeStatus() {
        return this.firstRechargeStatus;
    }

    /**
     * Serialises the list with Gson and saves it with apply; getFollowGiftAnimationInfo reads it
     * back through readAnimationsList.
     */
    public void saveFollowGiftAnimationInfo(List<AnimationsListDownloadInfo> list) {
        String json = new Gson().toJson(list);
        Editor edit = prefs.edit();
        edit.putString(followGiftAnimationInfoKey, json);
        edit.apply();
    }

    public List<AnimationsListDownloadInfo> getFollowGiftAnimationInfo() {
        return readAnimationsList(followGiftAnimationInfoKey);
    }

    public void saveAnimationsInfo(List<AnimationsListDownloadInfo> list) {
        String json = new Gson().toJson(list);
        Editor edit = prefs.edit();
        edit.putString(animationsInfoKey, json);
        edit.apply();
    }

    public List<AnimationsListDownloadInfo> getAnimationsInfo() {
        return readAnimationsList(animationsInfoKey);
    }

    public void saveStickerListInfo(List<AnimationsListDownloadInfo> list) {
        String json = new Gson().toJson(list);
        Editor edit = prefs.edit();
        edit.putString(stickerListInfoKey, json);
        edit.apply();
    }

    public List<AnimationsListDownloadInfo> getStickerListInfo() {
        return readAnimationsList(stickerListInfoKey);
    }

    public void saveEmoticonListInfo(List<AnimationsListDownloadInfo> list) {
        String json = new Gson().toJson(list);
        Editor edit = prefs.edit();
        edit.putString(emoticonListInfoKey, json);
        edit.apply();
    }

    public List<AnimationsListDownloadInfo> getEmoticonListInfo() {
        return readAnimationsList(emoticonListInfoKey);
    }

    /**
     * Always returns a new list. A missing key gives an empty list, and so does any exception
     * while parsing or adding, since the catch ignores it.
     */
    private List<AnimationsListDownloadInfo> readAnimationsList(String key) {
        List<AnimationsListDownloadInfo> list = new ArrayList<AnimationsListDownloadInfo>();
        String json = prefs.getString(key, null);
        if (json != null) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // AnimationsListDownloadInfo objects rather than maps.
                List<AnimationsListDownloadInfo> saved = new Gson().fromJson(json,
                        new TypeToken<List<AnimationsListDownloadInfo>>() {}.getType());
                list.addAll(saved);
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Written with apply; the value is not kept in a field.
     */
    public void setAnimationsMaxDtime(long time) {
        Editor edit = prefs.edit();
        edit.putLong(animationsMaxDtimeKey, time);
        edit.apply();
    }

    public void setSplashUrl(String url) {
        Editor edit = prefs.edit();
        edit.putString(splashUrlKey, url);
        edit.commit();
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public void setPendingTime(long pendingTime) {
        this.pendingTime = pendingTime;
    }

    public long getPendingTime() {
        return pendingTime;
    }

    public boolean isAbroad() {
        return isAbroad;
    }

    public void setGoldPopOpenTime(long goldPopOpenTime) {
        this.goldPopOpenTime = goldPopOpenTime;
        Editor edit = prefs.edit();
        edit.putLong(goldPopOpenTimeKey, goldPopOpenTime);
        edit.apply();
    }

    public long getGoldPopOpenTime() {
        return this.goldPopOpenTime;
    }

    public void setGoldTaskAutoUp(boolean isGoldTaskAutoUp) {
        this.isGoldTaskAutoUp = isGoldTaskAutoUp;
        Editor edit = prefs.edit();
        edit.putBoolean(isGoldTaskAutoUpKey, isGoldTaskAutoUp);
        edit.apply();
    }

    public boolean isGoldTaskAutoUp() {
        return this.isGoldTaskAutoUp;
    }

    /**
     * needsLogin is false whenever a token is held, so with a token the result is true only when
     * the self id is 0 or -1; without a token, null or empty, it is always true.
     */
    public boolean isNeedShowGuide() {
        boolean isNeeded = needsLogin();
        if(getSelfId() == 0 || getSelfId() == -1) {
            isNeeded = true;
        }

        if(!TextUtils.isEmpty(getToken()))
            return isNeeded;
        else
            return true;
    }

    public boolean isRemindFlag() {
        return remindFlag;
    }

    public void setRemindFlag(boolean remindFlag) {
        this.remindFlag = remindFlag;
    }

    public boolean isHasShowTencent() {
        return hasShowTencent;
    }

    public void setHasShowTencent(boolean hasShowTencent) {
        this.hasShowTencent = hasShowTencent;
        Editor edit = prefs.edit();
        edit.putBoolean(hasShowTencentKey, hasShowTencent);
        edit.apply();
    }

    public int getTencentVersion() {
        return tencentVersion;
    }

    public void setTencentVersion(int tencentVersion) {
        this.tencentVersion = tencentVersion;
        Editor edit = prefs.edit();
        edit.putInt(tencentVersionKey, tencentVersion);
        edit.apply();
    }

    public boolean isNeedRemindMoney() {
        return needRemindMoney;
    }

    public void setNeedRemindMoney(boolean needRemindMoney) {
        this.needRemindMoney = needRemindMoney;
        Editor edit = prefs.edit();
        edit.putBoolean("need_remind_money", needRemindMoney);
        edit.apply();
    }

    /**
     * The engine the user's own live broadcast runs on; 1 needs an Agora app id and channel.
     */
    public int getLiveEngineType() {
        return prefs.getInt("live_engine_type", 0);
    }

    public void setMyAgoraAppId(String agoraAppId) {
        myAgoraAppId = agoraAppId;
        Editor edit = prefs.edit();
        edit.putString(myAgoraAppIdKey, myAgoraAppId);
        edit.apply();
    }

    public void setKeyShowGuideBonus(boolean keyShowGuideBonus) {
        this.keyShowGuideBonus = keyShowGuideBonus;
        Editor edit = prefs.edit();
        edit.putBoolean(showGuideBonusKey, this.keyShowGuideBonus);
        edit.apply();
    }

    public int getKeyShowGuideGift() {
        return keyShowGuideGift;
    }

    public void setKeyShowGuideGift(int keyShowGuideGift) {
        this.keyShowGuideGift = keyShowGuideGift;
        Editor edit = prefs.edit();
        edit.putInt(showGuideGiftKey, getKeyShowGuideGift());
        edit.apply();
    }

    public String getTagP() {
        return tag;
    }

    public void setTagP(String version) {
        this.tag = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMyAgoraChannelId(String agoraChannelId) {
        myAgoraChannelId = agoraChannelId;
        Editor edit = prefs.edit();
        edit.putString(myAgoraChannelIdKey, myAgoraChannelId);
        edit.apply();
    }

    public boolean isDynamicVideoGuide() {
        return dynamicVideoGuide;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isHasCheckX86() {
        return hasCheckX86;
    }

    public void setHasCheckX86(boolean hasCheckX86) {
        this.hasCheckX86 = hasCheckX86;
        Editor edit = prefs.edit();
        edit.putBoolean("has_check_x86", this.hasCheckX86);
        edit.apply();
    }

    public boolean isX86() {
        return isX86;
    }

    public void setX86(boolean isX86) {
        this.isX86 = isX86;
        Editor edit = prefs.edit();
        edit.putBoolean("is_x86", this.isX86);
        edit.apply();
    }

    /**
     * An empty or null name is ignored, so the last non-empty name stays.
     */
    public void setDeviceNameA(String name) {
        if (!TextUtils.isEmpty(name)) {
            deviceNameA = name;
        }
    }

    public void setDeviceNameB(String name) {
        if (!TextUtils.isEmpty(name)) {
            deviceNameB = name;
        }
    }

    public int getDynamicPraise() {
        return dynamicPraise;
    }

    public int getDynamicComment() {
        return dynamicComment;
    }

    /**
     * Each switch is stored as 1 or 0. Turning one off also calls MessageDao.resetMessages for the
     * self id, with type 3 for comments and 9 for praise; turning it on only stores 1.
     */
    public void setDynamicNotify(boolean comment, boolean praise) {
        Editor edit = prefs.edit();
        if (comment) {
            dynamicComment = 1;
        } else {
            dynamicComment = 0;
            MessageDao.resetMessages(getInstance().getSelfId(), 3, 0L, true);
        }
        if (praise) {
            dynamicPraise = 1;
        } else {
            dynamicPraise = 0;
            MessageDao.resetMessages(getInstance().getSelfId(), 9, 0L, true);
        }
        edit.putInt(dynamicCommentKey, dynamicComment);
        edit.putInt(dynamicPraiseKey, dynamicPraise);
        edit.commit();
    }

    /**
     * Only sends request 2017 with the tag "dis" under the lock; no count is stored here.
     */
    public void setHttpNewDynamicCount(int count) {
        synchronized (lock) {
            Logger.debug("setHttpNewDynamicCount", "=========setHttpNewDynamicCount" + count);
            RequestDispatcher.getInstance().sendRequest(2017, new Serializable[]{Integer.valueOf(count), "dis"});
        }
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getTrackDataPath() {
        return trackDataPath;
    }

    public void setTrackDataPath(String trackDataPath) {
        this.trackDataPath = trackDataPath;
    }

    public boolean isDownloadTrackDataSuccess() {
        return isDownloadTrackDataSuccess;
    }

    public void setDownloadTrackDataSuccess(boolean success) {
        this.isDownloadTrackDataSuccess = success;
        Editor edit = prefs.edit();
        edit.putBoolean("is_download_track_data_success", this.isDownloadTrackDataSuccess);
        edit.apply();
    }

    /**
     * The vip type (such as 100004) of the own profile, -1 without a profile.
     */
    public int getFansCount() {
        if (profile != null) {
            return profile.getVipType();
        } else {
            return -1;
        }
    }

    /**
     * Sets the vip type of the own profile, read back by getFansCount. 只修改内存中的profile，不保存
     */
    public void setRichLevel(int vipType) {
        profile.setVipLevel(vipType);
    }

    public int getLuckyIdType() {
        if (profile != null) {
            return profile.getLuckyIdType();
        } else {
            return -1;
        }
    }

    /**
     * The level of the own wealth (财富等级), -1 while the profile or its wealth is missing.
     */
    public int getWealth() {
        if (profile != null && profile.getWealth() != null) {
            return profile.getWealth().getLevel();
        } else {
            return -1;
        }
    }

    /**
     * Whether a new version was announced, as stored by setHasNew.
     */
    public boolean isUpdateNeeded() {
        return hasNew;
    }

    /**
     * Hiding the own online state is the stealth flag, read back by isStealth.
     */
    public void setHideOnline(boolean hideOnline) {
        setStealth(hideOnline);
    }

    /**
     * Same parameters, in the same order, as setNotifyTime.
     */
    public void setNotifyTimeSettings(boolean notifyTimeSwitch, int notifyEndH, int notifyEndM, int notifyStartH,
            int notifyStartM) {
        setNotifyTime(notifyTimeSwitch, notifyEndH, notifyEndM, notifyStartH, notifyStartM);
    }

    /**
     * Updates only the open id; token, expiry and union id stay as they are.
     */
    public void setWxOpenId(String openId) {
        this.wxOpenId = openId;
        Editor edit = prefs.edit();
        edit.putString(wxOpenidKey, this.wxOpenId);
        edit.commit();
    }

    /**
     * Returns the same shared list as getUserPackages.
     */
    public List<UserPackageInfo> getPackageList() {
        return getUserPackages();
    }

    public long getSelfUserId() {
        return getSelfId();
    }

    /**
     * Same object as getProfile.
     */
    public UserBean getUserProfile() {
        return profile;
    }

    public boolean isFollowed(long userId) {
        return isFollowedUser(userId);
    }

    public boolean isTopGuideShown() {
        return isHasShowNameCardTopGuide();
    }

    public void setTopGuideShown(boolean shown) {
        setHasShowNameCardTopGuide(shown);
    }

    public void setX86Checked(boolean checked) {
        setHasCheckX86(checked);
    }

    /**
     * The page that statistics are counted for, e.g. "309" for the gift panel. Kept only in memory.
     */
    public void setCurrentPage(String page) {
        this.currentPage = page;
    }

    /**
     * Forwards to setCurrentPage.
     */
    public void setStatPage(String page) {
        setCurrentPage(page);
    }
}
