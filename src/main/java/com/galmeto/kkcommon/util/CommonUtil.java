package com.galmeto.kkcommon.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GiftConfigReq;
import com.galmeto.kkcommon.sns.parser.GiftListParser;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.struct.UserDetail;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.meshow.AppSettings;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzonePublish;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Static helpers used all over the app: toasts, dp/px, soft input, network state, device and
 * package info, files, formatting, dialogs and the screens opened from many places. Screens of the
 * app module are resolved by class name, as the rest of kkcommon does.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static final String ROOM_ACTIVITY = "com.galmeto.kkcommon.activity.KKRoomActivity";
    private static final String LOGIN_ACTIVITY = "com.galmeto.kk.account.UserLogin";
    private static final String PHONE_LOGIN_ACTIVITY = "com.galmeto.kk.account.StartPhoneLogin";
    private static final String NAME_CARD_ACTIVITY = "com.galmeto.kk.main.NameUserCard";
    private static final String PAYMENT_ACTIVITY = "com.galmeto.meshow.fillmoney.PaymentMethods";
    private static final String BIND_PHONE_ACTIVITY = "com.galmeto.kk.main.more.BindActivity";
    private static final String FORGOT_PASSWORD_ACTIVITY = "com.galmeto.kk.retrievepw.ForgotPassWordActivity";
    private static final String APPLY_ACTIVITY = "com.galmeto.kk.payee.iamactor.IamActorActivity";

    /**
     * Prefix of every enter-from key ("KK.Channel.Hot.star", "KK.My.Follow", ...).
     */
    private static final String ENTER_FROM_BASE = "KK.";

    /**
     * Minimum gap between two accepted clicks.
     */
    private static final long CLICK_INTERVAL = 500;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast toast;
    private static Dialog loginInvalidDialog;
    private static boolean loginBlackShowing;
    private static long lastClickTime;
    private static long lastNotFastClickTime;

    /**
     * Callback of {@link #getLocation(LocationCallback)}.
     */
    public interface LocationCallback {
        void onLocation(double latitude, double longitude);
    }

    /**
     * Called once the room has been opened from {@link #openRoomFromIntent(Context, Intent, FinishCallback)}.
     */
    public interface FinishCallback {
        void onFinished();
    }

    // ------------------------------------------------------------------ context and resources

    public static Context getAppContext() {
        return KKCommonApplication.getInstance();
    }

    private static DisplayMetrics getDisplayMetrics() {
        Context context = getAppContext();
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    // ------------------------------------------------------------------ dp / px and screen

    public static int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context != null ? context.getResources().getDisplayMetrics().density
                : getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / getDisplayMetrics().density + 0.5f);
    }

    public static int getDp10() {
        return dpToPx(10);
    }

    public static int getDp75() {
        return dpToPx(75);
    }

    /**
     * Display size in pixels, status and navigation bars included.
     */
    public static Point getScreenPoint() {
        Point point = new Point();
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            DisplayMetrics dm = getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    /**
     * Screen width over the 375dp design width, 1 on a 375dp wide screen.
     */
    public static float getScreenRatio() {
        DisplayMetrics dm = getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        return width / (375f * dm.density);
    }

    /**
     * Status bar height in dp, read from the framework dimension (25dp when unknown).
     */
    public static int getStatusBarHeight(Activity activity) {
        int px = getStatusBarHeightPx(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        return px > 0 ? (int) (px / density + 0.5f) : 25;
    }

    public static int getStatusBarHeightPx(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarWidth(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the real display is larger than the area apps get, i.e. a navigation bar takes
     * part of it.
     */
    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.x > usable.x || real.y > usable.y;
    }

    /**
     * Meizu's smart bar, reported by its ActionBar extension when present.
     */
    public static boolean hasSmartBar() {
        try {
            java.lang.reflect.Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Lets the layout run under a translucent status bar.
     */
    public static void enableImmersive(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setLayoutFullscreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // ------------------------------------------------------------------ toasts

    public static void showToast(CharSequence text) {
        showToast(getAppContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToast(getAppContext(), getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        Context ctx = context != null ? context : getAppContext();
        showToast(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        showToast(getAppContext(), text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        showToast(getAppContext(), getAppContext().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * One toast at a time: a new text replaces the one showing. Empty texts are dropped; calls
     * from other threads are posted to the main thread.
     */
    private static void showToast(Context context, CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context != null ? context.getApplicationContext() : getAppContext();
        if (appContext == null) {
            return;
        }
        Runnable show = () -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(appContext, text, duration);
            toast.show();
        };
        if (isMainThread()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    // ------------------------------------------------------------------ soft input

    public static void hideSoftInput(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view; other contexts are ignored.
     */
    public static void hideSoftInputForActivity(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void toggleSoftInputWithAppContext(Context context) {
        toggleSoftInput(context.getApplicationContext());
    }

    /**
     * Hides the keyboard of the activity and tells whether the activity is still usable (not
     * finishing), so the caller can go on to another screen.
     */
    public static boolean hideSoftInputIfAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        hideSoftInputForActivity(activity);
        return true;
    }

    // ------------------------------------------------------------------ threads and clicks

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * False for a click that follows the previous accepted one within CLICK_INTERVAL.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static synchronized boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastNotFastClickTime < 1000) {
            return false;
        }
        lastNotFastClickTime = now;
        return true;
    }

    /**
     * Runs the task only while an accessibility service (a screen reader) is on.
     */
    public static void runIfEnabled(Runnable task) {
        if (AccessibilityUtil.isEnabled()) {
            task.run();
        }
    }

    public static void announceForAccessibility(View view, String text) {
        if (view != null && !TextUtils.isEmpty(text) && AccessibilityUtil.isEnabled()) {
            view.announceForAccessibility(text);
        }
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ------------------------------------------------------------------ network

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * 0 none, 1 2G, 2 3G, 3 4G or better, 4 wifi (or any other non-mobile network). A larger number
     * is a better network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        switch (getMobileGeneration(info.getSubtype())) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 3;
        }
    }

    public static int getNetworkType() {
        return getNetworkType(getAppContext());
    }

    /**
     * 0 none, 1 4G or better, 2 2G, 3 wifi, 4 3G.
     */
    public static int getNetworkTypeDetailed(Context context) {
        switch (getNetworkType(context)) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 1;
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * "wifi", "2g", "3g", "4g" or "" without a network.
     */
    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case 1:
                return "2g";
            case 2:
                return "3g";
            case 3:
                return "4g";
            case 4:
                return "wifi";
            default:
                return "";
        }
    }

    private static int getMobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * 0 when no network is connected, else the network type.
     */
    public static int detectAvailable(Context context) {
        return getNetworkType(context);
    }

    /**
     * True with a network; without one a toast says so.
     */
    public static boolean checkNetwork(Context context) {
        if (getNetworkType(context) != 0) {
            return true;
        }
        showToast(context, R.string.kk_error_no_network);
        return false;
    }

    public static boolean isNetworkConnected() {
        return getNetworkType(getAppContext()) != 0;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    public static boolean isWifiNetwork() {
        return getNetworkType(getAppContext()) == 4;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = getActiveNetwork(getAppContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * A mobile connection of China Unicom (operator 46001, 46006 or 46009).
     */
    public static boolean isUnicomNetwork() {
        if (!isMobileNetwork()) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return "46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator);
    }

    /**
     * Resolves the host of url on this device and puts the address in its place, so the socket
     * connects without a second lookup. The url is returned as it is when the lookup fails, and
     * on the main thread, where no lookup may run.
     */
    public static String replaceHostWithIp(String url, Context context) {
        if (TextUtils.isEmpty(url) || isMainThread()) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host) || isIpAddress(host)) {
                return url;
            }
            String ip = InetAddress.getByName(host).getHostAddress();
            if (TextUtils.isEmpty(ip)) {
                return url;
            }
            return url.replaceFirst(Pattern.quote(host), ip);
        } catch (Exception e) {
            Logger.warn(TAG, "replaceHostWithIp failed: " + e);
            return url;
        }
    }

    private static boolean isIpAddress(String host) {
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":");
    }

    /**
     * Downloads url to path. Returns 0 on success, the HTTP status for a refused request and -1 for
     * any other failure.
     */
    public static long downloadFile(String url, String path) {
        HttpURLConnection conn = null;
        File target = new File(path);
        File temp = new File(path + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = new BufferedInputStream(conn.getInputStream());
                 OutputStream out = new FileOutputStream(temp)) {
                copy(in, out);
            }
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target) ? 0 : -1;
        } catch (IOException e) {
            Logger.error(TAG, "download " + url + " failed: " + e);
            temp.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ------------------------------------------------------------------ package and device

    public static int getVersionCode() {
        Context context = getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : "";
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The channel of this build: the "KK_CHANNEL" meta-data of the application, "" when absent.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get("KK_CHANNEL");
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "no channel meta-data: " + e);
        }
        return "";
    }

    /**
     * The channel written into the installed apk (the "channel" file of its assets, one line), or
     * the channel meta-data when the apk carries none.
     */
    public static String parseApkSource(Context context) {
        try (InputStream in = context.getAssets().open("channel");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                return line.trim();
            }
        } catch (IOException ignored) {
        }
        return getChannelName(context);
    }

    /**
     * Reads the apk's channel and stores it as the channel of CommonSetting.
     */
    public static void loadApkSource(Context context) {
        String source = parseApkSource(context);
        if (!TextUtils.isEmpty(source)) {
            CommonSetting.getInstance().setChannel(source);
        }
    }

    /**
     * True when the channel of this install is code.
     */
    public static boolean isChannelEnabled(String code) {
        return !TextUtils.isEmpty(code) && TextUtils.equals(code, CommonSetting.getInstance().getChannel());
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * A stable id of this install: the saved device uuid, else the Android id, else a new random
     * uuid, which is saved.
     */
    public static String getDeviceId() {
        CommonSetting setting = CommonSetting.getInstance();
        String id = setting != null ? setting.getDeviceUuid() : null;
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(getAppContext());
            if (TextUtils.isEmpty(id)) {
                id = java.util.UUID.randomUUID().toString();
            }
            if (setting != null) {
                setting.setDeviceUuid(id);
            }
        }
        return id;
    }

    /**
     * md5 of the Android id and the device model, the id this device is known by on the server.
     */
    public static String getDeviceIdentifier(Context context) {
        return Md5Utils.md5(getAndroidId(context) + Build.MANUFACTURER + Build.MODEL);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Current time in milliseconds as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 1 for a logged-in account, 0 for a visitor.
     */
    public static int getAccountStatus() {
        return AppSettings.getInstance().isVisitor() ? 0 : 1;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardMounted() {
        return isSdCardMounted();
    }

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasMicPermission() {
        return ContextCompat.checkSelfPermission(getAppContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for permission unless it is granted already.
     */
    public static void requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    /**
     * Tells the user that a permission is off and offers the app's settings page.
     */
    public static void showPermissionDialogForActivity(String text, boolean finishOnCancel) {
        Activity activity = KKCommonApplication.getInstance().getTopActivity();
        if (!isActivityValid(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(R.string.kk_permission_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.kk_cancel, (dialog, which) -> {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Takes one location from the best enabled provider: the last known fix right away when there
     * is one, otherwise the next update.
     */
    public static void getLocation(LocationCallback callback) {
        Context context = getAppContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || callback == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    callback.onLocation(last.getLatitude(), last.getLongitude());
                    return;
                }
            }
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!lm.isProviderEnabled(provider)) {
                return;
            }
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocation(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.warn(TAG, "location denied: " + e);
        }
    }

    /**
     * True while no position is known, neither a fix nor a located city.
     */
    public static boolean hasNoLocationInfo() {
        KKCommonApplication app = KKCommonApplication.getInstance();
        return app.latitude <= 0 && app.longitude <= 0 && app.locationInfo == null;
    }

    // ------------------------------------------------------------------ clipboard

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        return text != null ? text.toString() : "";
    }

    // ------------------------------------------------------------------ files

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The "file://" uri of path, as text.
     */
    public static String filePathToUri(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * A content uri of file for other apps (camera, cropper) through the app's file provider.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a uri from a picker: file uris, media and document providers.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String getFilePath(Activity activity, Uri uri) {
        return getPathFromUri(activity, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            Logger.warn(TAG, "query " + uri + " failed: " + e);
        }
        return null;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Number of plain files in the directory and its subdirectories, 0 for a missing one.
     */
    public static int countFilesInDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }
        return countFiles(new File(dir));
    }

    private static int countFiles(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /**
     * Sets the permission bits of path with chmod (mode such as "644"). True when chmod succeeded.
     */
    public static boolean chmodPath(String mode, String path) {
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
            return process.waitFor() == 0;
        } catch (Exception e) {
            Logger.warn(TAG, "chmod " + mode + " " + path + " failed: " + e);
            return false;
        }
    }

    /**
     * Copies the asset fileName into dir, unless it is there already.
     */
    public static void copyAssetFile(String dir, String fileName, Context context) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File target = new File(dir, fileName);
        if (target.exists() && target.length() > 0) {
            return;
        }
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            Logger.error(TAG, "copy asset " + fileName + " failed: " + e);
            target.delete();
        }
    }

    public static String readFileText(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "read " + path + " failed: " + e);
        }
        return sb.toString();
    }

    /**
     * Writes obj to dir/fileName with Java serialization. A null obj removes the file.
     */
    public static void writeSerializable(Serializable obj, String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(dir, fileName);
        if (obj == null) {
            file.delete();
            return;
        }
        new File(dir).mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (IOException e) {
            Logger.error(TAG, "write " + file + " failed: " + e);
            file.delete();
        }
    }

    /**
     * The object writeSerializable stored in dir/fileName, null when missing or unreadable.
     */
    public static Object readSerializable(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.warn(TAG, "read " + file + " failed: " + e);
            return null;
        }
    }

    /**
     * Unzips the archive zipName in the folder dir into that folder. True when the archive was read.
     */
    public static boolean unzipFile(String dir, String zipName) {
        return ZipUtils.unzip(dir, dir, zipName);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the first frame of the video at videoPath as a jpeg at thumbPath. Returns thumbPath on
     * success, null otherwise.
     */
    public static String saveVideoThumb(String videoPath, String thumbPath) {
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return null;
        }
        File file = new File(thumbPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return thumb.compress(Bitmap.CompressFormat.JPEG, 90, out) ? thumbPath : null;
        } catch (IOException e) {
            return null;
        } finally {
            thumb.recycle();
        }
    }

    /**
     * Jpeg bytes of bitmap at quality 90. With recycle the bitmap is recycled afterwards.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A grey copy of the drawable (the original is left as it is).
     */
    public static Drawable toGrayscale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable gray = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        gray.setColorFilter(new ColorMatrixColorFilter(matrix));
        return gray;
    }

    /**
     * Opens the system installer for the apk at apkPath.
     */
    public static void requestInstallApk(String apkPath) {
        Context context = getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUri(context, new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ text and numbers

    /**
     * Keys of cached emoticon images: "emo_<id>" for the 3x set, "emo_<id>_s" for the small one.
     */
    public static String buildCacheKey(int id, boolean large) {
        return large ? "emo_" + id : "emo_" + id + "_s";
    }

    /**
     * An enter-from key: base + "Channel." + channel (+ "." + suffix) for a channel, base + suffix
     * without one. For example ("Hot", "star") gives "KK.Channel.Hot.star" and (null, "My.Follow")
     * "KK.My.Follow".
     */
    public static String buildChannelUrl(String channel, String suffix) {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        if (channel != null) {
            sb.append("Channel.").append(channel);
            if (suffix != null) {
                sb.append('.').append(suffix);
            }
        } else if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    public static String getBaseUrl() {
        return ENTER_FROM_BASE;
    }

    /**
     * Width of text in display units: a CJK or other wide character counts 2, anything else 1.
     */
    public static int getStringDisplayWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) > 0xff ? 2 : 1;
        }
        return width;
    }

    /**
     * text cut to maxLength characters with "..." appended when it was longer.
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /**
     * Keeps at most maxLength characters, marking a cut with "…".
     */
    public static String limitLength(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "…";
    }

    /**
     * Index of the n-th (0-based) occurrence of key in text, -1 when there are fewer.
     */
    public static int indexOfNth(String text, String key, int n) {
        if (text == null || TextUtils.isEmpty(key) || n < 0) {
            return -1;
        }
        int index = text.indexOf(key);
        for (int i = 0; i < n && index >= 0; i++) {
            index = text.indexOf(key, index + key.length());
        }
        return index;
    }

    /**
     * True when text holds 6 or more digits in a row (a nickname that looks like a number).
     */
    public static boolean containsManyDigits(String text) {
        return text != null && Pattern.compile("\\d{6,}").matcher(text).find();
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isValidPhone(CharSequence phone) {
        return phone != null && Pattern.matches("1\\d{10}", phone.toString().trim());
    }

    /**
     * Keeps the first 3 and the last 4 characters, the middle becomes '*': "138****5678".
     */
    public static String maskIdNumber(String text) {
        if (text == null || text.length() <= 7) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 3));
        for (int i = 3; i < text.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 4)).toString();
    }

    public static String maskPhone(String phone) {
        return maskIdNumber(phone);
    }

    /**
     * First and last character kept, the rest starred: "a***z".
     */
    public static String maskAccount(String account) {
        if (account == null || account.length() <= 2) {
            return account;
        }
        if (isValidPhone(account)) {
            return maskIdNumber(account);
        }
        StringBuilder sb = new StringBuilder().append(account.charAt(0));
        for (int i = 1; i < account.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(account.charAt(account.length() - 1)).toString();
    }

    /**
     * A password is 6 to 16 printable ASCII characters (letters, digits, symbols); a toast tells
     * what is wrong otherwise.
     */
    public static boolean checkPasswordValid(String password, Context context) {
        if (password == null || password.length() < 6) {
            showToast(context, context.getString(R.string.pwd_length_tip, 6));
            return false;
        }
        if (password.length() > 16) {
            showToast(context, context.getString(R.string.pwd_length_tip_max, 16));
            return false;
        }
        if (!Pattern.matches("[\\x21-\\x7e]+", password)) {
            showToast(context, R.string.kk_password_char_error);
            return false;
        }
        return true;
    }

    public static String randomDigits(int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The "code" of the first element of a prop list that holds one, 0 otherwise.
     */
    public static int getFirstMatchedCode(JSONArray array) {
        if (array == null) {
            return 0;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    JSONObject itemJson = (JSONObject) item;
                    if (itemJson.has("code")) {
                        return itemJson.getInt("code");
                    }
                    if (itemJson.has("propId")) {
                        return itemJson.getInt("propId");
                    }
                } else if (item instanceof Number) {
                    return ((Number) item).intValue();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 1234567 -> "1,234,567".
     */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,###").format(number);
    }

    public static String formatThousands(long number) {
        return formatNumber(number);
    }

    /**
     * Below 10000 as it is; from 10000 in 万 with one decimal ("1.2万"), from 10^8 in 亿.
     */
    public static String formatCountCompact(long number) {
        return formatWan(number, "0.#");
    }

    public static String formatWanYi(long number) {
        return formatWan(number, "0.##");
    }

    public static String formatWanShort(long number) {
        return formatWan(number, "0.#");
    }

    private static String formatWan(long number, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(java.math.RoundingMode.DOWN);
        long abs = Math.abs(number);
        if (abs >= 100000000L) {
            return format.format(number / 100000000.0) + "亿";
        }
        if (abs >= 10000L) {
            return format.format(number / 10000.0) + "万";
        }
        return String.valueOf(number);
    }

    /**
     * A price in fen shown in yuan with thousands separators, "1,234.5".
     */
    public static String formatPrice(long fen) {
        return new DecimalFormat("#,##0.##").format(fen / 100.0);
    }

    /**
     * A price in fen in yuan: two decimals when keepDecimals, else without trailing zeros.
     */
    public static String formatPriceYuan(long fen, boolean keepDecimals) {
        return new DecimalFormat(keepDecimals ? "0.00" : "0.##").format(fen / 100.0);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Milliseconds of a video position as "mm:ss" ("h:mm:ss" from an hour on).
     */
    public static String formatDurationMillis(long millis) {
        return formatDuration(millis / 1000);
    }

    /**
     * Seconds in Chinese units: "1小时5分钟", "3分钟20秒", "45秒".
     */
    public static String formatDurationChinese(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        if (m > 0) {
            sb.append(m).append("分钟");
        }
        if (s > 0 || sb.length() == 0) {
            sb.append(s).append("秒");
        }
        return sb.toString();
    }

    /**
     * How long ago time (ms) was: "刚刚", "5分钟前", "3小时前", "昨天 HH:mm", or the date. "" for 0.
     */
    public static String formatRelativeTime(long time) {
        if (time <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * time (ms) against serverTime (ms): "HH:mm" on the same day, "MM-dd HH:mm" otherwise.
     */
    public static String formatChatTime(Context context, long time, long serverTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(serverTime > 0 ? serverTime : System.currentTimeMillis());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean sameDay = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(sameDay ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * True when time (ms) lies within the last days days.
     */
    public static boolean isWithinDays(long time, int days) {
        long diff = System.currentTimeMillis() - time;
        return time > 0 && diff >= 0 && diff < days * 24L * 60 * 60 * 1000;
    }

    /**
     * The badge of a PK rank dan: 1 bronze, 2 silver, 3 gold, 4 platinum, 5 diamond, 6 and above
     * king (below 1 bronze). The result page (style 1) and the rank lists (style 2) show the same
     * art.
     */
    public static int getRankIconRes(int dan, int style) {
        switch (dan) {
            case 2:
                return R.drawable.kk_pk_rank_silver_bangs_bg;
            case 3:
                return R.drawable.kk_pk_rank_gold_bangs_bg;
            case 4:
                return R.drawable.kk_pk_rank_platinum_bangs_bg;
            case 5:
                return R.drawable.kk_pk_rank_diamond_bangs_bg;
            default:
                return dan >= 6 ? R.drawable.kk_pk_rank_king_bangs_bg : R.drawable.kk_pk_rank_bronze_bangs_bg;
        }
    }

    private static JSONArray cities;

    /**
     * The cities of the app: the asset "kktv/city.dat", a GBK-encoded JSON array of {"id",
     * "parent_id", "name"} where provinces have parent_id 0. Read once; empty when unreadable.
     */
    static synchronized JSONArray getCities(Context context) {
        if (cities == null) {
            try (InputStream in = context.getAssets().open("kktv/city.dat")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                cities = new JSONArray(new String(out.toByteArray(), "GBK"));
            } catch (IOException | JSONException e) {
                Logger.warn(TAG, "no city data: " + e);
                return new JSONArray();
            }
        }
        return cities;
    }

    /**
     * Name of the city cityId ("" when unknown). With withProvince its province is put before it,
     * unless the two are the same.
     */
    public static String getCityDisplayName(Context context, int cityId, boolean withProvince) {
        JSONObject city = findCity(context, cityId);
        if (city == null) {
            return "";
        }
        String name = city.optString("name");
        if (withProvince) {
            JSONObject province = findCity(context, city.optInt("parent_id"));
            if (province != null && !province.optString("name").equals(name)) {
                return province.optString("name") + " " + name;
            }
        }
        return name;
    }

    private static JSONObject findCity(Context context, int id) {
        if (id <= 0) {
            return null;
        }
        JSONArray all = getCities(context);
        for (int k = 0; k < all.length(); k++) {
            JSONObject city = all.optJSONObject(k);
            if (city != null && city.optInt("id") == id) {
                return city;
            }
        }
        return null;
    }

    /**
     * A user detail worth showing: one with an id.
     */
    public static boolean isInfoValid(UserDetail detail) {
        return detail != null && detail.userId > 0;
    }

    /**
     * True when roomId is the room of the logged-in user.
     */
    public static boolean isSelfRoom(Context context, long roomId) {
        return roomId > 0 && roomId == CommonSetting.getInstance().getSelfId();
    }

    /**
     * The special channels whose rooms show the stay tips: the chat room channel.
     */
    public static boolean isSpecialChannel(String tag) {
        return tag != null && tag.equals(AppEnvironment.chatRoomChannel);
    }

    // ------------------------------------------------------------------ account

    /**
     * The stored login credential of an account: Base64 of {"account":..,"password":..}.
     */
    public static String encodeUserPassword(String account, String password) {
        try {
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put("password", password);
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The user data the server returns on register and login (udpd): Base64 of a JSON object.
     * Null when it is not one.
     */
    public static JSONObject decodeUserInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
        } catch (Exception e) {
            Logger.warn(TAG, "decodeUserInfo failed: " + e);
            return null;
        }
    }

    /**
     * Signature of a room request: md5 of room id, source and session token.
     */
    public static String buildSignature(long roomId, int roomSource) {
        return Md5Utils.md5(roomId + ":" + roomSource + ":" + CommonSetting.getInstance().getToken());
    }

    /**
     * url with the account of the signed-in user appended ("userId", "token", "roomId").
     */
    public static String buildRoomUrl(String url, long userId, String token, long roomId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("userId", String.valueOf(userId))
                .appendQueryParameter("token", token)
                .appendQueryParameter("roomId", String.valueOf(roomId))
                .build().toString();
    }

    /**
     * The page of the web view with the account of the signed-in user.
     */
    public static String buildWebUrl(long userId, String token) {
        return buildWebUrl(String.valueOf(userId), token);
    }

    public static String buildWebUrl(String userId, String token) {
        return Uri.parse(ServerUrl.KK_SHI_HAN_URL.getUrl()).buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("token", token)
                .build().toString();
    }

    /**
     * A logged-in user without a bound phone.
     */
    public static boolean needsPhoneBinding() {
        return !AppSettings.getInstance().isVisitor()
                && TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum());
    }

    /**
     * Logs in again with the stored credential of the current account, if there is one.
     */
    public static void autoLogin() {
        String upInfo = CommonSetting.getInstance().getUpInfo();
        if (!TextUtils.isEmpty(upInfo)) {
            com.galmeto.kkcommon.login.LoginManager.getInstance().loginByAccountName(upInfo);
        }
    }

    public static boolean isLoginBlackShowing() {
        return loginBlackShowing;
    }

    public static void setLoginBlackShowing(boolean showing) {
        loginBlackShowing = showing;
    }

    /**
     * Tells the user that the account is locked. With logout the dialog's button returns to the
     * login screen.
     */
    public static void showLoginBlackDialog(LoginBlackDesc desc, boolean logout) {
        Activity activity = KKCommonApplication.getInstance().getTopActivity();
        if (desc == null || !isActivityValid(activity)) {
            return;
        }
        StringBuilder message = new StringBuilder();
        appendLine(message, desc.note);
        appendLine(message, desc.violationNote);
        appendLine(message, desc.lockDesc);
        appendLine(message, desc.lockTip);
        loginBlackShowing = true;
        Dialog dialog = new CommonDialog.Builder(activity)
                .setMessage(message.toString())
                .setPositiveButtonRes(R.string.kk_know, d -> {
                    if (logout) {
                        openLogin(activity);
                    }
                })
                .setCancelHidden()
                .build();
        dialog.setOnDismissListener(d -> loginBlackShowing = false);
        dialog.show();
    }

    private static void appendLine(StringBuilder sb, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
    }

    /**
     * The token is no longer valid: one dialog at a time, whose button logs out and opens the login
     * screen. With finish the activity is closed as well.
     */
    public static Dialog showLoginInvalidDialog(Context context, CharSequence title, CharSequence message, boolean finish) {
        if (!(context instanceof Activity) || !isActivityValid((Activity) context)) {
            showToast(message);
            return null;
        }
        if (loginInvalidDialog != null && loginInvalidDialog.isShowing()) {
            return loginInvalidDialog;
        }
        Activity activity = (Activity) context;
        loginInvalidDialog = new CommonDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonRes(R.string.kk_room_force_exit_dialog_login, d -> {
                    CommonSetting.getInstance().logout();
                    openLogin(activity);
                    if (finish) {
                        activity.finish();
                    }
                })
                .setCancelHidden()
                .build();
        loginInvalidDialog.show();
        return loginInvalidDialog;
    }

    public static void dismissLoginInvalidDialog(Context context) {
        if (loginInvalidDialog != null && loginInvalidDialog.isShowing()) {
            loginInvalidDialog.dismiss();
        }
        loginInvalidDialog = null;
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * A message with one OK button.
     */
    public static CommonDialog showSingleButtonDialog(Context context, CharSequence message) {
        if (context instanceof Activity && !isActivityValid((Activity) context)) {
            return null;
        }
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(message)
                .setPositiveButtonResNoListener(R.string.kk_know)
                .setCancelHidden()
                .build();
        dialog.show();
        return dialog;
    }

    public static CommonDialog showOkDialog(Context context, String message) {
        return showSingleButtonDialog(context, message);
    }

    public static CommonDialog showMessageDialogById(Context context, int resId) {
        return showSingleButtonDialog(context, context.getString(resId));
    }

    public static CommonDialog showMessageDialogByRes(Context context, int resId) {
        return showSingleButtonDialog(context, context.getString(resId));
    }

    /**
     * A message with one OK button whose click runs listener.
     */
    public static CommonDialog showDialog(Context context, int resId, CommonDialog.DialogClickListener listener) {
        return showDialogWithCallback(context, context.getString(resId), listener);
    }

    public static CommonDialog showDialogWithCallback(Context context, String message, CommonDialog.DialogClickListener listener) {
        if (context instanceof Activity && !isActivityValid((Activity) context)) {
            return null;
        }
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(message)
                .setPositiveButtonRes(R.string.kk_know, listener)
                .setCancelHidden()
                .build();
        dialog.show();
        return dialog;
    }

    /**
     * A message and its error code: "message (code)".
     */
    public static CommonDialog showErrorCodeDialog(Context context, String message, long code) {
        return showSingleButtonDialog(context, message + " (" + code + ")");
    }

    /**
     * The phone must be bound first: message resId, with a button to the phone binding screen.
     */
    public static void showNeedBindPhoneDialog(Context context, int resId) {
        if (context instanceof Activity && !isActivityValid((Activity) context)) {
            return;
        }
        new CommonDialog.Builder(context)
                .setMessageRes(resId)
                .setPositiveButtonRes(R.string.kk_bind, d -> startActivity(context, BIND_PHONE_ACTIVITY, null))
                .setNegativeButtonResNoListener(R.string.kk_cancel)
                .build()
                .show();
    }

    /**
     * This version is too old for the request: offers to look for an update in the app store.
     */
    public static void showUpdateDialog(Context context) {
        if (context instanceof Activity && !isActivityValid((Activity) context)) {
            return;
        }
        new CommonDialog.Builder(context)
                .setMessageRes(R.string.kk_need_update_version)
                .setPositiveButtonRes(R.string.kk_s_update, d -> openAppStore(context, context.getPackageName()))
                .setNegativeButtonResNoListener(R.string.kk_cancel)
                .build()
                .show();
    }

    /**
     * Shows the app's waiting dialog with title (may be null) and message.
     */
    public static LoadingProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    // ------------------------------------------------------------------ screens

    private static boolean startActivity(Context context, String className, Intent extras) {
        try {
            Intent intent = new Intent(context, Class.forName(className));
            if (extras != null) {
                intent.putExtras(extras);
                intent.addFlags(extras.getFlags());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "no screen " + className);
            return false;
        }
    }

    public static void openLogin(Context context) {
        startActivity(context, LOGIN_ACTIVITY, null);
    }

    /**
     * The login screen, remembering the room source to come back to.
     */
    public static void openLoginPage(Context context, int roomSource) {
        Intent extras = new Intent();
        extras.putExtra("roomSource", roomSource);
        startActivity(context, LOGIN_ACTIVITY, extras);
    }

    private static void openLoginOfType(Context context, String loginType, long roomId) {
        Intent extras = new Intent();
        extras.putExtra("LoginType", loginType);
        extras.putExtra("roomId", roomId);
        startActivity(context, LOGIN_ACTIVITY, extras);
    }

    public static void openKkLogin(Context context, long roomId) {
        openLoginOfType(context, "KKLogin", roomId);
    }

    public static void openQqLogin(Context context, long roomId) {
        openLoginOfType(context, "QQLogin", roomId);
    }

    public static void openSinaLogin(Context context, long roomId) {
        openLoginOfType(context, "SinaLogin", roomId);
    }

    public static void openWeChatLogin(Context context, long roomId) {
        openLoginOfType(context, "WeChatLogin", roomId);
    }

    public static void openAliLogin(Context context, long roomId) {
        openLoginOfType(context, "AliLogin", roomId);
    }

    /**
     * The login screen with the list of all login ways open.
     */
    public static void openMoreLogin(Context context, long roomId) {
        openLoginOfType(context, "MoreLogin", roomId);
    }

    /**
     * The account binding screen, where the phone is bound.
     */
    public static void bindPhone(Context context) {
        startActivity(context, BIND_PHONE_ACTIVITY, null);
    }

    public static void openPhoneLogin(Context context, long roomId) {
        Intent extras = new Intent();
        extras.putExtra("roomId", roomId);
        startActivity(context, PHONE_LOGIN_ACTIVITY, extras);
    }

    public static void openForgotPassword(Context context, long userId) {
        Intent extras = new Intent();
        extras.putExtra("userId", userId);
        startActivity(context, FORGOT_PASSWORD_ACTIVITY, extras);
    }

    /**
     * The top-up screen. A visitor gets the login screen instead and false is returned.
     */
    public static boolean openPaymentMethods(Context context, long roomId) {
        if (AppSettings.getInstance().isVisitor()) {
            openLogin(context);
            return false;
        }
        Intent extras = new Intent();
        extras.putExtra("PaymentMethods.roomid", roomId);
        return startActivity(context, PAYMENT_ACTIVITY, extras);
    }

    public static boolean openPaymentMethods(Context context) {
        return openPaymentMethods(context, -1L);
    }

    /**
     * The user's name card.
     */
    public static void openUserPage(Context context, long userId, boolean fromRoom, boolean isActor,
                                    String nickname, boolean male) {
        Intent extras = new Intent();
        extras.putExtra("userId", userId);
        extras.putExtra("isRoomIn", fromRoom);
        extras.putExtra("isActor", isActor);
        extras.putExtra("nickname", nickname);
        extras.putExtra("gender", male ? 1 : 0);
        startActivity(context, NAME_CARD_ACTIVITY, extras);
    }

    /**
     * A tap on a user: visitors are sent to log in, others to the user's name card.
     */
    public static void handleAuthEvent(Context context, long userId, boolean fromRoom, boolean isActor,
                                       String nickname, boolean male) {
        if (AppSettings.getInstance().isVisitor()) {
            openLogin(context);
            return;
        }
        openUserPage(context, userId, fromRoom, isActor, nickname, male);
    }

    /**
     * The intent of the room screen, with the extras BaseKKRoom reads.
     */
    public static Intent buildRoomIntent(Context context, long userId, long roomId, int roomSource,
                                         int screenType, String enterFrom) throws ClassNotFoundException {
        Intent intent = new Intent(context, Class.forName(ROOM_ACTIVITY));
        AppInitializer initializer = AppInitializer.getInstance();
        if (initializer != null) {
            initializer.saveRoomType(roomId, roomSource, screenType);
        }
        intent.putExtra("userId", userId);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomSource", roomSource);
        intent.putExtra("screenType", screenType);
        if (!TextUtils.isEmpty(enterFrom)) {
            intent.putExtra("enterFrom", enterFrom);
        }
        return intent;
    }

    public static void openRoomFromIntent(Context context, Intent intent) {
        openRoomFromIntent(context, intent, null);
    }

    /**
     * Starts the room screen of intent; callback hears when it has been started.
     */
    public static void openRoomFromIntent(Context context, Intent intent, FinishCallback callback) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onFinished();
        }
    }

    public static void openRoomWithFrom(Context context, long userId, long roomId, int roomSource,
                                        int screenType, String enterFrom) {
        try {
            openRoomFromIntent(context, buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom));
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "no room screen");
        }
    }

    /**
     * Opens a room; from is the id of the message the room was opened from (-1 for none).
     */
    public static void openRoom(Context context, long userId, long roomId, int roomSource, int screenType,
                                String enterFrom, int from) {
        try {
            Intent intent = buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
            if (from != -1) {
                intent.putExtra("from", from);
            }
            openRoomFromIntent(context, intent);
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "no room screen");
        }
    }

    public static void openRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        openRoomWithFrom(context, userId, roomId, roomSource, screenType, null);
    }

    public static void openRoom(Context context, RoomNode node) {
        if (node == null) {
            return;
        }
        openRoomWithFrom(context, node.userId, node.roomId, node.roomSource, node.streamType, node.enterFrom);
    }

    /**
     * The page where a user with a bound phone applies to go live.
     */
    public static void openApplyPass(Context context) {
        startActivity(context, APPLY_ACTIVITY, null);
    }

    /**
     * A logged-in user who can go live goes to the apply page; visitors log in first.
     */
    public static void startPushLive(Context context) {
        if (AppSettings.getInstance().isVisitor()) {
            openLogin(context);
        } else {
            openApplyPass(context);
        }
    }

    private static void openWeb(Context context, String url, int titleRes) {
        new JumpBuilder().setContext(context).setUrl(url).setTitle(context.getString(titleRes)).start();
    }

    public static void openNobilityShop(Context context) {
        openWeb(context, ServerUrl.KK_SHOP_NOBILITY.getUrl(), R.string.kk_noble_title);
    }

    /**
     * The nobility page for a gift to userId.
     */
    public static void openNobilityPage(Context context, long userId) {
        String url = Uri.parse(ServerUrl.KK_SHOP_NOBILITY.getUrl()).buildUpon()
                .appendQueryParameter("userId", String.valueOf(userId)).build().toString();
        openWeb(context, url, R.string.kk_noble_title);
    }

    /**
     * The order page of nobility level nobilityId.
     */
    public static void openNobilityOrder(Context context, int nobilityId) {
        String url = Uri.parse(ServerUrl.KK_SHOP_NOBILITY.getUrl()).buildUpon()
                .appendQueryParameter("nobilityId", String.valueOf(nobilityId)).build().toString();
        openWeb(context, url, R.string.kk_noble_title);
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.warn(TAG, "no app store: " + e);
        }
    }

    public static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
        intent.putExtra("sms_body", body);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.warn(TAG, "no sms app: " + e);
        }
    }

    // ------------------------------------------------------------------ reports and caches

    /**
     * Keeps the level of the last report as the push option to show next time.
     */
    public static void trackPushOption(Context context, int level) {
        context.getSharedPreferences("kk_push_option", Context.MODE_PRIVATE).edit()
                .putInt("level", level).apply();
    }

    /**
     * Tells the room server that this client is alive.
     */
    public static void sendPing() {
        String heartbeat = SocketMessageBuilder.buildHeartbeat();
        SocketManager.getInstanceAsync(manager -> manager.send(heartbeat));
    }

    /**
     * Loads the gift config that GiftListParser cached on disk into GiftManager, in the background.
     * A response without TagCode makes the parser skip the write and only reload its cache. Then
     * asks the server for a config newer than the cached version; the parser caches and loads it.
     */
    public static void fetchConfigCache() {
        TaskExecutor.getInstance().execute(() -> new GiftListParser().parse("{}"));
        Object version = readSerializable(AppEnvironment.giftCacheDir, GiftListParser.giftVersionFile);
        TaskQueue.getInstance().add(new GiftConfigReq(version instanceof Integer ? (Integer) version : 0));
    }

    /**
     * Reloads the custom rich-level badges in the background.
     */
    public static void fetchUserLevelResource() {
        TaskExecutor.getInstance().execute(() -> CustomRichLeverManager.getInstance().load());
    }

    // ------------------------------------------------------------------ QQ share

    /**
     * The QQ open platform app id of this app (the same placeholder the QQ wallet uses).
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static Tencent tencent;

    /**
     * The QQ SDK entry of this app, for login and share; created on first use.
     */
    public static synchronized Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getAppContext());
        }
        return tencent;
    }

    public static final IUiListener qqShareListener = new ShareListener();
    public static final IUiListener qqPublishListener = new ShareListener();

    private static class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            showToast(R.string.kk_share_success);
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error(TAG, "qq share error " + (uiError != null ? uiError.errorMessage : ""));
            showToast(R.string.kk_share_failed);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Shares a link to QQ: title, summary, the page url and the image url.
     */
    public static void shareToQQ(Context context, String title, String summary, String url, String imageUrl,
                                 int type, ShareInfo shareInfo) {
        if (!(context instanceof Activity)) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        getTencent().shareToQQ((Activity) context, params, qqShareListener);
    }

    /**
     * Shares an image on this device to QQ.
     */
    public static void shareLocalImageToQQ(Context context, String title, String summary, String url,
                                           String imagePath, int type, ShareInfo shareInfo) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (!fileExists(imagePath)) {
            shareToQQ(context, title, summary, url, imagePath, type, shareInfo);
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
        getTencent().shareToQQ((Activity) context, params, qqShareListener);
    }

    /**
     * Shares a link from a share popup (title, image, text, url), closing the popup.
     */
    public static void shareToQQ(Context context, RoomPopup popup, String title, String imageUrl, String summary,
                                 String url, int type) {
        if (popup != null && popup.isShowing()) {
            popup.dismissPopup();
        }
        shareToQQ(context, title, summary, url, imageUrl, type, null);
    }

    /**
     * The share of a web page (title, text, url, image), closing the share popup.
     */
    public static void handleSignResult(Context context, RoomPopup popup, String title, String summary, String url,
                                        String imageUrl, int type) {
        shareToQQ(context, popup, title, imageUrl, summary, url, type);
    }

    public static void shareToQzone(Context context, String title, String summary, String url, String imageUrl,
                                    int type, ShareInfo shareInfo) {
        if (!(context instanceof Activity)) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getTencent().shareToQzone((Activity) context, params, qqShareListener);
    }

    /**
     * Publishes a local image with text to the Qzone feed.
     */
    public static void publishToQzone(Context context, String title, String summary, String url, String imagePath,
                                      int type, ShareInfo shareInfo) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (!fileExists(imagePath)) {
            shareToQzone(context, title, summary, url, imagePath, type, shareInfo);
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QzonePublish.PUBLISH_TO_QZONE_KEY_TYPE, QzonePublish.PUBLISH_TO_QZONE_TYPE_PUBLISHMOOD);
        params.putString(QzonePublish.PUBLISH_TO_QZONE_SUMMARY, title + " " + url);
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);
        params.putStringArrayList(QzonePublish.PUBLISH_TO_QZONE_IMAGE_URL, images);
        getTencent().publishToQzone((Activity) context, params, qqPublishListener);
    }
}
