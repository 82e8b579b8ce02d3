/*
 * Plays an expression rain right away from an ExpressionRainBean, and runs the inherited
 * keyword-triggered rain only when isEnabled allows it. Only the bean's first content item is
 * used: its source becomes the single image, its duration goes into flag, and a random UUID fills
 * tagsText. The image is preloaded through Glide, and the FlutterView is inflated from the same
 * stub FlutterManager uses. A rain already playing is never interrupted.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.FlutterView;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.TagListBean;

import java.util.ArrayList;
import java.util.UUID;

public class ExpressionRainManager extends FlutterManager {

    public ExpressionRainManager(View root, Context context) {
        super(root,context);
    }

    public void showExpressionRain(ExpressionRainBean bean) {
        Logger.info("ExpressionRainManager","onExpressionRain");
        TagListBean tagListBean = new TagListBean();
        // A bean with null or empty contents plays nothing.
        if (bean.getContents() != null && bean.getContents().size() > 0) {
            tagListBean.names = new ArrayList<>();
            tagListBean.names.add(bean.getContents().get(0).getSource());
            tagListBean.flag = bean.getContents().get(0).getDuration();
            tagListBean.tagsText = UUID.randomUUID().toString();
            // 预缓存
            Glide.with(context).load(tagListBean.names.get(0)).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(FlutterView.IMAGE_WIDTH, FlutterView.IMAGE_HEIGHT) {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    Logger.info("ExpressionRainManager", "预缓存成功");
                }
            });

            if (flutterView == null) {
                ViewStub stub = rootView.findViewById(R.id.stub_flutter);
                if (stub == null) {
                    Logger.info("ExpressionRainManager","viewStub is null");
                    return;
                }
                flutterView = stub.inflate().findViewById(R.id.flutter_view);
            }
            // The rain already in progress wins; the new one is dropped, not queued.
            if (flutterView.isPlaying()) {
                Logger.info("ExpressionRainManager", "FlutterView isPlaying");
            }else{
                flutterView.play(tagListBean);
            }
        }
    }

    /**
     * Returns true here, so showFlutter always forwards to FlutterManager.
     */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void showFlutter(String flag) {
        if (isEnabled()) {
            super.showFlutter(flag);
        }
    }

}
