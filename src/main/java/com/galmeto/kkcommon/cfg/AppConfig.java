/*
 * Holds the app's remote switches and settings, filled from a JSON config text. The Context
 * constructor reads the cached file and hands its text to parseConfig, which first calls
 * resetDefaults and then overwrites fields from the JSON keys, so keys missing from a new text
 * fall back to defaults while fields that resetDefaults skips keep their last value. The kk_switch
 * number is kept in switchFlags and decoded bit by bit into the feature booleans. Splash choice
 * goes to a lazily built SplashManager, and gift categories, vivo device lists and runtime flags
 * in other classes are updated as side effects of each parse.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.PointQuadSet;
import com.galmeto.kkcommon.util.ConditionEvaluator;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.device.ResourceReleaser;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();
    private boolean enabled;

    private boolean notified;

    /**
     * The raw kk_switch number; isSwitchBitSet reads single bits from it, and parseConfig copies
     * bits 0, 1, 3 to 9 and 11 to 13 into enabled, RuntimeConfig.featureOne and the feature flags.
     */
    private long switchFlags;

    private boolean featureThree; //bit 3
    private boolean featureFour = true; //bit 4
    private boolean featureFive; //bit 5
    private boolean featureSix = false; //bit 6
    private boolean featureSeven = true; //bit 7
    /**
     * Static, so it is shared by every AppConfig and whichever instance parses last sets it for
     * all; it is read through the static isFeatureEight.
     */
    private static boolean featureEight = false; //bit 8
    private boolean featureNine; // bit 9
    /**
     * Only set when kk_skip_loading is non-empty; isSplashAdOpen returns its negation, so with the
     * starting value true the splash ad stays off.
     */
    public boolean skipLoading = true;
    public boolean featureEleven = false; // bit 11
    public boolean featureTwelve = false;
    public boolean featureThirteen = false;


    private String answerProgramNo;
    /**
     * Starts at 1, but parseConfig reads kk_addcomment with default 0, so isMenuAllowed is true
     * before any parse and false after a parse without the key.
     */
    private int addCommentMode = 1;

    /**
     * Same pattern as addCommentMode: 1 before any parse, 0 after a parse that lacks
     * kk_show_postdynamic_entrance, which turns isMenuSwitchOn off.
     */
    private int postDynamicEntrance = 1;

    /**
     * The -1 holds only until resetDefaults sets 0; parseConfig then passes the current value as
     * the default, so a config without kk_default_tab_channel gives 0.
     */
    private int defaultTabChannel = -1;
    private int defaultTabDay = 7;
    private int defaultTabCityPosition = 5;

    private String roomPaymentMsg;


    private int coinTaskSupport = 0;

    private int daysShowBind;
    private long fourYearBeginTime;
    private long fourYearEndTime;
    private String fourYearUrl;
    private String fourYearTitle;
    private String fourYearImgUrl;

    private long newUserActivityStart;
    private long newUserActivityEnd;
    private String newUserActivityH5Url;
    private String newUserActivityTitle;
    private String newUserActivityImgUrl;


    private String shareQqText;
    private String shareZoneText;
    private String shareTitle;

    /**
     * Set only through setPointQuadSet and returned by getBalloonConfig; parseConfig does not
     * touch it.
     */
    private PointQuadSet shareSettings;

    private long tencentBeginTime;
    private long tencentEndTime;
    private String tencentImgUrl;

    /**
     * Comma-separated text; resetDefaults empties it, which makes getHiddenChannels return null.
     */
    private String hiddenChannels;

    private String recommendAutoInRoomChannel = "";

    /**
     * resetDefaults restores this same address, and kk_share_app_weixin_dowload overrides it when
     * present.
     */
    private String shareDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galmeto.meshow&g_f=991663";//分享下载地址

    /**
     * Package-private and created on the first getSplashManager call; until then the splash
     * getters return null.
     */
    SplashManager splashManager;

    /**
     * Returned by both getListener and getChargeConfig; update is a second setter for it.
     */
    private ConfigListener listener;

    /**
     * Null unless the config has a kk_test_channel array, and cleared by resetDefaults on each
     * parse.
     */
    private String[] testChannels;

    private long redPacketStart;
    private long redPacketEnd;
    private String redPacketMsg;
    /**
     * Rule text from kk_ad_switch; isAdEnabled compiles it into adRule once, and resetDefaults
     * clears both so the next parse recompiles.
     */
    private String adSwitch;
    private String webUrl;
    /**
     * Replaced only when kk_unsupported_roomsource is present; otherwise the previous array, or
     * null, stays.
     */
    public int[] unsupportedRoomSources;
    /**
     * Part of the partner's page address; ActionWebview shows the H5 title and sends the partner
     * Referer for urls that contain it.
     */
    public String partnerUrl = "shihanbainian";

    /**
     * 1 for the show app, which handles the room messages that only it shows. Set by
     * RuntimeConfig.setup from the app type.
     */
    public static int appMode = 1;

    private boolean imDetailEnabled = true;
    private String thanksText;
    /** HomeModel puts the home tabs' city entry at this limit - 1: right after the recommend entry unless the config says otherwise. */
    private int guestLimit = 2;
    private int thresholdLimit;
    private int reserved;
    private String[] labels;
    private String[] thresholds;
    private String[] timedRules;
    private String hostName;
    private String checkUrl;
    private String checkToken;
    private String launchUrl;
    private String launchToken;
    private String redirectUrl;
    private String redirectToken;
    private boolean selfLiveEnabled = true;

    /**
     * Compiled form of adSwitch, built on the first isAdEnabled call after a parse and reused
     * after that.
     */
    private ConditionEvaluator.Expression adRule;
    /**
     * Static JSON array text of gift category ids, passed to GiftManager on every parse; the
     * built-in RuntimeConfig lists take precedence over kk_gift_cata_id_list.
     */
    private static String giftCataIdList = null;

    /**
     * Leaves every field at its initializer; resetDefaults is not run, so the share strings and
     * roomPaymentMsg stay null until parseConfig is called.
     */
    public AppConfig() {
    }

    // Loads the cached config file if present, otherwise falls back to defaults
    public AppConfig(Context context) {
        // Without a cache directory neither branch runs, so the fields keep their initializers
        // just as with the no-argument constructor.
        if (context.getCacheDir() != null && context.getCacheDir().getPath() != null) {
            String path = context.getCacheDir().getPath() + "/meshow_config.txt";
            File file = new File(path);
            // Even when the file exists, parseConfig starts with resetDefaults, so the result is
            // the defaults overlaid with the cached keys.
            if (file.exists()) {
                parseConfig(context, ConfigLoader.readFile(file));
            } else {
                resetDefaults(context);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ConfigListener getListener() {
        return listener;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public String getShareDownloadUrl() {
        return shareDownloadUrl;
    }

    /**
     * Null until getSplashManager has created the manager, which parseConfig does when the config
     * holds a kk_splash_url_new object.
     */
    public SplashManager.SplashNode getSplashVideo() {
        if (splashManager != null)
            return splashManager.getSplashVideo();
        else
            return null;
    }

    public SplashManager.SplashNode getSplashPic() {
        if (splashManager != null)
            return splashManager.getSplashPic();
        else
            return null;
    }

    public String getRoomPaymentMsg() {
        return roomPaymentMsg;
    }

    public boolean isFeatureFour() {
        return featureFour;
    }

    public boolean isFeatureSeven() {
        return featureSeven;
    }

    /**
     * Not touched here, and so carried over from the previous parse unless overwritten:
     * switchFlags, skipLoading, addCommentMode, postDynamicEntrance, unsupportedRoomSources, the
     * red packet fields and splashManager.
     */
    private void resetDefaults(Context context) {
        enabled = false;
        featureFour = true;
        roomPaymentMsg = context.getString(R.string.kk_room_user_in_msg_payment);
        shareQqText = context.getString(R.string.kk_share_room_qq_wechat_meshow);
        shareZoneText = context.getString(R.string.kk_share_room_zone_circle_meshow);
        shareTitle = context.getString(R.string.kk_share_room_title);
        shareDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galmeto.meshow&g_f=991663";
        daysShowBind = 7;
        fourYearBeginTime = 0;
        fourYearEndTime = 0;
        fourYearUrl = null;
        fourYearTitle = null;
        fourYearImgUrl = null;

        newUserActivityStart = 0;
        newUserActivityEnd = 0;
        newUserActivityTitle = null;
        newUserActivityH5Url = null;
        newUserActivityImgUrl = null;


        // Differs from the field initializer of -1; after any parse the default tab channel is 0
        // unless the config sets it.
        defaultTabChannel = 0;
        defaultTabCityPosition = 5;
        defaultTabDay = 7;

        tencentBeginTime = 0;
        tencentEndTime = 0;
        tencentImgUrl = null;

        hiddenChannels = "";

        recommendAutoInRoomChannel = "";

        testChannels = null;

        coinTaskSupport = 0;
        featureSix = false;
        featureSeven = true;
        answerProgramNo = "";
        partnerUrl = "shihanbainian";
        featureEleven = false;
        featureTwelve = false;
        featureThirteen = false;

        // adRule is cleared together with adSwitch so isAdEnabled does not reuse a rule compiled
        // from an older config.
        adSwitch = null;
        adRule = null;
        webUrl = null;
    }

    /**
     * Returns false when no kk_ad_switch rule is set. Otherwise the rule is evaluated with one
     * argument, the milliseconds since CommonSetting's pending time; a pending time 90000 ms ago
     * passes "90000". The argument is recomputed on every call, so the answer can change over time
     * without a new parse.
     */
    public boolean isAdEnabled() {
        boolean enabled = false;
        if (!TextUtils.isEmpty(adSwitch)) {
            if (adRule == null)
                adRule = ConditionEvaluator.of(adSwitch);
            long pendingTime = System.currentTimeMillis() - CommonSetting.getInstance().getPendingTime();
            enabled = adRule.setArgs(String.valueOf(pendingTime)).evaluate();
        }
        return enabled;
    }

    public int getDefaultTabChannel() {
        return defaultTabChannel;
    }

    public int getDefaultTabDay() {
        return defaultTabDay;
    }

    public int getDefaultTabCityPosition() {
        return defaultTabCityPosition;
    }

    public int getDaysShowBind() {
        return daysShowBind;
    }

    public long getFourYearBeginTime() {
        return fourYearBeginTime;
    }

    public long getFourYearEndTime() {
        return fourYearEndTime;
    }

    public String getFourYearUrl() {
        return fourYearUrl;
    }

    public long getNewUserActivityStart() {
        return newUserActivityStart;
    }

    public long getNewUserActivityEnd() {
        return newUserActivityEnd;
    }

    public int getCoinTaskSupport() {
        return coinTaskSupport;
    }

    /**
     * A JSONException from building the object or from a direct get partway through is printed and
     * swallowed, ending the parse; keys after that point keep the defaults that resetDefaults has
     * just set.
     */
    public void parseConfig(Context context, String cfg) {
        try {
            //ascii 239  187  191
            if (cfg != null && cfg.startsWith("\ufeff"))  //eliminate BOM
                cfg = cfg.substring(1);
            // Runs before the null check, so parseConfig(context, null) only restores the
            // defaults.
            resetDefaults(context);
            if (cfg != null) {
                JSONObject cfgJson = new JSONObject(cfg);

                // Any failure here, including a missing kk_splash_url_new object, is swallowed, so
                // the splash roots keep their previous list and the rest of the config still
                // parses.
                try {
                    JSONObject splashUrlObj = cfgJson.getJSONObject("kk_splash_url_new");
                    getSplashManager().loadRoots(splashUrlObj.optString("splashList"));
                } catch (Exception e) {
                }

                // The current value serves as the default, and resetDefaults has just set it back
                // to the built-in address.
                shareDownloadUrl = readString(cfgJson, "kk_share_app_weixin_dowload", shareDownloadUrl);
                // optLong gives 0 when kk_switch is absent, which clears every flag below. For
                // example, 19 (binary 10011) sets bits 0, 1 and 4, meaning enabled,
                // RuntimeConfig.featureOne and featureFour.
                switchFlags = cfgJson.optLong("kk_switch");
                enabled = isSwitchBitSet(0);
                RuntimeConfig.featureOne = isSwitchBitSet(1);
                featureThree = isSwitchBitSet(3);
                featureFour = isSwitchBitSet(4);
                featureFive = isSwitchBitSet(5);
                featureSix = isSwitchBitSet(6);
                featureSeven = isSwitchBitSet(7);
                featureEight = isSwitchBitSet(8);
                featureNine = isSwitchBitSet(9);
                featureEleven = isSwitchBitSet(11);
                featureTwelve = isSwitchBitSet(12);
                featureThirteen = isSwitchBitSet(13);

                // A missing key gives true, and a value that is not a boolean also keeps that
                // default, since readBoolean leaves def on a failed read.
                setNotified(readBoolean(cfgJson, "kk_support_show", true));

                addCommentMode = readInt(cfgJson, "kk_addcomment", 0);
                postDynamicEntrance = readInt(cfgJson, "kk_show_postdynamic_entrance", 0);
                // An absent key gives 7, matching resetDefaults; a value that is not a number
                // gives 0, because readInt returns 0 on a failed read.
                daysShowBind = readInt(cfgJson, "kk_days_show_bind", 7);

                fourYearBeginTime = readLong(cfgJson, "kk_four_year_begin_time", 0);
                fourYearEndTime = readLong(cfgJson, "kk_four_year_end_time", 0);
                // The defaults passed are the fields themselves, already null after resetDefaults,
                // so absent keys give null.
                fourYearUrl = readString(cfgJson, "kk_four_year_url", fourYearUrl);
                fourYearTitle = readString(cfgJson, "kk_four_year_title", fourYearTitle);
                fourYearImgUrl = readString(cfgJson, "kk_four_year_img_url", fourYearImgUrl);
                // Compared below with the version CommonSetting has stored; only a larger value is
                // saved.
                int fourYearSource = readInt(cfgJson, "kk_four_year_version", 0);

                newUserActivityStart = readLong(cfgJson, "kk_home_newUser_activity_start", 0);
                newUserActivityEnd = readLong(cfgJson, "kk_home_newUser_activity_end", 0);
                newUserActivityH5Url = readString(cfgJson, "kk_home_newUser_activity_h5URL", newUserActivityH5Url);
                newUserActivityTitle = readString(cfgJson, "kk_home_newUser_activity_title", newUserActivityTitle);
                newUserActivityImgUrl = readString(cfgJson, "kk_home_newUser_activity_img_url", newUserActivityImgUrl);

                defaultTabChannel = readInt(cfgJson, "kk_default_tab_channel", defaultTabChannel);
                defaultTabDay = readInt(cfgJson, "kk_default_tab_day", defaultTabDay);
                defaultTabCityPosition = readInt(cfgJson, "kk_default_tab_city_position", defaultTabCityPosition);

                // Only a strictly newer version clears the shown flag: with 3 stored, a config
                // version of 4 stores 4 and marks the four-year entry as not shown, while 3 or
                // lower changes nothing.
                if (CommonSetting.getInstance().getFourYearVersion() < fourYearSource) {
                    CommonSetting.getInstance().setFourYearVersion(fourYearSource);
                    CommonSetting.getInstance().setHasShowFourYear(false);
                }

                tencentBeginTime = readLong(cfgJson, "kk_tencent_begin_time", 0);
                tencentEndTime = readLong(cfgJson, "kk_tencent_end_time", 0);
                tencentImgUrl = readString(cfgJson, "kk_tencent_img_url", tencentImgUrl);
                int tencentVersion = readInt(cfgJson, "kk_tencent_version", 0);
                // Same rule as the four-year version, applied to the Tencent entry and its own
                // shown flag.
                if (CommonSetting.getInstance().getTencentVersion() < tencentVersion) {
                    CommonSetting.getInstance().setTencentVersion(tencentVersion);
                    CommonSetting.getInstance().setHasShowTencent(false);
                }

                recommendAutoInRoomChannel = readString(cfgJson, "kk_recommend_auto_in_room_channel", "");
                coinTaskSupport = readInt(cfgJson, "kk_support_cointask", 0);
                answerProgramNo = readString(cfgJson, "kk_answer_program_no", "");
                String unsupportedRoomStr = readString(cfgJson, "kk_unsupported_roomsource", "");
                // Checks that the key is present and reads as non-empty text before the same key
                // is read again as an array.
                if (!TextUtils.isEmpty(unsupportedRoomStr)) {
                    JSONArray unsupportedJsonArr = cfgJson.optJSONArray("kk_unsupported_roomsource");
                    unsupportedRoomSources = new int[unsupportedJsonArr.length()];
                    for (int i = 0; i < unsupportedJsonArr.length(); i++) {
                        // Each element must be a JSON integer for this cast to succeed.
                        unsupportedRoomSources[i] = (Integer) unsupportedJsonArr.get(i);
                    }
                }
                // The built-in lists win over the config key, and the alternative built-in list
                // wins over the other one.
                if (RuntimeConfig.useBuiltInGiftCategories) {
                    if (RuntimeConfig.useAltGiftCategories)
                        giftCataIdList = "[-1,0,160,6,320,10,280,242]";
                    else
                        giftCataIdList = "[-1,0,82,6,105,10,81,80]";
                } else {
                    giftCataIdList = readString(cfgJson, "kk_gift_cata_id_list", "[-1,0,11,6,9,10,12,13]");
                }
                // Called on every parse with whichever list was chosen, including the fallback
                // list when kk_gift_cata_id_list is absent.
                com.galmeto.kkcommon.room.gift.GiftManager.getInstance().parseGiftTypeConfig(giftCataIdList);

                webUrl = readString(cfgJson, "kk_web_url", null);

                //读取vivo手机列表
                JSONArray vivoPhoneList = cfgJson.optJSONArray("kk_vivo_bug_phone");
                // Only a non-empty array replaces ResourceReleaser.vivoBugPhones; a missing or
                // empty one leaves the shared list as it was.
                if (vivoPhoneList != null && vivoPhoneList.length() != 0) {
                    ResourceReleaser.vivoBugPhones.clear();
                    for (int position = 0; position < vivoPhoneList.length(); position++)
                        ResourceReleaser.vivoBugPhones.add((String) vivoPhoneList.get(position));
                }

                //读取vivo手机屏高
                ResourceReleaser.vivoBugHeight = cfgJson.optString("kk_vivo_bug_height", ResourceReleaser.vivoBugHeight);

                //测试频道配置
                JSONArray testChannel = cfgJson.optJSONArray("kk_test_channel");
                // Without the key testChannels stays null from resetDefaults; an empty array gives
                // an empty array, not null.
                if (testChannel != null) {
                    testChannels = new String[testChannel.length()];
                    for (int position = 0; position < testChannel.length(); position++)
                        testChannels[position] = (String) testChannel.get(position);
                }

                // optString gives an empty string for a missing key, which skips evaluation and
                // keeps the previous skipLoading.
                String skip = cfgJson.optString("kk_skip_loading");
                if (!TextUtils.isEmpty(skip)) {
                    skipLoading = ConditionEvaluator.of(skip).evaluate();
                }
                Logger.debug("dbg", "skip loading " + skipLoading);

                partnerUrl = readString(cfgJson, "kk_special_url", "shihanbainian");

                // These fields are not in resetDefaults, but each read below has its own fixed
                // fallback, so every non-null parse refreshes them; guestLimit alone falls back to
                // its previous value.
                imDetailEnabled = readBoolean(cfgJson, "kk_im_detail_enabled", true);
                thanksText = readString(cfgJson, "kk_thanks_text", null);
                guestLimit = readInt(cfgJson, "kk_guest_limit", guestLimit);
                thresholdLimit = readInt(cfgJson, "kk_threshold_limit", 0);
                reserved = readInt(cfgJson, "kk_reserved", 0);
                labels = readStringArray(cfgJson, "kk_labels");
                thresholds = readStringArray(cfgJson, "kk_thresholds");
                timedRules = readStringArray(cfgJson, "kk_timed_rules");
                hostName = readString(cfgJson, "kk_host_name", null);
                checkUrl = readString(cfgJson, "kk_check_url", null);
                checkToken = readString(cfgJson, "kk_check_token", null);
                launchUrl = readString(cfgJson, "kk_launch_url", null);
                launchToken = readString(cfgJson, "kk_launch_token", null);
                redirectUrl = readString(cfgJson, "kk_redirect_url", null);
                redirectToken = readString(cfgJson, "kk_redirect_token", null);
                selfLiveEnabled = readBoolean(cfgJson, "kk_self_live_enabled", true);
                // optLong and optString give 0 and an empty string when the keys are absent, which
                // makes getActiveRedPacketMsg return an empty string.
                redPacketStart = cfgJson.optLong("kk_redpacket_start");
                redPacketEnd = cfgJson.optLong("kk_redpacket_end");
                redPacketMsg = cfgJson.optString("kk_redpacket_msg");

                // Only the text is stored; adRule, cleared by resetDefaults, is compiled on the
                // next isAdEnabled call.
                adSwitch = readString(cfgJson, "kk_ad_switch", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the flags right by bit and keeps the lowest bit: with switchFlags 64, bit 6 gives 64
     * >> 6 = 1, so true, and bit 5 gives 2 & 1 = 0, so false. Only bits 0 to 63 exist in the long.
     */
    public boolean isSwitchBitSet(int bit){
        return ((( switchFlags >> bit) & 0x01) == 1);
    }

    /**
     * webUrl is a comma-separated list, and only its second segment, the page the hot list jumps
     * to, is delivered. For example, "a,b,c" delivers "b", while a single segment triggers no
     * callback.
     */
    public void fetchAutoJumpWeb(ValueConsumer<String> consumer) {
        CloseUtil.ifNotNull(webUrl, url -> {
            String[] urls = url.split(",");
            if (urls.length > 1) {
                consumer.accept(urls[1]);
            }
        });
    }

    /**
     * Returns null when the key is absent or not an array of strings.
     */
    private String[] readStringArray(JSONObject cfgJson, String key) {
        JSONArray array = cfgJson.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Returns def both when the key is absent and when the value cannot be read as a boolean,
     * since a failed read leaves result untouched.
     */
    private boolean readBoolean(JSONObject cfgJson, String key, boolean def) {
        boolean result = def;
        try {
            if (cfgJson.has(key)) {
                result = cfgJson.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to def both when the key is absent and when the read fails, because result stays
     * null in either case.
     */
    private String readString(JSONObject cfgJson, String key, String def) {
        String result = null;
        try {
            if (cfgJson.has(key)) {
                result = cfgJson.getString(key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (result != null)
            return result;
        else
            return def;
    }

    /**
     * Unlike readBoolean and readString, a value that is present but not a number gives 0, not
     * def; only an absent key gives def.
     */
    private long readLong(JSONObject cfgJson, String key, long def) {
        long result = def;
        try {
            if (cfgJson.has(key)) {
                result = cfgJson.getLong(key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Same rule as readLong: an absent key gives def, while a present value that cannot be read as
     * an int, such as "abc", gives 0.
     */
    private int readInt(JSONObject cfgJson, String key, int def) {
        int result = def;
        try {
            if (cfgJson.has(key)) {
                result = cfgJson.getInt(key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            result = 0;
        }
        return result;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareQqText() {
        return shareQqText;
    }

    public String getShareZoneText() {
        return shareZoneText;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean isNotified) {
        this.notified = isNotified;
    }

    public boolean isFeatureNine() {
        return featureNine;
    }

    public long getTencentBeginTime() {
        return tencentBeginTime;
    }

    public long getTencentEndTime() {
        return tencentEndTime;
    }

    public String getTencentImgUrl() {
        return tencentImgUrl;
    }

    public boolean isFeatureFive() {
        return featureFive;
    }

    /**
     * Splits on commas, so "a,b" gives two entries; null or empty text gives null rather than an
     * empty array.
     */
    public String[] getHiddenChannels() {
        return TextUtils.isEmpty(hiddenChannels) ? null : hiddenChannels.split(",");
    }

    /**
     * Same splitting as getHiddenChannels; resetDefaults and a missing key both leave "", so null
     * is returned.
     */
    public String[] getRecommendAutoInRoomChannels() {
        return TextUtils.isEmpty(recommendAutoInRoomChannel) ? null : recommendAutoInRoomChannel.split(",");
    }

    public String[] getTestChannels() {
        return testChannels;
    }

    public static boolean isFeatureEight() {
        return featureEight;
    }

    /**
     * The balloon paths read by ScreenPointParser and drawn by BalloonView.
     */
    public void setPointQuadSet(PointQuadSet settings) {
        shareSettings = settings;
    }

    public PointQuadSet getBalloonConfig() {
        return shareSettings;
    }

    /**
     * Both ends are inclusive: with start 100 and end 200, a current time of 200 still returns the
     * message and 201 returns an empty string.
     */
    public String getActiveRedPacketMsg() {
        long currentTime = System.currentTimeMillis();
        if (redPacketStart <= currentTime && currentTime <= redPacketEnd) {
            return redPacketMsg;
        } else {
            return "";
        }
    }

    public boolean isFeatureEleven() {
        return featureEleven;
    }

    public boolean isFeatureTwelve() {
        return featureTwelve;
    }

    public boolean isFeatureThirteen() {
        return featureThirteen;
    }

    /**
     * The splash chooser, created with the store of the last shown url on first use; parseConfig
     * loads its roots.
     */
    public SplashManager getSplashManager() {
        // Created once and reused across parses, so loadRoots replaces the roots on the same
        // object and the last shown URL persists through CommonSetting.
        if (splashManager == null) {
            splashManager = new SplashManager(new SplashManager.SplashUrlStore() {
                @Override
                public String getSavedUrl() {
                    return CommonSetting.getInstance().getSplashUrl();
                }
                @Override
                public void saveUrl(String url) {
                    CommonSetting.getInstance().setSplashUrl(url);
                }
            });
        }
        return splashManager;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getFourYearImageUrl() {
        return fourYearImgUrl;
    }

    /**
     * The payment config (charge packages, noble list and recharge activities).
     */
    public ConfigListener getChargeConfig() {
        return listener;
    }

    public void update(ConfigListener listener) {
        setListener(listener);
    }

    /** kk_support_cointask: 1 when the gold tasks are on. */
    public int getFollowIdsText() {
        return coinTaskSupport;
    }

    /** The share title, a format with the room name as its argument. */
    public String getFollowers() {
        return shareTitle;
    }

    /** Bit 6 of kk_switch: keep the app alive in the background. */
    public boolean getActorLevel() {
        return featureSix;
    }

    /** Bit 3 of kk_switch: actors may start a live show from search. */
    public boolean isFirstLaunch() {
        return featureThree;
    }

    /** kk_show_postdynamic_entrance: 1 shows the menu of the hot page. */
    public boolean isMenuSwitchOn() {
        return postDynamicEntrance == 1;
    }

    public boolean isMenuEnabled() {
        return isMenuSwitchOn();
    }

    /** kk_addcomment: 1 allows the menu's entries. */
    public boolean isMenuAllowed() {
        return addCommentMode == 1;
    }

    /** Days between two bind-phone checks; -1 when never. */
    public int getPhoneCheckInterval() {
        return daysShowBind;
    }

    public boolean isThirdAdOpen() {
        return isAdEnabled();
    }

    /** The splash ad shows unless kk_skip_loading skips the loading screen. */
    public boolean isSplashAdOpen() {
        return !skipLoading;
    }

    public boolean isImDetailEnabled() {
        return imDetailEnabled;
    }

    public String getThanksText() {
        return thanksText;
    }

    public int getGuestLimit() {
        return guestLimit;
    }

    public int getThresholdLimit() {
        return thresholdLimit;
    }

    public int getReserved() {
        return reserved;
    }

    public String[] getLabels() {
        return labels;
    }

    public String[] getThresholds() {
        return thresholds;
    }

    public String[] getTimedRules() {
        return timedRules;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getCheckToken() {
        return checkToken;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public String getLaunchToken() {
        return launchToken;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getRedirectToken() {
        return redirectToken;
    }

    public boolean isSelfLiveEnabled() {
        return selfLiveEnabled;
    }
}
