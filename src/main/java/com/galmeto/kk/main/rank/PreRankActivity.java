/*
 * Shows one previous-period ranking list. The type comes from the "rank_type" intent extra, which
 * RankActivity sets when its pre_layout row is clicked. onCreate must run initViews before calling
 * reload, because initViews creates the RankListController, gives it the type and binds it to the
 * list, header and adapter. onDestroy releases that same controller. Type 12 gets the hourly
 * layout and any other value gets the week-star layout.
 */
package com.galmeto.kk.main.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;

public class PreRankActivity extends BaseActivity {
    private final String TAG = "PreRankActivity";

    private RankListController mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_rank_list);
        initViews();
        mLoader.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        // 12 为时榜，其余按周星榜展示
        int type = getIntent().getIntExtra("rank_type", 12);
        ListView listView = (ListView) findViewById(R.id.viewpage_list);
        mLoader = new RankListController(this);
        TextView tlt = (TextView) findViewById(R.id.kk_title_text);
        ImageView backImg = (ImageView) findViewById(R.id.left_bt);
        // Only 12 takes the hourly branch, and a missing extra also lands here because getIntExtra
        // returns the default 12. Every other value, 2 included, takes the week-star branch.
        if (type == 12) {
            initTitleBar(R.string.rank_pre_hour_tip);
            tlt.setTextColor(getResources().getColor(R.color.kk_ffffff));
            backImg.setImageResource(R.drawable.title_left_nevigation_white_selector);

            // The hourly header reuses the main rank page's header with its tab row and pre-period
            // row hidden, and 66dp of top padding pushes its content down.
            View headerView = LayoutInflater.from(this).inflate(R.layout.kk_rank_list_header, null, false);
            headerView.findViewById(R.id.tab_layout).setVisibility(View.GONE);
            headerView.findViewById(R.id.pre_layout).setVisibility(View.GONE);
            headerView.setPadding(0, CommonUtil.dpToPx(66.0F), 0, 0);
            listView.addHeaderView(headerView);
            HourRankAdapter adapter = new HourRankAdapter(this, -1);
            listView.setAdapter(adapter);
            mLoader.setTypeAndRefresh(type, -1);
            // The adapter slots match RankActivity's call: the hour adapter goes fourth, the
            // week-star adapter third, and null fills the slots this screen does not use.
            mLoader.bindViews(findViewById(R.id.kk_rank_parentview), headerView, null, adapter, null);
        } else {
            initTitleBar(R.string.rank_pre_week_tip);
            tlt.setTextColor(getResources().getColor(R.color.kk_333333));
            backImg.setImageResource(R.drawable.title_left_nevigation_selector);
            WeekStarRankAdapter adapter = new WeekStarRankAdapter(this, 1);
            listView.setAdapter(adapter);
            // With no header, the week-star list itself gets 44dp of top padding.
            listView.setPadding(0, CommonUtil.dpToPx(44.0F), 0, 0);
            mLoader.setTypeAndRefresh(type, 1);
            mLoader.bindViews(findViewById(R.id.kk_rank_parentview), null, adapter, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This guard covers an onCreate that ended before initViews created the controller.
        if (mLoader != null) {
            mLoader.release();
        }
    }
}
