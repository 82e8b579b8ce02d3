/*
 * Lifecycle hooks an activity hands to a helper object: create, resume, pause, destroy, back
 * press, activity results, finish and new intents.
 */
package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {

    void onResume();

    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onFinish();

    void onNewIntent(Intent intent);
}
