/*
 * Test screen reached through the "/test" route. Its info field is filled from the intent by the
 * router's injector before onCreate uses it in a text view, a log line and a toast.
 */
package com.galmeto.kk.main;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkannotation.Autowired;
import com.galmeto.kkannotation.Route;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

@Route(desc = "测试", path = "/test")
public class TestActivity extends BaseActivity {

    /**
     * Written directly by the generated injector, so it must stay visible to that class.
     */
    @Autowired
    public String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        TextView textView = findViewById(R.id.info);
        textView.setText("hi" + info);
        Logger.verbose(TAG, ">>>onCreate RoomLauncher test " + info);
        CommonUtil.showToast("haha" + info);
    }
}
