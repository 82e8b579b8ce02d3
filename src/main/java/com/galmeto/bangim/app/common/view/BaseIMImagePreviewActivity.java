/*
 * A full-screen image viewer built in code, without a layout. start passes the image address as an
 * intent extra, and onCreate loads it into a black ImageView through Glide.
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 私信图片大图预览：全屏显示图片，点击关闭。
 */
public class BaseIMImagePreviewActivity extends Activity {

    private static final String EXTRA_URL = "imageUrl";

    /**
     * url may be a local path or a remote address.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, BaseIMImagePreviewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole image into the screen and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle, so it is cleared when the
        // activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(imageView);
    }
}
