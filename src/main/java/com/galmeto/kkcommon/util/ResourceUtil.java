/*
 * Looks up the application's Android resources through KKCommonApplication, either by id or by
 * name through getIdentifier, and builds icon names from levels. Rich level icons come from
 * CustomRichLeverManager when it has an entry for the user and level: the remote icon is fetched
 * as a bitmap through Glide and scaled to the view height. Otherwise a bundled VIP drawable is
 * used.
 */
package com.galmeto.kkcommon.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkbasiclib.callback.ValueConsumer;

public class ResourceUtil {

    private static String appName = null;

    /**
     * The name is cached after the first lookup; the lookup repeats only while the result is still
     * null.
     */
    public static String getAppName() {
        if (appName == null)
            appName = getStringByName("app_name");
        return appName;
    }

    /**
     * getIdentifier returns 0 when no resource has that name, and so do the other id lookups in
     * this class.
     */
    public static int getStringResId(String name) {
        return KKCommonApplication.getInstance().getResources().getIdentifier(name, "string", KKCommonApplication.getInstance().getPackageName());
    }

    /**
     * A name with no matching string gives id 0, which getString rejects with
     * Resources.NotFoundException.
     */
    public static String getStringByName(String name) {
        return KKCommonApplication.getInstance().getResources().getString(ResourceUtil.getStringResId(name));
    }

    public static int getDrawableResId(String name) {
        return KKCommonApplication.getInstance().getResources().getIdentifier(name, "drawable", KKCommonApplication.getInstance().getPackageName());
    }

    public static Drawable getDrawableByName(String name) {
        return KKCommonApplication.getInstance().getResources().getDrawable(ResourceUtil.getDrawableResId(name));
    }

    public static Drawable getDrawableRes(int resId) {
        return KKCommonApplication.getInstance().getResources().getDrawable(resId);
    }

    public static int getIdResId(String name) {
        return KKCommonApplication.getInstance().getResources().getIdentifier(name, "id", KKCommonApplication.getInstance().getPackageName());
    }

    public static int getColorResId(String name) {
        return KKCommonApplication.getInstance().getResources().getIdentifier(name, "color", KKCommonApplication.getInstance().getPackageName());
    }

    public static String getStringRes(int resId) {
        return KKCommonApplication.getInstance().getResources().getString(resId);
    }


    public static String getFormattedString(int resId, Object... formatArgs) {
        return KKCommonApplication.getInstance().getResources().getString(resId, formatArgs);
    }

    public static int getColorRes(int resId) {
        return KKCommonApplication.getInstance().getResources().getColor(resId);
    }

    public static int getVipIconResId(int level) {
        // Levels above 38 use the level 38 icon, so 45 gives "kk_v38"; lower levels are used as
        // they are.
        return getDrawableResId("kk_v" + (level > 38 ? 38 : level));
    }

    public static int getStarIconResId(int level) {
        // Levels above 10 use the level 10 icon, in the same way.
        return getDrawableResId("kk_namecard_star_" + (level > 10 ? 10 : level));
    }

    public static int getNobilityIconResId(int level) {
        // The level is not clamped here; a level with no drawable gives 0.
        return getDrawableResId("kk_nobility_icon_lv" + level);
    }

    public static int getActorLevelIconResId(int level) {
        // The level is clamped to the range 1 to 70: 0 gives "kk_name_actor_lv1" and 99 gives
        // "kk_name_actor_lv70".
        int lv = level <= 70 ? level : 70;
        lv = lv >= 1 ? lv : 1;
        return getDrawableResId("kk_name_actor_lv" + lv);
    }

    public static void loadRichLevelIcon(int richLevel, long userId, ImageView imageView) {
        // Height 0 makes a custom icon take the view's measured height, or 14dp when that height
        // is 0.
        bindRichLevelIcon(richLevel, userId, imageView, 0);
    }

    public static void loadRichLevelBitmap(int richLevel, long userId, ValueConsumer<Bitmap> callback) {
        // User id 0, or no custom entry for the user, gives null without loading anything.
        if (userId == 0) {
            callback.accept(null);
            return;
        }

        CustomRichLeverManager.RichInfo richInfo = CustomRichLeverManager.getInstance().findRichInfo(userId, richLevel);
        if (richInfo == null) {
            callback.accept(null);
            return;
        }
        // Off the main thread, the load is posted to the main looper, because Glide's into() must
        // be called on the main thread.
        if (CommonUtil.isMainThread()) {
            loadBitmap(richInfo.appIcon, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> loadBitmap(richInfo.appIcon, callback));
        }
    }

    private static void loadBitmap(String icon, ValueConsumer<Bitmap> callback) {
        // The callback gets the bitmap, or null if the load fails.
        Glide.with(KKCommonApplication.getInstance()).load(icon).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> e) {

                callback.accept(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.accept(null);
            }
        });
    }

    private static void bindRichLevelIcon(int richLevel, long userId, ImageView imageView, int height) {
        CustomRichLeverManager.RichInfo richInfo = CustomRichLeverManager.getInstance().findRichInfo(userId, richLevel);
        if (richInfo == null) {
            int resId = getVipIconResId(richLevel);
            // Fallback path: the width goes back to wrap content, and the view is hidden when
            // there is no VIP drawable for the level.
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (resId != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(resId);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            // The callback runs later, so the view's layout may have changed by then.
            loadBitmap(richInfo.appIcon, bitmap -> {
                if (bitmap == null) {
                    imageView.setVisibility(View.GONE);
                    return;
                }
                int width = bitmap.getWidth();
                int h = bitmap.getHeight();

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int max_height = height > 0 ? height : imageView.getMeasuredHeight();
                // The width keeps the bitmap's aspect ratio at the target height: a 60x20 bitmap
                // at height 42 gets width 60*42/20 = 126.
                if (max_height > 0) {
                    layoutParams.height = max_height;
                    layoutParams.width = width * max_height / h;
                } else {
                    // 不写宽高的默认高度14dp
                    layoutParams.height = CommonUtil.dpToPx(14.0F);
                    layoutParams.width = width * layoutParams.height / h;
                }
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            });
        }
    }

    public static Resources getResources() {
        return KKCommonApplication.getInstance().getResources();
    }
}
