/*
 * Static helpers for the room screens. They turn a server force-exit tag into a message and one of
 * several dialog shapes, route in-room link URLs, and format times, counts and money. They also
 * pick rank badge drawables and widths, start other screens by class name, and queue network
 * requests for the poster check and share reports. The class keeps no state of its own beyond a
 * log tag; it reads the CommonSetting, AppSettings and AppEnvironment singletons.
 * showForceExitDialog first settles the message text and then the dialog, falling back to
 * buildExitDialog for unlisted tags. requestPosters waits for the poster list before choosing
 * between onPosterPassed and a prompt.
 */
package com.galmeto.meshow.room.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.req.TimeRangeRequest;
import com.galmeto.meshow.room.sns.req.UserPostersReq;
import com.galmeto.meshow.room.struct.Poster;
import com.galmeto.meshow.room.struct.UserPosters;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Miscellaneous utility methods used by the room screens.
 */
public class RoomUtils extends CommonUtil {
    /**
     * Tag passed to Logger by the methods here.
     */
    private static final String className = RoomUtils.class.getSimpleName();

    /**
     * Reached from requestPosters in two cases: when the poster list holds a checked or current
     * poster, and when the user presses the skip button of the poster prompt.
     */
    private static void onPosterPassed(Context context, int[] poster) {
    }

