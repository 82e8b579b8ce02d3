/*
 * A plain screen showing the report rules: it sets the title, hides the right title button, wires
 * the back button to finish() and fills the rule text view from RoomUtils.readRules.
 */
package com.galmeto.kk.userreport;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.room.helper.RoomUtils;

public class UserReportRule extends BaseActivity
{
    private TextView reportRuleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_report_rule);
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_user_report_rule_title);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        ((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportRuleView = (TextView)findViewById(R.id.report_rule);
        // The string from RoomUtils.readRules is rendered as HTML, so any tags in it
        // become styled text rather than literal characters.
        reportRuleView.setText(Html.fromHtml(RoomUtils.readRules(this)));
    }
}
