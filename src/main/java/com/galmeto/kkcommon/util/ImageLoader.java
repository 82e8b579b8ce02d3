/*
 * Static helpers that start Glide loads into views. Avatar helpers choose a default drawable by
 * sex; they show it directly when the URL is empty and otherwise use it as the placeholder for a
 * bitmap load. Resource and URL helpers build a request on the application instance, let an
 * optional ValueConsumer adjust it, and then pass the drawable to a SimpleTarget that sets the
 * view's background or image. scaleRequest shrinks a request's target size on devices that report
 * less RAM.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;

public class ImageLoader {

    /**
     * 加载头像
     *
     * @param context
     * @param sex
     * @param size
     * @param url
     * @param view
     */
    public static void loadAvatar(Context context, int sex, int size, String url, ImageView view) {
        //头像默认图
        int defaultImg = sex == 0 ? ResourceUtil.getDrawableResId("kk_head_avatar_women") : ResourceUtil.getDrawableResId("kk_head_avatar_men");
        // Any sex value other than 0 gets the men default; a null or empty URL shows that default
        // without starting a Glide load.
        if (TextUtils.isEmpty(url)){
            view.setImageResource(defaultImg);
        }else {
            // override decodes at a square size, dontAnimate turns off the fade-in, and the
            // default image shows while the load runs.
            Glide.with(context).load(url).asBitmap().override(size, size).dontAnimate().placeholder(defaultImg).into(view);
        }
    }

    public static void loadAvatarDefault(Context context, int sex, String url, ImageView view) {
        int defaultImg = sex == 0 ? ResourceUtil.getDrawableResId("kk_head_avatar_women") : ResourceUtil.getDrawableResId("kk_head_avatar_men");
        if (TextUtils.isEmpty(url)){
            view.setImageResource(defaultImg);
        }else {
            // Has no override, so Glide decodes to the view's own size.
            Glide.with(context).load(url).asBitmap().dontAnimate().placeholder(defaultImg).into(view);
        }
    }



    /**
     * 加载图片
     *
     * @param context Context  上下文
     * @param width   int  宽
     * @param height  int  高
     * @param url     String  路径
     * @param view    ImageView  view
     */
    public static void loadImage(Context context, int width, int height, String url, ImageView view) {
        // An empty URL returns without touching the view, which keeps its current image, unlike
        // the avatar helpers.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).asBitmap().override(width, height).into(view);
    }

    /**
     * Like loadAvatar, but width and height are set separately.
     */
    public static void loadAvatarWithSize(Context context, int width, int heigth, String url, int sex, ImageView view) {
        //头像默认图
        int defaultImg = sex == 0 ? ResourceUtil.getDrawableResId("kk_head_avatar_women") : ResourceUtil.getDrawableResId("kk_head_avatar_men");
        if (TextUtils.isEmpty(url)){
            view.setImageResource(defaultImg);
        }else {
            Glide.with(context).load(url).asBitmap().override(width, heigth).dontAnimate().placeholder(defaultImg).into(view);
        }
    }

    /**
     * 加载图片背景
     *
     * @param view
     * @param res
     */
    public static void loadBackground(final View view, @DrawableRes int res
            , ValueConsumer<com.bumptech.glide.DrawableTypeRequest<Integer>> consumer) {
        // Built on the application instance, so the load follows the application's lifecycle
        // rather than an Activity's.
        com.bumptech.glide.DrawableTypeRequest<Integer> request = Glide.with(KKCommonApplication.getInstance())
                .load(Integer.valueOf(res));

        // The consumer can configure the request, for example through scaleRequest, before into
        // starts it.
        if (consumer != null){
            consumer.accept(request);
        }

        // A SimpleTarget hands over the drawable instead of binding to an ImageView, so it can be
        // used as a background.
        request.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // setBackground exists from API 16; older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(resource);
                } else {
                    view.setBackgroundDrawable(resource);
                }
            }
        });
    }

    /**
     * Same pattern as loadBackground, but the result is set as the view's image.
     */
    public static void loadResourceImage(final ImageView view, @DrawableRes int res,ValueConsumer<com.bumptech.glide.DrawableTypeRequest<Integer>> consumer) {
        com.bumptech.glide.DrawableTypeRequest<Integer> request = Glide.with(KKCommonApplication.getInstance())
                .load(Integer.valueOf(res));


        if (consumer != null){
            consumer.accept(request);
        }

        request.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                view.setImageDrawable(resource);
            }
        });
    }

    /**
     * Same pattern for a URL string; unlike loadImage, it passes an empty string to Glide as well.
     */
    public static void loadUrlImage(final ImageView view, String res,ValueConsumer<com.bumptech.glide.DrawableTypeRequest<String>> consumer) {
        com.bumptech.glide.DrawableTypeRequest<String> request = Glide.with(KKCommonApplication.getInstance())
                .load(res);


        if (consumer != null){
            consumer.accept(request);
        }

        request.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                view.setImageDrawable(resource);
            }
        });
    }

    /**
     * 内存小于4g,则限制解析图片的大小
     *
     * @param request
     * @param width
     * @param height
     * @param <T>
     * @return
     */
    public static <T> com.bumptech.glide.DrawableTypeRequest  scaleRequest(com.bumptech.glide.DrawableTypeRequest<T> request, int width, int height) {
        // The RAM figure is read up to three times. With width 1000, height 500 and 2.5 GB, the
        // result is override(600, 300); the int cast truncates any fraction.
        if (AppEnvironment.getTotalRamGb() < 2) {
            request.override((int) (width * 0.4), (int) (height * 0.4));
        } else if (AppEnvironment.getTotalRamGb() < 3) {
            request.override((int) (width * 0.6), (int) (height * 0.6));
        } else if (AppEnvironment.getTotalRamGb() < 4) {
            request.override((int) (width * 0.8), (int) (height * 0.8));
        } else {
            request.override(width, height);
        }
        // Returns the same request object that was passed in, with its override applied.
        return request;
    }

}
