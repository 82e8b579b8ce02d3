package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images from urls into image views, through Glide: a loading image shows until the
 * picture arrives, which then fades in (unless turned off). Subclasses decide the size the
 * pictures are decoded at.
 */
public abstract class ImageWorker {
    protected final Context context;
    private int loadingImage;
    private boolean fadeIn = true;
    private Target<?> lastTarget;

    protected ImageWorker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Decoded width in pixels, or Target.SIZE_ORIGINAL.
     */
    protected abstract int getImageWidth();

    /**
     * Decoded height in pixels, or Target.SIZE_ORIGINAL.
     */
    protected abstract int getImageHeight();

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImageWithPlaceholder(url, loadingImage, imageView);
    }

    /**
     * Loads url into imageView with placeholder shown meanwhile (and kept when url is empty or
     * fails).
     */
    public void loadImageWithPlaceholder(String url, int placeholder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.clear(imageView);
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url)
                .override(getImageWidth(), getImageHeight());
        if (placeholder != 0) {
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        builder = fadeIn ? builder.crossFade() : builder.dontAnimate();
        lastTarget = builder.into(imageView);
    }

    /**
     * The request of the last load, null before the first.
     */
    public Request getRequest() {
        return lastTarget != null ? lastTarget.getRequest() : null;
    }
}
