/*
 * Shows one image, passed through the "url" intent extra, under a titled bar, and closes at once
 * when the extra is missing. onCreate builds the views and the ImageFetcher in setupViews before
 * loading, since the load uses both. The right title button checks the network, then the login
 * state, and either opens login or calls onLoggedIn. onActivityResult hands QQ SDK results to the
 * shared listeners in CommonUtil, and onDestroy clears the pending image request.
 */
package com.galmeto.kk.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.kkcommon.util.image.ImageWorker;
import com.galmeto.meshow.AppSettings;
import com.tencent.tauth.Tencent;

public class DetailImageShow extends BaseActivity {
    private String imageUrl = null;

    private RoomPopup accountManager;
    private ImageView newsImage;

    private ImageWorker imageLoader;

    /**
     * Target size in dp; setupViews scales it by screen density and truncates, e.g. density 1.5
     * gives 171 by 111 pixels.
     */
    private final int imageWidth = 114;
    private final int imageHeight = 74;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_news_notifyview);

        imageUrl = getIntent().getStringExtra("url");

        setupViews();

        if (imageUrl != null) {
            imageLoader.loadImage(imageUrl, newsImage);
        } else {
            finish();
        }
    }

    private void setupViews() {
        imageLoader = new ImageFetcher(this,
                (int) (imageWidth * AppEnvironment.screenDensity),
                (int) (imageHeight * AppEnvironment.screenDensity));
        imageLoader.setLoadingImage(R.drawable.kk_family_bill_bg);

        TextView titleText = findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_news_notice);

        Button leftButton = findViewById(R.id.left_bt);
        leftButton.setOnClickListener(v -> finish());

        Button rightButton = findViewById(R.id.right_bt);
        rightButton.setOnClickListener(v -> {
            // A network type of 0 is treated as offline and only shows a toast.
            if (CommonUtil.getNetworkType(DetailImageShow.this) == 0) {
                CommonUtil.showToast(R.string.kk_error_no_network);
            } else {

                if (!AppSettings.getInstance().isLoggedIn()) {// user is not
                    // logged in
                    if (accountManager == null || !accountManager.isShowing()) {
                        openLoginScreen();
                    }
                } else {// net is ok, user logged in already
                    onLoggedIn();
                }
            }
        });
        newsImage = findViewById(R.id.news_image);
        newsImage.setVisibility(View.VISIBLE);
    }

    private void openLoginScreen() {
        CommonUtil.openLogin(DetailImageShow.this);
    }

    private void onLoggedIn() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            // Clears the request the loader still holds before dropping the loader; the null check
            // covers a loader that never started one.
            if (imageLoader.getRequest() != null) {
                imageLoader.getRequest().clear();
            }
            imageLoader = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10103 goes to the QQ share listener and 10104 to the publish listener; any other
        // code is only passed to the base class.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
        }
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqPublishListener);
        }
    }
}
