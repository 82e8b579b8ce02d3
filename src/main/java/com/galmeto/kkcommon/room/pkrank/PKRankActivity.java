/*
 * Sets up the PK ranking screen. It puts the title in the title bar, turns the right title button
 * into a question icon that opens RankQuestionDialog, and makes the left button close the screen.
 * The page content goes to PkRankTabs, which is built on the root view and whose onStart, onStop
 * and onDestroy follow the activity's resume, pause and destroy.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;

public class PKRankActivity extends BaseActivity {

    private PkRankTabs helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_pk_rank_layout);
        TextView title = findViewById(R.id.kk_title_text);
        title.setText(getString(R.string.kk_pk_rank));
        ImageView questionIcon = findViewById(R.id.right_bt);
        questionIcon.setImageResource(R.drawable.kk_pk_rank_question_icon);
        // The cast assumes the icon's parent is a RelativeLayout. The params are set back on the
        // view so that the 18 dp right margin takes effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionIcon.getLayoutParams();
        layoutParams.rightMargin = CommonUtil.dpToPx(18.0F);
        questionIcon.setLayoutParams(layoutParams);
        questionIcon.setOnClickListener(view -> {
            RankQuestionDialog dialog = new RankQuestionDialog(PKRankActivity.this);
            dialog.show();
        });
        helper = new PkRankTabs(this, findViewById(R.id.rootview));
        ImageView backButton = findViewById(R.id.left_bt);
        backButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is started on every resume and stopped on every pause, so it runs again each
        // time the screen comes back.
        if (helper != null) helper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null) helper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) helper.onDestroy();
    }
}
