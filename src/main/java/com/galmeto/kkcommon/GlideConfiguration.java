/*
 * Glide module that gives Glide its own view tag id and makes decoding prefer ARGB_8888; it
 * registers no extra components.
 */
package com.galmeto.kkcommon;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide配置
 */

public class GlideConfiguration implements GlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        //为Glide指定单独的tag id，避免与View上其他setTag冲突
        ViewTarget.setTagId(R.id.glide_tag);
        //从RGB_565转为ARGB_8888显示清晰度就会提高，但是相同宽高的图使用内存会增多

        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);


    }

    /**
     * Leaves Glide's default component registry unchanged.
     */
    @Override
    public void registerComponents(Context context, Glide registry) {
    }
}
