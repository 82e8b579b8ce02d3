package com.galmeto.kk.payee.verifyIdCard;

import android.app.Activity;
import android.os.Bundle;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.Logger;

/**
 * Stand-in for the ID card camera: no camera is opened and no picture is taken. It closes at once
 * with RESULT_CANCELED and no "img_path", so VerifyIdCardActivity keeps its current pictures.
 */
public class VerifyCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("VerifyCameraActivity", "camera not available, orientation = " + getIntent().getIntExtra("orientation", 0));
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
