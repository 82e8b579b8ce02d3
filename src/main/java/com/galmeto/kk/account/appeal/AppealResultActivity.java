/*
 * Shows the outcome of an appeal lookup from the appeal_state and appeal_desc extras. The state
 * defaults to 3 when the extra is absent, and initViews picks the image and texts by state. A
 * value outside 1 to 3 leaves the layout as inflated.
 */
package com.galmeto.kk.account.appeal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.meshow.room.helper.RoomUtils;

public class AppealResultActivity extends BaseActivity {
    private int state;
    private String desc;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kk_activity_appeal_result);
        state = getIntent().getIntExtra("appeal_state", 3);
        desc = getIntent().getStringExtra("appeal_desc");
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_result_title));
        // 1: 审核中，2: 申诉成功，3: 申诉失败
        switch (state) {
            case 1: {
                ImageLoader.loadResourceImage((ImageView) findViewById(R.id.img), R.drawable.kk_account_appeal_ing, request -> {
                    ImageLoader.scaleRequest(request, 214, 199);
                });
            }
            break;
            case 2: {
                ImageLoader.loadResourceImage((ImageView) findViewById(R.id.img), R.drawable.kk_account_appeal_success, request -> {
                    ImageLoader.scaleRequest(request, 214, 199);
                });
                TextView tv = (TextView) findViewById(R.id.result_txt);
                tv.setText(R.string.account_appeal_result_success);
                tv = (TextView) findViewById(R.id.result_state);
                // Literal backslash-n pairs in the description become real line breaks, and a null
                // description shows as empty.
                tv.setText(desc == null ? "" : desc.replace("\\n", "\n"));
            }
            break;
            case 3: {
                ImageLoader.loadResourceImage((ImageView) findViewById(R.id.img), R.drawable.kk_account_appeal_fail, request -> {
                    ImageLoader.scaleRequest(request, 214, 199);
                });
                TextView tv = (TextView) findViewById(R.id.result_txt);
                tv.setText(R.string.account_appeal_result_fail);
                tv = (TextView) findViewById(R.id.result_state);
                // Failure formats the description into the reason string and makes the second tip
                // open the customer service center.
                tv.setText(getString(R.string.account_appeal_result_f_reason, desc == null ? "" : desc));
                tv = (TextView) findViewById(R.id.result_tip1);
                tv.setText(R.string.account_appeal_result_f_tip1);
                tv = (TextView) findViewById(R.id.result_tip2);
                tv.setText(R.string.account_appeal_result_f_tip2);
                findViewById(R.id.result_tip2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomUtils.openCustomerServiceCenter(AppealResultActivity.this);
                    }
                });
            }
            break;
        }
    }

}
