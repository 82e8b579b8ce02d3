/*
 * Builds the text and URLs for sharing rooms, dynamics, videos, dance clips, answers and live-buy
 * rooms. buildShareText picks a builder by shareType, and that builder branches on type (or
 * category). Several builders also write the static shareUrl and shareTitle, which every instance
 * shares. Callers therefore read ShareInfo.shareUrl after the call, and that value holds whatever
 * the last builder stored. The URL builders join ServerUrl bases, channel data from CommonUtil and
 * the sharer id from CommonSetting.
 */
package com.galmeto.kkcommon.struct;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.Serializable;
import java.util.Locale;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 5502908467625426055L;
    public boolean isPrivate;

    public String reason;
    public boolean isAudio; // 是否是音频动态
    public long dynamicId;
    public long mediaId;
    public String prefixUrl;
    public String baseUrl;
    public String nickname;
    public long userId;
    public String extraInfo;

    public int type;
    public String contentType;
    public String shareNote;
    public String videoUrl;
    public int videoWidth;
    public int videoHeight;

    public int category;
    public long roomId;
    public String roomName;
    public long ownerId;
    public long refRoomId = 0L;

    public String shareImage;
    public String coverUrl;

    public int shareType;
    public String sourceName;

    /**
     * Static and shared across all ShareInfo instances and callers. A builder call overwrites the
     * value left by the previous one.
     */
    public static String shareUrl;
    public static String shareTitle;

    /**
     * shareType 2 gives full text with a link, and 4103 gives only a URL. Types 4 and 1 use the
     * flag builder without and with zone wording; types 3 and 5 do the same with the screen-record
     * builder. Type 8 gives the live-buy title, and any other value gives null.
     */
    public static String buildShareText(Context context, ShareInfo info) {
        AppConfig appCfg = ConfigManager.getInstance().getAppConfig();
        if (info.shareType == 2) {
            return buildTextForSource(context, info, appCfg);
        } else if (info.shareType == 4103) {
            return buildTextForSourceUrl(context, info, appCfg);
        } else if (info.shareType == 4) {
            return buildTextForSourceFlag(context, info, appCfg, false);
        } else if (info.shareType == 1) {
            return buildTextForSourceFlag(context, info, appCfg, true);
        } else if (info.shareType == 3) {
            return buildTextForScreenRecord(context, info, appCfg, false);
        } else if (info.shareType == 5) {
            return buildTextForScreenRecord(context, info, appCfg, true);
        } else if (info.shareType == 8) {
            return buildLiveBuyTitle(context, info, appCfg);
        }
        return null;
    }

    private static String buildTextForSource(Context context, ShareInfo info, AppConfig appCfg) {
        switch (info.type) {
            case 4:
            case 10:
                // For type 10 the room URL is replaced by buildShareUrl's result on the next line.
                // The static field ends up holding the URL matching the type.
                ShareInfo.shareUrl = buildRoomShareUrl(info);
                if (info.type == 10) {
                    ShareInfo.shareUrl = buildShareUrl(info);
                }
                // The zone text is formatted with the room name, then the static shareUrl set just
                // above is appended.
                return String.format(Locale.US, appCfg.getShareZoneText(), info.roomName) + shareUrl;
            case 8:
                if (!TextUtils.isEmpty(info.reason)) {
                    // Appends to the static title in place, so each call with a non-empty reason
                    // adds it once more.
                    ShareInfo.shareTitle = ShareInfo.shareTitle + info.reason;
                }

                // Falls back to the configured download URL when no share URL has been stored;
                // null and "" both count as empty.
                if (TextUtils.isEmpty(ShareInfo.shareUrl)) {
                    return ShareInfo.shareTitle + ConfigManager.getInstance().getAppConfig().getShareDownloadUrl();
                } else {
                    return ShareInfo.shareTitle + ShareInfo.shareUrl;
                }
            case 9:
            case 11:
                String content;
                // Audio dynamics use prefixUrl with the audio path, and other dynamics use baseUrl
                // with the dynamic path. Both end with the dynamic id.
                if (info.isAudio) {
                    content = info.prefixUrl + ServerUrl.KK_AUDIO_DYNAMIC_SHARE_URL.getUrl() + info.dynamicId;
                } else {
                    content = info.baseUrl + ServerUrl.KK_DYNAMIC_SHARE_URL.getUrl() + info.dynamicId;
                }
                if (!TextUtils.isEmpty(info.reason)) {
                    content += context.getString(R.string.kk_room_share_reason) + info.reason;
                }
                return content;
            case 12:
                ShareInfo.shareUrl = buildVideoShareUrl(info);
                // Stores the video URL in the static field before building the localized text
                // around the room name.
                return context.getString(R.string.kk_share_room_screen_record, info.roomName) + " " + ShareInfo.shareUrl;
            case 16:
                ShareInfo.shareUrl = buildDanceShareUrl(info);
                // Returns prefixUrl followed by a space and the dance URL just stored.
                return info.prefixUrl + " " + ShareInfo.shareUrl;
        }
        return null;
    }

    private static String buildTextForSourceUrl(Context context, ShareInfo item, AppConfig appCfg) {
        switch (item.type) {
            case 4:
                return buildRoomShareUrl(item);
            case 8:
                // Returns whatever an earlier builder left in the static field, which may be null.
                return ShareInfo.shareUrl;
            case 18:
                return buildAnswerShareUrl();
            case 9:
            case 11:
                return buildRoomShareUrl(item);
        }
        return null;
    }

    /**
     * The isZone flag picks the zone text (formatted with the room name) over the QQ text, for
     * types 4 and 12.
     */
    private static String buildTextForSourceFlag(Context context, ShareInfo item, AppConfig appCfg, boolean isZone) {
        switch (item.type) {
            case 4:
                return isZone ? String.format(Locale.US, appCfg.getShareZoneText(), item.roomName) :
                        String.format(Locale.US, appCfg.getShareQqText());
            case 8:
                return ShareInfo.shareTitle;
            case 18:
                String answerTitle = context.getString(R.string.kk_answer_share_sub_title);
                // Returns the localized subtitle while leaving the answer invite URL in the static
                // field for the caller.
                ShareInfo.shareUrl = buildAnswerShareUrl();
                return answerTitle;
            case 9:
            case 11:
                return item.baseUrl;
            case 12:
                ShareInfo.shareUrl = buildVideoShareUrl(item);
                return isZone ? String.format(Locale.US, appCfg.getShareZoneText(), item.roomName) :
                        String.format(Locale.US, appCfg.getShareQqText());
            case 16:
                ShareInfo.shareUrl = buildDanceShareUrl(item);
                // Only stores the dance URL; the returned text is null.
                return null;
        }
        return null;
    }

    /**
     * Matches buildTextForSourceFlag except for type 12 in zone mode, which uses the screen-record
     * string with the room name instead of the zone text.
     */
    private static String buildTextForScreenRecord(Context context, ShareInfo item, AppConfig appCfg, boolean isZone) {
        switch (item.type) {
            case 4:
                return isZone ? String.format(Locale.US, appCfg.getShareZoneText(), item.roomName) :
                        String.format(Locale.US, appCfg.getShareQqText());
            case 8:
                return ShareInfo.shareTitle;
            case 18:
                String answerTitle = context.getString(R.string.kk_answer_share_sub_title);
                ShareInfo.shareUrl = buildAnswerShareUrl();
                return answerTitle;
            case 9:
            case 11:
                return item.baseUrl;
            case 12:
                ShareInfo.shareUrl = buildVideoShareUrl(item);
                return isZone ? context.getString(R.string.kk_share_room_screen_record, item.roomName) :
                        String.format(Locale.US, appCfg.getShareQqText());
            case 16:
                ShareInfo.shareUrl = buildDanceShareUrl(item);
                return null;
        }
        return null;
    }

    private static String buildLiveBuyTitle(Context context, ShareInfo item, AppConfig appCfg) {
        // Only category 20 has a title; every other category returns null.
        switch (item.category) {
            case 20:
                return context.getString(R.string.kk_live_buy_room_share_title);
        }
        return null;
    }

    /**
     * Build room share url
     *
     * @param roomInfo
     * @return room share url
     */
    public static String buildShareUrl(ShareInfo roomInfo) {
        // Type 17 always gets the fixed dance page, ignoring roomId.
        if (roomInfo.type == 17) {
            return ServerUrl.KK_H5_SHARE_URL.getUrl() + "dance?cid=821";
        } else {
            // When isWhisperAll is true the sharerId parameter is left out. For example, room 123
            // gives base + "123?enterFrom=" + channel + "&cid=70619", followed by "&sharerId=" +
            // self id otherwise.
            if (CommonSetting.getInstance().isWhisperAll()) {
                return ServerUrl.KK_H5_SHARE_URL.getUrl() + roomInfo.roomId + "?enterFrom=" + CommonUtil.buildChannelUrl(null, "share") + "&cid=70619";
            } else {
                return ServerUrl.KK_H5_SHARE_URL.getUrl() + roomInfo.roomId + "?enterFrom=" + CommonUtil.buildChannelUrl(null, "share") + "&cid=70619&sharerId=" + CommonSetting.getInstance().getSelfId();
            }
        }
    }

    /**
     * Build video share url
     *
     * @param roomInfo
     * @return video share url
     */
    public static String buildVideoShareUrl(ShareInfo roomInfo) {
        // Combines the video address, the roomId as refRoomId, the sharer id and the video's width
        // and height into one query string.
        return ServerUrl.KK_H5_SHARE_URL.getUrl() + "pl/?video=" + roomInfo.videoUrl
                + "&refRoomId=" + roomInfo.roomId + "&cid=816&sharerId=" + CommonSetting.getInstance().getSelfId()
                + "&w=" + roomInfo.videoWidth + "&h=" + roomInfo.videoHeight;
    }

    /**
     * Build dance share url
     *
     * @param roomInfo
     * @return dance record share url
     */
    public static String buildDanceShareUrl(ShareInfo roomInfo) {
        // Same shape as the video URL but with a different cid, type=dance, and an isSharerActor
        // flag from CommonSetting.isVisibleActor.
        return ServerUrl.KK_H5_SHARE_URL.getUrl() + "pl/"
                + "?video=" + roomInfo.videoUrl
                + "&refRoomId=" + roomInfo.roomId + "&cid=821"
                + "&sharerId=" + CommonSetting.getInstance().getSelfId()
                + "&w=" + roomInfo.videoWidth + "&h=" + roomInfo.videoHeight + "&type=dance" + "&isSharerActor=" + (CommonSetting.getInstance().isVisibleActor() ? "true" : "false");
    }

    /**
     * Build answer share url
     *
     * @return answer share url
     */
    public static String buildAnswerShareUrl() {
        return ServerUrl.ANSWER_SHARE_INVITE.getUrl() + CommonSetting.getInstance().getSelfId();
    }

    /**
     * Build room, dynamic or default share url
     *
     * @param roomInfo
     * @return share url
     */
    public static String buildRoomShareUrl(ShareInfo roomInfo) {

        // A null argument yields "" rather than null.
        if (roomInfo == null) {
            return "";
        } else if (roomInfo.type == 4) {
            // Category 12 rooms always get cid=811 with no sharerId and no refRoomId.
            if (roomInfo.category == 12) {
                return ServerUrl.KK_H5_SHARE_URL.getUrl() + roomInfo.roomId + "?enterFrom=" + CommonUtil.buildChannelUrl(null, "share") + "&cid=811";
            } else {
                String shareUrl = ServerUrl.KK_H5_SHARE_URL.getUrl() + roomInfo.roomId + "?enterFrom=" + CommonUtil.buildChannelUrl(null, "share");
                if (CommonSetting.getInstance().isWhisperAll()) {
                    shareUrl += "&cid=811";
                } else {
                    shareUrl += "&cid=811&sharerId=" + CommonSetting.getInstance().getSelfId();
                }

                // refRoomId is added only when positive. For example, room 500 with refRoomId 77,
                // not whisper-all, gives base + "500?enterFrom=" + channel + "&cid=811&sharerId="
                // + self id + "&refRoomId=77".
                if (roomInfo.refRoomId > 0) {
                    shareUrl += "&refRoomId=" + roomInfo.refRoomId;
                }

                return shareUrl;
            }
        } else if (roomInfo.type == 9
                || roomInfo.type == 11) {
            // For types 9 and 11 this returns only the ServerUrl path plus the dynamic id, without
            // the prefixUrl or baseUrl that buildTextForSource puts in front.
            if (roomInfo.isAudio) {
                return ServerUrl.KK_AUDIO_DYNAMIC_SHARE_URL.getUrl() + roomInfo.dynamicId;
            } else {
                return ServerUrl.KK_DYNAMIC_SHARE_URL.getUrl() + roomInfo.dynamicId;
            }
        } else {
            Logger.debug("share", "=====0419 Share shareUrl = " + ShareInfo.shareUrl);
            // Any other type reuses the static shareUrl, or the configured download URL when that
            // is null or "".
            if (TextUtils.isEmpty(ShareInfo.shareUrl)) {
                return ConfigManager.getInstance().getAppConfig().getShareDownloadUrl();
            } else {
                return ShareInfo.shareUrl;
            }
        }
    }

}
