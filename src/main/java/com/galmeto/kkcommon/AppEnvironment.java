/*
 * Holds static, process-wide state: screen metrics and navigation-bar sizes that AppInitializer
 * fills in, session values, and a set of per-user storage paths. The path fields are first built
 * at class load, while rootDir is still null. initStorageDirs(userId) later rebuilds every derived
 * path under external storage and creates the directories. A static block reads a system property
 * and the CPU's maximum frequency once, and getDeviceTier combines that frequency with total RAM
 * from DeviceInfo. getUsableWidth and its callers read live display metrics and may add the
 * navigation-bar height to the larger side.
 */
package com.galmeto.kkcommon;

import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppEnvironment {
    public static float screenDensity = 0;
    public static int screenMinSide;// 较短的屏幕边长
    /**
     * AppInitializer sets the min and max sides from display metrics whatever the orientation.
     * getUsableWidth returns screenMaxSide unchanged when there is no navigation bar.
     */
    public static int screenMaxSide;// 较长的屏幕边长
    /**
     * screenWidth and screenHeight keep the raw widthPixels and heightPixels, so unlike the min
     * and max sides they swap when the orientation changes.
     */
    public static int screenWidth;// 当前屏幕宽度
    public static int screenHeight;// 当前屏幕高度
    public static int statusBarHeight;// 状态栏高度
    public static int navigationBarHeight;// 底部导航条高度
    public static int softKeyHeight;    //底部导航条宽度
    public static boolean enabled;
    public static String sessionToken = "";
    public static int versionCode = 0;
    public static int maxRetry = 9;
    /**
     * This is the default value. AppInitializer.initApp replaces it after RuntimeConfig.setup when
     * RuntimeConfig.appType is 1.
     */
    public static String chatRoomChannel = "game.chatroom";
    public static long currentRoomId;// 当前所在房间id，不在房间时为0
    public static int enterRoomSource;// 进入房间的来源
    public static String backClass;// 登录后返回的页面类名
    public static String workerName;// 开发版的开发者名称
    public static long cacheTimeout;

    public static String liveStreamUrlFormat = "http://fms.live.example/live/%s?get_url=3";

    public static String servicePhone = "4000000000" ;

    public static final int[] sizeSteps = new int[]{1, 2, 5};

    // ///////////////////Cache Dirs///////////////////
    // 在initStorageDirs中赋值
    public static String rootDir;
    /**
     * Name of the empty marker file that initStorageDirs creates in cacheDir and engineDir.
     */
    private static String noMediaFileName = ".nomedia";

    // 日志目录
    public static String logDir = rootDir + "log/";
    /**
     * Every path here that starts from rootDir is computed at class load while rootDir is null,
     * and string concatenation turns null into "null". This one is therefore "nulllog/release/"
     * until initStorageDirs recomputes it.
     */
    public static String releaseLogDir = logDir + "release/";
    public static String debugLogDir = logDir + "debug/";

    /**
     * initStorageDirs rebuilds each path field below. faceBeautyBundle, kktvFolderName and
     * bangFolderName are plain names and stay as they are.
     */
    public static String kkVideoDir = rootDir + "kk_video/";
    public static String engineDir = rootDir + "engine/";
    public static String engineDataDir = engineDir + "data/";
    public static String animationsDir = engineDir + "animations/";
    public static String stickerDir = engineDir + "sticker/";
    public static String emoticonDir = engineDir + "emoticon/";
    public static String newFollowDir = engineDir + "newfollow/";
    public static String followDir = engineDir + "follow/";
    public static String faceBeautyBundle = "face_beautification.bundle";

    public static String cacheDir = rootDir + "cache/";
    public static String avatarCacheDir = rootDir + "cache/avatar/";
    public static String pictureCacheDir = rootDir + "cache/picture/";
    public static String applyCacheDir = rootDir + "cache/apply/";
    public static String soundCacheDir = rootDir + "cache/sound/";
    public static String videoCacheDir = rootDir + "cache/video/";
    public static String apngCacheDir = rootDir + "cache/apng/";
    public static String audioCacheDir = rootDir + "cache/audio/";
    public static String giftCacheDir = rootDir + "cache/gift/";
    public static String thumbnailsDir = rootDir + "cache/.thumbnails/";
    public static String hatCacheDir = cacheDir + "hat/";
    public static String makeFriendCacheDir = cacheDir + "makefriend/";
    public static String emojiCacheDir = cacheDir + "emoji/";
    public static String boxCacheDir = rootDir + "cache/box/";
    public static String sequenceCacheDir = rootDir + "cache/sequence/";
    public static String pkDir = sequenceCacheDir + "pk/";
    public static String pkVoiceDir = sequenceCacheDir + "pkvoice/";
    public static String matchGameVoiceDir = sequenceCacheDir + "matchgamevoice/";
    public static String videoEditDir = rootDir + "cache/videoedit/";
    public static String bgmDir = soundCacheDir + "bgm/";

    public static String originalFaceDir = rootDir + "cache/originalface/";
    public static String liveBuyDir = rootDir + "cache/livebuy/";
    public static String settledDir = rootDir + "cache/settled/";

    // 自定义http缓存
    public static String httpCacheDir = rootDir + "cache/http/";
    public static String emoCacheDir = rootDir + "cache/emo/";
    public static String roomEmoCacheDir = rootDir + "cache/room/emo/";
    public static String myPhotoDir = rootDir + "myphoto/";
    public static String kktvFolderName = "KKTV/";

    public static String bangFolderName = "BANG/";
    public static String tempApkPath = cacheDir + "temp.apk";
    public static String sharePicPath = pictureCacheDir + "new_share_pic.jpg";
    /**
     * Strings are immutable, so this copy does not follow later changes to sharePicPath. That is
     * why initStorageDirs assigns both fields.
     */
    public static String defaultSharePicPath = sharePicPath;

    public static String expressQueryUrl = "https://m.kuaidi100.com/index_all.html";

    /**
     * Stays 0 when reading the frequency fails or gives empty output. getDeviceTier then sees 0
     * and, in its top RAM band, treats that differently from a known speed.
     */
    private static Float cpuMaxGhz = 0f;
    public static String miuiVersionCode;

    static {
        // The static block runs once, on first use of AppEnvironment. Both external processes
        // below are started on whichever thread touches the class first, and that access waits for
        // them.
        miuiVersionCode = getSystemProperty("ro.miui.ui.version.code");
        Logger.debug("DeviceEnv", "miui code = " + miuiVersionCode);
        String result = "";
        try {
            final String[] CPU_MAX_FREQUENCY_PATH = { "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq" };
            ProcessBuilder cmd = new ProcessBuilder(CPU_MAX_FREQUENCY_PATH);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // With null, the isEmpty check below skips parsing, so cpuMaxGhz keeps its initial 0.
            result = null;
        }
        // Worked example: an output of 1800000 becomes 1.8 after the two divisions by 1000, and
        // 1.8 / 0.84 ≈ 2.14 is stored.
        if (!TextUtils.isEmpty(result)) {
            // 最大频率为kHz，换算为GHz
            cpuMaxGhz = Float.parseFloat(result.trim()) / 1000 / 1000 / 0.84f;
        }
    }

    /**
     * With no navigation bar this returns the cached screenMaxSide. Otherwise it reads the current
     * larger display side and adds navigationBarHeight only when the side is not 1920, the bar
     * height is positive and the sum is a multiple of 10. For example, side 1794 with bar 126
     * gives 1920. Side 1800 with bar 125 stays 1800, since 1925 is not a multiple of 10.
     */
    public static int getUsableWidth() {
        if (!CommonUtil.hasNavigationBar(KKCommonApplication.getInstance())) {
            return screenMaxSide;
        }
        int screenSide = getLargerScreenSide();
        if (screenSide == 1920
                || navigationBarHeight <= 0
                || (screenSide + navigationBarHeight) % 10 != 0) {
            return screenSide;
        }
        return screenSide + navigationBarHeight;
    }


    /**
     * The display height in portrait: the larger side, with the navigation bar as getUsableWidth
     * counts it.
     */
    public static int getDisplayHeight() {
        return getUsableWidth();
    }

    public static boolean hasNavigationBar() {
        return CommonUtil.hasNavigationBar(KKCommonApplication.getInstance());
    }

    /**
     * 获取较长边
     */
    public static int getLargerScreenSide() {
        // Reads live metrics on every call, so the result follows the current configuration. As a
        // side effect it overwrites screenDensity, which AppInitializer had set.
        DisplayMetrics dm = KKCommonApplication.getInstance().getResources().getDisplayMetrics();

        screenDensity = dm.density;
        if(dm.widthPixels > dm.heightPixels) {
            Logger.debug("DeviceEnv", "real window height =" + dm.widthPixels);
            return dm.widthPixels;
        } else {
            Logger.debug("DeviceEnv", "real window height =" + dm.heightPixels);
            return dm.heightPixels;
        }
    }

    /**
     * True only when getUsableWidth grew past the cached screenMaxSide, for example by adding the
     * bar height. Without a navigation bar getUsableWidth returns screenMaxSide itself, so this is
     * false.
     */
    public static boolean isScreenWiderThanBase() {
        return getUsableWidth() > screenMaxSide;
    }


    /**
     * 初始化存储目录
     */
    public static void initStorageDirs(int userId) {
        // The doubled + is a unary plus on the int, so userId 123 gives "<external
        // storage>/meShow/123/". Calling again with another id repoints every derived field to
        // that user's tree.
        rootDir = Environment.getExternalStorageDirectory().toString() + "/meShow/" +
                + userId + "/";

        // 日志目录
        logDir = rootDir + "log/";
        releaseLogDir = logDir + "release/";
        debugLogDir = logDir + "debug/";

        cacheDir = rootDir + "cache/";
        avatarCacheDir = rootDir + "cache/avatar/";
        pictureCacheDir = rootDir + "cache/picture/";
        applyCacheDir = rootDir + "cache/apply/";
        videoCacheDir = rootDir + "cache/video/";
        apngCacheDir = rootDir + "cache/apng/";
        soundCacheDir = rootDir + "cache/sound/";
        audioCacheDir = rootDir + "cache/audio/";
        httpCacheDir = rootDir + "cache/http/";
        giftCacheDir = rootDir + "cache/gift/";
        thumbnailsDir = rootDir + "cache/.thumbnails/";
        boxCacheDir = rootDir + "cache/box/";
        sequenceCacheDir = rootDir + "cache/sequence/";
        pkDir = sequenceCacheDir + "pk/";
        pkVoiceDir = sequenceCacheDir + "pkvoice/";
        matchGameVoiceDir = sequenceCacheDir + "matchgamevoice/";
        bgmDir = soundCacheDir + "bgm/";
        kkVideoDir = rootDir + "kk_video/";
        engineDir = rootDir + "engine/";
        engineDataDir = engineDir + "data/";
        animationsDir = engineDir + "animations/";
        stickerDir = engineDir + "sticker/";
        emoticonDir = engineDir + "emoticon/";
        newFollowDir = engineDir + "newfollow/";
        followDir = engineDir + "follow/";
        hatCacheDir = cacheDir + "hat/";
        makeFriendCacheDir = cacheDir + "makefriend/";
        emojiCacheDir = cacheDir + "emoji/";
        // Unlike the other cache paths, this one sits under kkVideoDir, giving
        // ".../kk_video/cache/videoedit/". That is why it is created below with mkdirs.
        videoEditDir = kkVideoDir + "cache/videoedit/";
        originalFaceDir = rootDir + "cache/originalface/";
        liveBuyDir = rootDir + "cache/livebuy/";
        settledDir = rootDir + "cache/settled/";
        myPhotoDir = rootDir + "myphoto/";
        tempApkPath = cacheDir + "temp.apk";
        sharePicPath = pictureCacheDir + "new_share_pic.jpg";
        defaultSharePicPath = sharePicPath;

        emoCacheDir = rootDir + "cache/emo/";
        roomEmoCacheDir = rootDir + "cache/room/emo/";

        // 创建目录
        new File(rootDir).mkdirs();

        // Order matters here. mkdir creates only the last path element and fails if the parent is
        // missing, so each mkdir call comes after its parent is made, for example engineDir before
        // engineDataDir and sequenceCacheDir before pkDir. Return values are not checked. Some
        // fields, such as videoCacheDir, audioCacheDir, followDir and myPhotoDir, are assigned but
        // get no directory here.
        new File(debugLogDir).mkdirs();
        new File(releaseLogDir).mkdirs();
        new File(kkVideoDir).mkdir();
        new File(cacheDir).mkdirs();
        new File(avatarCacheDir).mkdirs();
        new File(pictureCacheDir).mkdirs();
        new File(applyCacheDir).mkdirs();
        new File(giftCacheDir).mkdirs();
        new File(httpCacheDir).mkdirs();
        new File(thumbnailsDir).mkdirs();
        new File(emoCacheDir).mkdirs();
        new File(roomEmoCacheDir).mkdirs();
        new File(engineDir).mkdirs();
        new File(engineDataDir).mkdir();
        new File(animationsDir).mkdir();
        new File(stickerDir).mkdir();
        new File(emoticonDir).mkdir();
        new File(newFollowDir).mkdir();
        new File(hatCacheDir).mkdir();
        new File(makeFriendCacheDir).mkdir();
        new File(emojiCacheDir).mkdir();
        new File(boxCacheDir).mkdir();
        new File(sequenceCacheDir).mkdir();
        new File(pkDir).mkdir();
        new File(pkVoiceDir).mkdir();
        new File(matchGameVoiceDir).mkdir();
        new File(videoEditDir).mkdirs();
        new File(bgmDir).mkdirs();
        new File(originalFaceDir).mkdir();
        new File(liveBuyDir).mkdir();
        new File(settledDir).mkdir();

        // This runs after the mkdirs calls because createNewFile needs an existing parent
        // directory. If cacheDir is missing, an IOException is logged and the engineDir marker is
        // never attempted. A marker that already exists is left as it is.
        try {
            // 创建.nomedia文件，忽略该文件夹下媒体文件的扫描
            new File(cacheDir + noMediaFileName).createNewFile();
            new File(engineDir + noMediaFileName).createNewFile();
        } catch (IOException e) {
            Logger.error("TAG", "create dir failed , no sdcard?");
            e.printStackTrace();
        }
    }

    /**
     * Appends the key to a getprop command, for example "getprop ro.miui.ui.version.code", and
     * returns the first output line. readLine gives null when there is no output, and an
     * IOException from starting the process or reading also returns null.
     */
    public static String getSystemProperty(String property) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }


    /**
     * Negative means not yet computed. getTotalRamGb and getDeviceTier both fill it on first use
     * and then reuse the cached value.
     */
    static float totalRamGb = -1;

    public static float getTotalRamGb() {
        if (totalRamGb < 0) {
            // Divides totalMem by 1024 three times, so 3221225472 becomes 3.0.
            totalRamGb = DeviceInfo.getInstance().memoryInfo.totalMem * 1f / 1024 / 1024 / 1024;
            Logger.debug("DeviceEnv", "device info RAM = " +totalRamGb +  " cpuGHz=" + cpuMaxGhz);
        }
        return totalRamGb;
    }

    /**
     * Ranks the device from 1 to 4 by RAM band, then by cpuMaxGhz within the band. Under 2 gives
     * 1. From 2 to under 3 gives 3 above 1.5 GHz, else 2. From 3 to under 4 gives 4 above 2 GHz,
     * else 3. At 4 or more the result is 3 only for a known speed between 0 and 2 GHz. So a 6 GB
     * device with no frequency reading (0) gets 4, while one reading 1.8 gets 3.
     */
    public static int getDeviceTier() {
        int tier = 3;
        if (totalRamGb < 0) {
            totalRamGb = DeviceInfo.getInstance().memoryInfo.totalMem * 1f / 1024 / 1024 / 1024;
            Logger.debug("DeviceEnv", "device info RAM = " +totalRamGb +  " cpuGHz=" + cpuMaxGhz);
        }
        if (totalRamGb < 2) {
            tier = 1; // <2G
        } else if (totalRamGb < 3) {
            if (cpuMaxGhz > 1.5) {
                tier = 3; // 2~3 cpu>1.5
            } else {
                tier = 2; // 2~3 cpu<=1.5
            }
        } else if (totalRamGb < 4) {
            if (cpuMaxGhz > 2) {
                tier = 4; // 3~4 cpu>2.0
            } else {
                tier = 3; // 3~4 cpu<=2.0
            }
        } else {
            if (cpuMaxGhz < 2 && cpuMaxGhz > 0) {
                tier = 3; // >= 4 0<cpu<2.0
            } else {
                tier = 4; // >= 4 其他
            }
        }
        return tier;
    }
}