    /**
     * Reads the force-exit fields from extra, which must be non-null because getInt is called on
     * it directly, and returns the dialog it built. The tag is used twice: first to replace the
     * bundle's message with a local string, then to choose the dialog shape.
     */
    public static Dialog showForceExitDialog(final Context context, final long roomId, Bundle extra) {
        Logger.verbose("TAG", "showForceExitDialog");
            // A missing key yields 0, which matches no case in either switch, so the bundle's own
            // message and URLs reach buildExitDialog.
            int tag = extra.getInt("forceTag");
            CharSequence title = extra.getCharSequence("forceTitle");
            CharSequence msg = extra.getCharSequence("forceMsg");
            CharSequence forcePositiveStr = extra.getCharSequence("forcePositiveStr");
            CharSequence forcePositiveUrl = extra.getCharSequence("forcePositiveUrl");
            CharSequence forceCancelStr = extra.getCharSequence("forceCancelStr");
            CharSequence forceCancelUrl = extra.getCharSequence("forceCancelUrl");
            Logger.info(className, "tag = " + tag);
            Logger.info(className, "title = " + title);
            Logger.info(className, "msg = " + msg);
            Logger.info(className, "forcePositiveStr = " + forcePositiveStr);
            Logger.info(className, "forcePositiveUrl = " + forcePositiveUrl);
            Logger.info(className, "forceCancelStr = " + forceCancelStr);
            Logger.info(className, "forceCancelUrl = " + forceCancelUrl);

            // Tags with no case here, for example 13, 18, 19 and 24, keep the message that came in
            // the bundle.
            switch (tag) {
                case 1:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_1);
                    break;
                case 2:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_2);
                    break;
                case 3:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_3);
                    break;
                case 4:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_4);
                    break;
                case 5:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_5);
                    break;
                case 6:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_6);
                    break;
                case 7:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_7);
                    break;
                case 8:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_8);
                    break;
                case 9:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_9);
                    break;
                case 10:
                    // Only a user whose rank level is 1 and whose own id equals roomId gets this
                    // text; any other user sees the same text as tag 8.
                    if(CommonSetting.getInstance().getUserRankLevel()==1 && CommonSetting.getInstance().getSelfId()==roomId)
                        msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_10);
                    else
                        msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_8);
                    break;
                case 11:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_11);
                    break;
                case 12:
                    // Same owner test as tag 10, with its own text for the owner and the tag 8
                    // text for everyone else.
                    if(CommonSetting.getInstance().getUserRankLevel()==1 && CommonSetting.getInstance().getSelfId()==roomId)
                        msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_12);
                    else
                        msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_8);
                    break;
                case 14:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_14);
                    break;
                case 15:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_15);
                    break;
                case 16:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_16);
                    break;
                case 17:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_17);
                    // Besides setting the text, this tag logs the local session out before the
                    // dialog is built.
                    CommonSetting.getInstance().logout();
                    break;
                case 20:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_20);
                    break;
                case 21:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_21);
                    break;
                case 22:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_22);
                    break;
                case 23:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_23);
                    break;
                case 25:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_25);
                    break;
                case 26:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_26);
                    break;
                case 28:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_28);
                    break;
                case 29:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_29);
                    break;
                case 30:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_30);
                    break;
                case 33:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_33);
                    break;
                case 34:
                    msg = ResourceUtil.getStringRes( R.string.kk_room_force_exit_34);
                    // Any login-invalid dialog is dismissed before logging out and showing this
                    // tag's OK dialog.
                    CommonUtil.dismissLoginInvalidDialog(context);
                    CommonSetting.getInstance().logout();
                    break;
                case 100:
                    // Tag 100 reuses the generic timeout string, not a force-exit text.
                    msg = ResourceUtil.getStringRes( R.string.kk_error_timeout);
                    break;
            }

            Logger.verbose(className, "msgStr = " + msg);

            Dialog dialog = null;
            // The message is settled by now; this switch only picks the dialog. Listed tags get a
            // plain OK dialog, 4 and 6 a login prompt, 5, 7 and 22 a buy-VIP prompt, and 8 the
            // login-invalid dialog. Every other value goes to buildExitDialog with the bundle's
            // texts and URLs.
            switch (tag){
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 23:
                case 25:
                case 26:
                case 28:
                case 29:
                case 30:
                case 34:
                case 100:
                    dialog = CommonUtil.showOkDialog(context, String.valueOf(msg));
                    break;
                case 4:
                case 6:
                    // The bundle's title is kept for tags 4 and 6 when present; the buy-VIP branch
                    // below replaces it unconditionally.
                    if(title==null)
                        title = ResourceUtil.getAppName();
                    dialog = new CommonDialog.Builder(context).setMessage(msg).setTitle(title)
                            .setPositiveButtonRes(R.string.kk_room_force_exit_dialog_login, commonDialog -> {
                                Intent intent = null;
                                try {
                                    // The login screen is looked up by class name at click time;
                                    // if the class is not found, the click returns without
                                    // starting anything.
                                    intent = new Intent(context, Class.forName("com.galmeto.kk.account.UserLogin"));
                                } catch (Exception e) { e.printStackTrace(); return; }
                                // The login screen receives AppEnvironment.backClass and the room
                                // id as extras.
                                intent.putExtra("backClass", AppEnvironment.backClass);
                                Logger.info("onClick", "mRoomId->" + roomId);
                                intent.putExtra("roomId", roomId);
                                context.startActivity(intent);
                            })
                            .setNegativeButtonRes(R.string.kk_cancel, commonDialog -> {
                                // Cancel finishes the screen only when the context is an Activity,
                                // and does nothing otherwise.
                                if (null != context && context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }).build();

                    dialog.show();
                    break;
                case 5:
                case 7:
                case 22:
                    title = ResourceUtil.getAppName();
                    String buyVip = context.getString(R.string.kk_room_force_exit_dialog_buy_vip);
                    dialog = new CommonDialog.Builder(context).setMessage(msg).setTitle(title)
                            .setPositiveButton(buyVip, commonDialog -> {
                                // Opens the VIP shop with type 0 and room id 0, so the URL ends in
                                // "?fromRoom=0", then finishes the screen. The casts mean this
                                // button needs an Activity context.
                                openVipShop((Activity) context, 0, 0);
                                ((Activity) context).finish();
                            })
                            .setNegativeButtonRes(R.string.kk_cancel, commonDialog -> {
                                if (null != context && context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }).build();

                    dialog.show();
                    break;
                case 8:
                    // The stored token is cleared before the login-invalid dialog is shown.
                    CommonSetting.getInstance().setToken(null);
                    dialog = showLoginInvalidDialog(context, (CharSequence) ResourceUtil.getAppName(), (CharSequence) String.valueOf(msg), true);
                    break;
                default:
                    // Unlisted tags, including a 0 from a missing key, end here with the texts and
                    // URLs the server sent.
                    dialog = buildExitDialog(context, tag, roomId,title, msg, forcePositiveStr, forcePositiveUrl, forceCancelStr, forceCancelUrl);
                break;
            }

            return dialog;
    }

    /**
     * Type 0 opens the VIP shop URL and any other type the car shop URL, each with roomId as the
     * fromRoom query. For example, type 1 with room 123 gives the car URL plus "?fromRoom=123". A
     * null activity opens nothing.
     */
    public static void openVipShop(Activity mRoomInfo, long roomId, int type) {
        if(null != mRoomInfo && mRoomInfo instanceof Activity)
            new JumpBuilder()
                    .setContext(mRoomInfo)
                    .setTitle(mRoomInfo.getString(R.string.kk_kktv_shop_title))
                    .setUrl(type == 0 ? ServerUrl.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId : ServerUrl.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId)
                    .launch(1);
    }

    @SuppressLint("InflateParams")
    private static Dialog buildExitDialog(final Context context,
                                          final int currentTag, final long roomId, CharSequence title,
                                          CharSequence msg, CharSequence forceDialogExitStrGo, final CharSequence forceDialogExitJumpUrl,
                                          CharSequence forceDialogCancelStrGo, final CharSequence forceDialogCancelJumpUrl) {
        // Touching outside the dialog does not close it, so the user has to press one of its
        // buttons.
        CommonDialog.Builder builder = new CommonDialog.Builder(context).setCanceledOnTouchOutside(false);
        // A plain String message is parsed as HTML; any other CharSequence is used as it is,
        // keeping its own spans.
        if (msg instanceof String) {
            builder.setMessage(Html.fromHtml(((String) msg)));
        } else {
            builder.setMessage(msg);
        }
        // The exit button acts only when no exit jump URL was given. With a URL, this handler does
        // nothing itself.
        builder.setNeutralButtonRes(R.string.kk_s_exit_room, commonDialog -> {
            Activity activity = (Activity)context;
            if (TextUtils.isEmpty(forceDialogExitJumpUrl)) {
                // Tag 19 starts the login screen, with backClass and room id, before finishing. If
                // the login class is not found, the screen is still finished.
                if (currentTag == 19) {
                    try {
                        Class<?> loginClass = Class.forName("com.galmeto.kk.account.UserLogin");
                        Intent intent = new Intent(context, loginClass);
                        intent.putExtra("backClass", AppEnvironment.backClass);
                        intent.putExtra("roomId", roomId);
                        activity.startActivity(intent);
                    } catch (ClassNotFoundException e) { e.printStackTrace(); }
                    activity.finish();
                } else {
                    activity.finish();
                }
            }
        });

        // Without a cancel label the cancel button is hidden. With a label, pressing it finishes
        // the screen only when a cancel jump URL is also present.
        if (TextUtils.isEmpty(forceDialogCancelStrGo)) {
            builder.setCancelHidden();
        } else {
            builder.setNegativeButton(forceDialogCancelStrGo.toString(), commonDialog -> {
                Activity activity = (Activity)context;
                if (!TextUtils.isEmpty(forceDialogCancelJumpUrl)) {
                    activity.finish();
                }
            });
        }


        Dialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    public static String formatRelativeTime(Context context, long mes) {
        // Same result as getRelativeTime.
        return getRelativeTime(context, mes);
    }

    /**
     * True only when the channel id parses as an integer from 40000 up to 40999. For example,
     * "40012" gives true and "41000" gives false. A null or non-numeric id makes parseInt throw
     * NumberFormatException, which is swallowed, so the result is false.
     */
    public static boolean getQqAppId() {
        String sPortrait = AppSettings.getInstance().getChannelId();
        int nuberPortrait = 0;
        boolean ret = false;
        try {
            nuberPortrait = Integer.parseInt(sPortrait);
            if(nuberPortrait >= 40000 && nuberPortrait < 41000) {
               ret = true;
            }
        } catch (NumberFormatException ignore) {

        }

        return ret;
    }

    /**
     * True only when the channel id parses to exactly 70471; a leading zero, as in "070471", still
     * parses to that value. An id that does not parse gives false.
     */
    public static boolean isVipNumber() {
        String sPortrait = AppSettings.getInstance().getChannelId();
        int nuberPortrait = 0;
        boolean ret = false;
        try {
            nuberPortrait = Integer.parseInt(sPortrait);
            if(nuberPortrait == 70471) {
                ret = true;
            }
        } catch (NumberFormatException ignore) {

        }

        return ret;
    }

    /**
     * Compares url against fixed room link strings and handles the first match. An empty url or
     * the buy-ticket URL is ignored, and any other url opens in a web page titled with the
     * activity-notice string. The room returned by the fragment is cast to MeshowRoomAction, so
     * the fragment's room must implement it. The method returns false on every path.
     */
    public static boolean handleRoomLink(BaseRoomFragment fragment, String url, long roomId) {
        if ("http://www.kktv1.com/payFromRoom".equals(url)) {
            // Visitors and users without a token are sent to login instead of payment.
            if (AppSettings.getInstance().isVisitor() || AppSettings.getInstance().getToken() == null) {
                ((MeshowRoomAction) fragment.getRoom()).showLogin();
            } else {
                // The tagP value is set and the page is reported before the payment methods screen
                // opens for this room.
                CommonSetting.getInstance().setTagP("330");
                CommonUtil.openPaymentMethods(fragment.getRoomInfo(), roomId);
                RemarkReporter.insertNormalPage(fragment.getRoomInfo(),"300","813");
            }
        } else if ("http://www.kktv1.com/loginFromRoom".equals(url)) {
            ((MeshowRoomAction) fragment.getRoom()).showLogin();
        } else if ("http://www.kktv1.com/registerFromRoom".equals(url)) {
            ((MeshowRoomAction) fragment.getRoom()).showLogin();
        } else if ("http://www.kktv1.com/buyPropFromRoom".equals(url)) {
            // The buy-prop link needs a logged-in user; logged-in users get the VIP shop with type
            // 0.
            if (AppSettings.getInstance().isVisitor() || AppSettings.getInstance().getToken() == null) {
                ((MeshowRoomAction) fragment.getRoom()).showLogin();
            } else {
                openVipShop(fragment.getRoomInfo(), roomId, 0);
            }
        } else if ("http://www.kktv1.com/share".equals(url)) {
            // The share link is reported, then share(0, null) is called on the room.
            RemarkReporter.insertNormalPage(fragment.getRoomInfo(), "300", "814");
            ((MeshowRoomAction) fragment.getRoom()).share(0,null);
        } else if (ServerUrl.BUY_TICKET_URL.getUrl().equals(url) || TextUtils.isEmpty(url)) {

        } else {
            new JumpBuilder()
                    .setContext(fragment.getRoomInfo())
                    .setUrl(url)
                    .setTitle(fragment.getRoomInfo().getString(R.string.activity_notify)).setShowH5Title(true)
                    .start();
        }
        return false;
    }

    /**
     * Ranks 0 to 2 map to kk_new_rank_1 to kk_new_rank_3, and ranks 3 to 19 map to
     * kk_rank(rank+1); for example, rank 5 gives kk_rank6. Negative ranks and ranks above 19 keep
     * the kk_rank20 default.
     */
    public static int mapNetworkSubtype(int rank) {
        int res = R.drawable.kk_rank20;
        switch (rank) {
            case 0:
                res = R.drawable.kk_new_rank_1;
                break;
            case 1:
                res = R.drawable.kk_new_rank_2;
                break;
            case 2:
                res = R.drawable.kk_new_rank_3;
                break;
            case 3:
                res = R.drawable.kk_rank4;
                break;
            case 4:
                res = R.drawable.kk_rank5;
                break;
            case 5:
                res = R.drawable.kk_rank6;
                break;
            case 6:
                res = R.drawable.kk_rank7;
                break;
            case 7:
                res = R.drawable.kk_rank8;
                break;
            case 8:
                res = R.drawable.kk_rank9;
                break;
            case 9:
                res = R.drawable.kk_rank10;
                break;
            case 10:
                res = R.drawable.kk_rank11;
                break;
            case 11:
                res = R.drawable.kk_rank12;
                break;
            case 12:
                res = R.drawable.kk_rank13;
                break;
            case 13:
                res = R.drawable.kk_rank14;
                break;
            case 14:
                res = R.drawable.kk_rank15;
                break;
            case 15:
                res = R.drawable.kk_rank16;
                break;
            case 16:
                res = R.drawable.kk_rank17;
                break;
            case 17:
                res = R.drawable.kk_rank18;
                break;
            case 18:
                res = R.drawable.kk_rank19;
                break;
            case 19:
                res = R.drawable.kk_rank20;
                break;
        }
        return res;
    }

    /**
     * Returns null for a zero timestamp or one in the future. Otherwise it describes the age
     * relative to now, using calendar fields in the default time zone.
     */
    public static String getRelativeTime(Context context, long dataMillis) {
        if (dataMillis == 0) {
            return null;
        }

        long curTimeMillis = System.currentTimeMillis();
        long timelap = curTimeMillis - dataMillis;

        if (timelap < 0)
            return null;

        StringBuilder timeLapseStrBuilder = new StringBuilder();

        // The same Calendar is reused: first for today's year, month and day, then for the item's.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(curTimeMillis));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(new Date(dataMillis));
        int itemYear = calendar.get(Calendar.YEAR);
        int itemMonth = calendar.get(Calendar.MONTH) + 1;
        int itemDay = calendar.get(Calendar.DAY_OF_MONTH);

        // One day is 86,400,000 ms, which fits in an int. The hours and minutes are what is left
        // over after whole days and whole hours are removed.
        int days = (int) (timelap / (24 * 60 * 60 * 1000));
        int hours = (int) ((timelap % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
        int minutes = (int) ((timelap % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000));

        // A different calendar year always falls through to the full yyyy/MM/dd date.
        if (currentYear == itemYear) {
            // Items at least 24 hours old use calendar days. The same month with a day difference
            // of 1 gives "yesterday". The same month with a difference of up to 7 gives "N days
            // ago". Anything else, such as crossing a month boundary, gives MM/dd.
            if (days > 0) {
                if (currentMonth == itemMonth && currentDay - itemDay == 1) {
                    timeLapseStrBuilder.append(context.getString(R.string.kk_dynamic_yesterday));
                } else if (currentMonth == itemMonth && (currentDay - itemDay) <= 7) {
                    timeLapseStrBuilder.append((currentDay - itemDay) + context.getString(R.string.kk_dynamic_days_ago));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                    timeLapseStrBuilder.append(sdf.format(new Date(dataMillis)));
                }
            } else {
                // Under 24 hours only elapsed time counts. Something 20 hours old shows "20" hours
                // even when it falls on the previous calendar day.
                if (hours > 0) {
                    timeLapseStrBuilder.append(hours + context.getString(R.string.kk_dynamic_hour));
                } else {
                    // With no whole hour, whole minutes are shown; under one minute gives the
                    // "now" text.
                    if (minutes > 0) {
                        timeLapseStrBuilder.append(minutes + context.getString(R.string.kk_dynamic_minute));
                    } else {
                        timeLapseStrBuilder.append(context.getString(R.string.kk_dynamic_now));
                    }
                }
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            timeLapseStrBuilder.append(sdf.format(new Date(dataMillis)));
        }

        return timeLapseStrBuilder.toString();
    }

    /**
     * Returns the whole kktv/rule.dat asset as UTF-8 text. Any exception is printed and an empty
     * string is returned.
     */
    public static String readRules(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream stream = context.getResources().getAssets().open("kktv/rule.dat");
            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            builder.append(new String(buffer, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Decodes the image at path as a width by height thumbnail, first at reduced size and then
     * cropped to exact size. Returns null when the file cannot be decoded, and also when width or
     * height is 0, because the division below then throws and the exception is caught.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // first pass only reads the image bounds
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // The sample size is the smaller of the two whole-number ratios, at least 1. For
            // example, a 4000x3000 image for 200x200 gives min(20, 15) = 15, so the decode comes
            // out about 266x200.
            int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            bitmap = BitmapFactory.decodeFile(path, options);
            // Center-crops the reduced bitmap to exactly width by height.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Describes the time between now and timeMillis, in either direction, through the kk_play
     * strings. Returns null for 0.
     */
    public static String formatPlayTime(Context context, long timeMillis) {
        if (timeMillis == 0) {
            return null;
        }

        long curTimeMillis = System.currentTimeMillis();
        long timelap = curTimeMillis - timeMillis;
        boolean isFuture = false;
        if (timelap < 0) {
            timelap = -timelap;
            isFuture = true;
        }

        // Days are derived from total hours, and minutes are the remainder within the current
        // hour. For example, 90 minutes ago gives hours 1 and minutes 30, so the result is the
        // hours-and-minutes-ago string with 1 and 30.
        int hours = (int) (timelap / (60 * 60 * 1000));
        int days = hours / 24;
        int minutes = (int) ((timelap % (60 * 60 * 1000)) / (60 * 1000));
        // Anything under a minute, past or future, counts as one minute. This way the branches
        // below always have something to show.
        if (minutes == 0 && hours == 0) {
            minutes = 1;
        }

        StringBuilder builder = new StringBuilder();
        if (!isFuture) {
            if (days > 0) {
                builder.append(context.getString(R.string.kk_play_days_ago, "" + days));
            } else if (hours > 0 && minutes > 0) {
                builder.append(context.getString(R.string.kk_play_hours_min_ago, "" + hours, "" + minutes));
            } else if (hours == 0 && minutes > 0) {
                // In the past, a single minute uses the "just now" text; the future branch shows
                // "1" minute instead.
                if (minutes == 1) {
                    builder.append(context.getString(R.string.kk_play_right_ago));
                } else {
                    builder.append(context.getString(R.string.kk_play_min_ago, "" + minutes));
                }
            } else if (hours > 0 && minutes == 0) {
                builder.append(context.getString(R.string.kk_play_hours_ago, "" + hours));
            }
        } else {
            if (days > 0) {
                builder.append(context.getString(R.string.kk_play_days_after, "" + days));
            } else if (hours > 0 && minutes > 0) {
                builder.append(context.getString(R.string.kk_play_hours_min_after, "" + hours, "" + minutes));
            } else if (hours == 0 && minutes > 0) {
                builder.append(context.getString(R.string.kk_play_min_after, "" + minutes));
            } else if (hours > 0 && minutes == 0) {
                builder.append(context.getString(R.string.kk_play_hours_after, "" + hours));
            }
        }

        return builder.toString();
    }

    /**
     * Ranks 0 to 8 map to the same badges as in mapNetworkSubtype. Any other rank returns -1, so
     * callers must check the result before using it as a resource id.
     */
    public static int getRoomWebUrl(int rank) {
        int res = -1 ;
        switch (rank) {
            case 0:
                res = R.drawable.kk_new_rank_1;
                break;
            case 1:
                res = R.drawable.kk_new_rank_2;
                break;
            case 2:
                res = R.drawable.kk_new_rank_3;
                break;
            case 3:
                res = R.drawable.kk_rank4;
                break;
            case 4:
                res = R.drawable.kk_rank5;
                break;
            case 5:
                res = R.drawable.kk_rank6;
                break;
            case 6:
                res = R.drawable.kk_rank7;
                break;
            case 7:
                res = R.drawable.kk_rank8;
                break;
            case 8:
                res = R.drawable.kk_rank9;
                break;
        }
        return res;
    }

    /**
     * Subtracts 5 when the app's language is English and 2 otherwise. For example, level 10 gives
     * 5 in English and 8 in other languages.
     */
    public static int getRankOffset(Context context, int level) {
        String systemLanguage = context.getApplicationContext().getResources()
                .getConfiguration().locale.getLanguage();
        if (systemLanguage.equals("en"))
            return level - 5;
        else return level - 2;
    }

    /**
     * Badge width in px, taken from a dp width per level band times the screen density. For
     * example, level 15 at density 3.0 gives 38 * 3.0 = 114. Negative levels get 0.
     */
    public static int getLevelBadgeWidth(int level) {
        int res = 0;
        if (level >= 0 && level <= 10) {
            res = (int) (26 * AppEnvironment.screenDensity);
        } else if (level >= 11 && level <= 21) {
            res = (int) (38 * AppEnvironment.screenDensity);
        } else if (level >= 22 && level <= 27) {
            res = (int) (40 * AppEnvironment.screenDensity);
        } else if (level == 28) {
            res = (int) (50 * AppEnvironment.screenDensity);
        } else if (level >= 29) {
            res = (int) (60 * AppEnvironment.screenDensity);
        }

        return res;
    }

    /**
     * Counts of at least 100,000,000 are shown in hundred-millions and counts of at least 10,000
     * in ten-thousands, each rounded to one decimal, with a unit string appended. Smaller and
     * negative counts are shown as plain numbers. For example, 123,456 gives round(123.456) / 10.0
     * = 12.3 plus the ten-thousand suffix.
     */
    public static String formatCount(Context context, long count) {
        return count / 100000000 >= 1 ?
                Math.round((count * 10.0) / 100000000) / 10.0 + context.getString(R.string.kk_rank_hundred_million) :
                count / 10000 >= 1 ? Math.round((count * 10.0) / 10000)
                        / 10.0 + context.getString(R.string.kk_rank_ten_thousand) : String.valueOf(count);
    }

    static boolean hasValidPoster(List<Poster> posterList) {
        return containsValidPoster(posterList);
    }

    /**
     * Queues a request for the user's posters and acts only when it succeeds. With a valid poster
     * the flow continues at onPosterPassed. Otherwise the user is offered either the poster list
     * screen or a skip, which also continues at onPosterPassed. A failed result shows nothing.
     */
    private static void requestPosters(Context context, int... posterIds) {
        TaskQueue.getInstance().add(new UserPostersReq(context,
                new ResultCallback<GenericParser<UserPosters>>() {
                    @Override
                    public void onResult(GenericParser<UserPosters> result) throws Exception {
                        if (result.isSuccess()) {
                            final UserPosters resp = result.getData();
                            // Missing response data is treated the same as an empty poster list.
                            final List<Poster> posterList = resp == null ? null : resp.posterList;
                            if (hasValidPoster(posterList)) {
                                onPosterPassed(context, posterIds);
                            } else {
                                CommonDialog dialog = new CommonDialog.Builder(context)
                                        .setMessage(context.getResources().getString(R.string.start_live_poster_content))
                                        .setPositiveButtonRes(R.string.start_live_poster_y, commonDialog -> {
                                            Intent intent = null;
                                            try {
                                                // The poster list screen is found by class name; if
                                                // it is missing, the button does nothing.
                                                intent = new Intent(context, Class.forName("com.galmeto.kk.main.PostersListActivity"));
                                            } catch (ClassNotFoundException e) {e.printStackTrace(); return;}
                                            context.startActivity(intent);
                                        })
                                        .setNegativeButtonRes(R.string.kk_jump, commonDialog -> {
                                            onPosterPassed(context, posterIds);
                                        })
                                        .build();
                                dialog.show();
                            }
                        }
                    }
                }));
    }

    /**
     * After a login the cached room owners (follow state and the like) belong to the previous
     * account, so they are dropped.
     */
    public static void resetRoomState(Context context) {
        RoomInfoPool.release();
    }

    /**
     * The QQ profile of the signed-in QQ session; without a valid session the listener gets an
     * error at once.
     */
    public static void requestQqUserInfo(Context context, IUiListener listener) {
        Tencent tencent = CommonUtil.getTencent();
        if (tencent == null || !tencent.isSessionValid()) {
            listener.onError(new UiError(Tencent.ERROR_UNAVAILABLE, "QQ session is not valid", null));
        } else {
            new UserInfo(context, tencent.getQQToken()).getUserInfo(listener);
        }
    }

    /**
     * Leaves the room that is open, if any, by finishing its screen.
     */
    public static void exitRoom() {
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    /**
     * Drops the account-lock (force tag 17) mark that RoomErrorHandler sets when the lock message
     * arrives, so room errors and the force-exit dialog are no longer held back by it.
     */
    public static void clearForceState() {
        CommonUtil.setLoginBlackShowing(false);
    }

    /**
     * A login left unfinished counts as a failed one for the screens waiting on it.
     */
    public static void onLoginCancelled() {
        RequestDispatcher.getInstance().sendRequest(-65420, false, null);
    }

    public static void checkStartLivePoster(Context context) {
        // No poster ids are passed, so the ids handed to onPosterPassed are an empty array.
        requestPosters(context);
    }

    /**
     * True as soon as any poster is in the checked or current state. A null list, an empty list,
     * or a list with only other states gives false.
     */
    private static boolean containsValidPoster(List<Poster> posterList) {
        if (posterList == null || posterList.isEmpty()) {
            return false;
        }

        for (Poster poster : posterList) {
            switch (poster.state) {
                case Poster.POSTER_CHECKED:
                case Poster.CURRENT_POSTER:
                    return true;
                default:
                    continue;
            }
        }

        return false;
    }

    /**
     * True when the package manager returns info for pkgName, meaning that package is installed. A
     * NameNotFoundException is printed and the result is false.
     */
    public static boolean installApk(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the video player screen, found by class name, with duration, media URL, image URL and
     * media type as extras. If the class is missing, it returns without starting anything.
     */
    public static void startNewsVideoPlayer(Context context, int dur, String mediaUrl, String imgUrl, int mediaType) {
        Intent intent = null;
        try {
            intent = new Intent(context, Class.forName("com.galmeto.meshow.dynamic.NewsVideoPlayerActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra("mediaDur", dur);
        intent.putExtra("mediaUrl", mediaUrl);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("mediaType", mediaType);
        context.startActivity(intent);
    }

    /**
     * Starts the safe-login screen, found by class name, with safeLoginParam under the "param"
     * extra. If the class is missing, it returns without starting anything.
     */
    public static void startSafeLogin(final Activity context, AbnormalLoginParam safeLoginParam) {
        {
            Intent intent = null;
            try {
                intent = new Intent(context, Class.forName("com.galmeto.kk.main.more.SafeLoginActivity"));
            } catch (ClassNotFoundException e) { e.printStackTrace(); return; }
            intent.putExtra("param", safeLoginParam);
            context.startActivity(intent);
        }
    }

    /**
     * Same as startSafeLogin, except that the result comes back to context's onActivityResult with
     * requestCode.
     */
    public static void startSafeLoginForResult(final Activity context, AbnormalLoginParam safeLoginParam,int requestCode) {
        {
            Intent intent = null;
            try {
                intent = new Intent(context, Class.forName("com.galmeto.kk.main.more.SafeLoginActivity"));
            } catch (ClassNotFoundException e) { e.printStackTrace(); return; }
            intent.putExtra("param", safeLoginParam);
            context.startActivityForResult(intent,requestCode);
        }
    }

    public static void reportEvent(final Context context, RoomPopup popup, String eventId, String labelId,
                                   String eventInfo, String reportId) {
    }

    /**
     * Maps requestId to a report table index and shareTo to a share type, then queues a report
     * request. For example, requestId 10083 with shareTo 9 gives table 3 and type 5.
     */
    public static void reportShare(Context context, int requestId, int shareTo, long roomId, long entryTime,
                                   long livingDur, long consumeBeans) {
        int tableIndex = 0;
        int shareType = 0;
        switch (requestId) {
            case 10082:
                tableIndex = 7;
                break;
            case 10083:
                tableIndex = 3;
                break;
            case 10084:
                tableIndex = 11;
                break;
            case 10085:
                tableIndex = 1;
                break;
            case 10086:
                tableIndex = 5;
                break;
            case 10088:
                tableIndex = 13;
                break;
        }

        // Values of 256 and above carry the share type directly as an offset from 256; for
        // example, 260 gives type 4.
        if (shareTo >= 256) {
            shareType = shareTo - 256;
        } else {
            switch (shareTo) {
                case 4:
                    shareType = 1;
                    break;
                case 9:
                    shareType = 5;
                    break;
                case 10:
                    shareType = 4;
                    break;
                case 11:
                    shareType = 6;
                    break;
                case 12:
                    shareType = 7;
                    break;
                case 14:
                    shareType = 8;
                    break;
                case 15:
                    shareType = 9;
                    break;
                case 16:
                    shareType = 10;
                    break;
                case 17:
                    shareType = 11;
                    break;
                case 18:
                    shareType = 12;
                    break;
                case 19:
                    shareType = 13;
                    break;
                case 21:
                    shareType = 15;
                    break;
            }
        }
        // An unlisted requestId, an unlisted shareTo, or a shareTo of exactly 256 leaves a zero,
        // and then no request is sent.
        if (tableIndex == 0 || shareType == 0)
            return;

        final int finalShareType = shareType;
        final long shareUserId = roomId;
        TimeRangeRequest request = new TimeRangeRequest(context, tableIndex, roomId,
                finalShareType, livingDur, consumeBeans, response -> {
                    Logger.info(className, "onShareSuccess resp = " + response.getCode()
                            + ", shareTypeValue = " + finalShareType
                            + ", shareUserId = " + shareUserId);
                    // Only a raw shareTo of 15 forwards the response code through
                    // RequestDispatcher.
                    if (shareTo == 15) {
                        RequestDispatcher.getInstance().sendRequest(
                                -65439, new Long[]{response.getCode()});
                    }
                });
        TaskQueue.getInstance().add(request);
    }

    /**
     * Opens url in a web page with the given title; a null or empty url does nothing.
     */
    public static void showAlert(Context context, String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            new JumpBuilder()
                    .setContext(context)
                    .setTitle(title)
                    .setUrl(url)
                    .start();
        }
    }

    /**
     * Same as showAlert, with isCanceled passed on as the show-H5-title flag.
     */
    public static void showAlertCancelable(Context context, String title, String url, boolean isCanceled) {
        if (!TextUtils.isEmpty(url)) {
            new JumpBuilder()
                    .setContext(context)
                    .setTitle(title)
                    .setUrl(url)
                    .setShowH5Title(isCanceled)
                    .start();
        }
    }


    public static String formatDateTime(long value) {
        // Formats in the default locale and time zone, for example "2000-01-02 03:04:05".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(value));
    }

    public static String formatMoney(long value) {
        // Groups thousands and always shows two decimals; for example, 1234567 becomes
        // "1,234,567.00".
        DecimalFormat df = new DecimalFormat("#,###.00");
        return df.format(value);
    }

    public static void openCustomerServiceCenter(Context context) {
        // When login is needed the bare service URL opens. Otherwise the user's id and URI-encoded
        // nickname are appended as partnerId and uname.
        new JumpBuilder()
                .setContext(context)
                .setUrl(CommonSetting.getInstance().needsLogin() ? ServerUrl.KK_NEW_CUSTOMER_SYSTEM.getUrl()
                        : ServerUrl.KK_NEW_CUSTOMER_SYSTEM.getUrl() +
                        "&partnerId=" + CommonSetting.getInstance().getSelfId() + "&uname=" + Uri.encode(CommonSetting.getInstance().getNickName()))
                .setTitle(context.getString(R.string.kk_customer_service_center_title))
                .setShowH5Title(true)
                .start();
    }

    /**
     * Builds the same URL as openCustomerServiceCenter but sets no page title.
     */
    public static void openCustomerService(final Context context) {
        String partnerId = "&partnerId=";
        String uname = "&uname=";
        new JumpBuilder().setContext(context).setUrl(CommonSetting.getInstance().needsLogin() ? com.galmeto.kkcommon.sns.ServerUrl.KK_NEW_CUSTOMER_SYSTEM.getUrl()
                : com.galmeto.kkcommon.sns.ServerUrl.KK_NEW_CUSTOMER_SYSTEM.getUrl() +
                partnerId + CommonSetting.getInstance().getSelfId() + uname + Uri.encode(CommonSetting.getInstance().getNickName())).setShowH5Title(true).start();
    }

    /**
     * Type 0 opens the VIP shop, type 2 the guard shop, and any other type the car shop, each with
     * roomId in the URL. The room id is also put into the launch intent as the "roomId" extra.
     */
    public static void openShopPage(Activity mRoomInfo, long roomId, int type) {
        new JumpBuilder()
                .setContext(mRoomInfo)
                .setUrl((type == 0) ? ServerUrl.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId : (2 == type) ? ServerUrl.KK_SHOP_GUARD_URL.getUrl() + "?fromRoom=" + roomId : ServerUrl.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId)
                .setTitle(ResourceUtil.getFormattedString(R.string.kk_kktv_shop_title))
                .setIntentBuilder(t -> {
                    t.putExtra("roomId", roomId);
                    return null;})
                .launch(1);
    }

    /**
     * The props of a user list message ("sPropList"), one UserPropBean an element of the array.
     */
    public static ArrayList<UserPropBean> parsePropList(JSONArray array) {
        // The anonymous TypeToken subclass keeps the ArrayList<UserPropBean> element type at run
        // time for Gson; the array is first serialized back to JSON text.
        return GsonUtil.fromJsonType(array.toString(), new TypeToken<ArrayList<UserPropBean>>() {
        }.getType());
    }

    /**
     * The width of the activity's window in dp, for example 1080 px at density 3.0 gives 360.
     */
    public static int getScreenWidthDp(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // If the density reads as 0, the raw pixel width is returned instead of dividing by zero.
        return metrics.density > 0 ? (int) (metrics.widthPixels / metrics.density) : metrics.widthPixels;
    }

    /**
     * True while a room fragment is shown.
     */
    public static boolean isLiveRoomOpen() {
        return RoomFragmentManager.getInstance().getCurrentFragment() != null;
    }

    /**
     * A developer's build carries the developer's name.
     */
    public static boolean isWorkerBuild() {
        return !TextUtils.isEmpty(AppEnvironment.workerName);
    }
}
