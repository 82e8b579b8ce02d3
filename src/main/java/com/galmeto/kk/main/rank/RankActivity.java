/*
 * Hosts the main ranking screen, where four tabs (hourly, week-star, star and rich) share one
 * ListView and one header view. A tab click goes through selectRank, which swaps the list adapter
 * and header styling, then forces selectTime back to the first time range. A time-range click goes
 * through selectTime alone. Both store rankType and timeType and pass them to the
 * RankListController, and onClick then calls reload so the controller works with the new pair. The
 * pre_layout row opens PreRankActivity for the current type.
 */
package com.galmeto.kk.main.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单首页
 */
public class RankActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "RankActivity";

    /**
     * Tab views in index order: 0 hourly, 1 week-star, 2 star, 3 rich. selectRank maps each rank
     * type to this index when styling the tabs.
     */
    private List<TextView> hourTabs;
    /**
     * timeLayouts and timeTexts share the indexes 0 today, 1 week, 2 month and 3 all, which are
     * also the timeType values.
     */
    private List<View> timeLayouts;
    private List<TextView> timeTexts;
    private View richTabLayout, preLayout;
    private TextView preText;
    private View headerView;
    private ListView listView;
    private RankAdapter dataAdapter;
    private WeekStarRankAdapter richAdapter;
    private HourRankAdapter hourAdapter;
    private RankListController mLoader;

    // 榜单类型: 12 时榜, 2 周星榜, 0 明星榜, 1 富豪榜
    private int rankType = 12; // 当前选中的榜单  默认帮时榜
    /**
     * Index into timeTexts for the selected time range; every tab change resets it to 0.
     */
    private int timeType = 0;   // 当前选中的时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_rank_list);
        initViews();
        mLoader.reload();
    }

    @Override
    public void onResume() {
        // The page name is set before super.onResume(), so it is already in place when the base
        // class resume code runs.
        BaseActivityCallback.pageName = "51";
        super.onResume();

    }

    private void initViews() {
        initTitleBar(R.string.kk_ranklist_title);
        headerView = LayoutInflater.from(this).inflate(R.layout.kk_rank_list_header, null, false);
        hourTabs = new ArrayList<>();
        hourTabs.add((TextView) headerView.findViewById(R.id.tab_hour_text));
        hourTabs.add((TextView) headerView.findViewById(R.id.tab_weekstar_text));
        hourTabs.add((TextView) headerView.findViewById(R.id.tab_star_text));
        hourTabs.add((TextView) headerView.findViewById(R.id.tab_rich_text));
        // The hourly tab starts bold to match the initial rankType of 12.
        hourTabs.get(0).getPaint().setFakeBoldText(true);
        for (View view : hourTabs) {
            view.setOnClickListener(this);
        }
        richTabLayout = headerView.findViewById(R.id.rich_tab_layout);
        timeTexts = new ArrayList<>();
        timeTexts.add((TextView) headerView.findViewById(R.id.today_text));
        timeTexts.add((TextView) headerView.findViewById(R.id.week_text));
        timeTexts.add((TextView) headerView.findViewById(R.id.month_text));
        timeTexts.add((TextView) headerView.findViewById(R.id.all_text));
        for (View view : timeTexts) {
            view.setOnClickListener(this);
        }
        timeLayouts = new ArrayList<>();
        timeLayouts.add(headerView.findViewById(R.id.today_text_ly));
        timeLayouts.add(headerView.findViewById(R.id.week_text_ly));
        timeLayouts.add(headerView.findViewById(R.id.month_text_ly));
        timeLayouts.add(headerView.findViewById(R.id.all_text_ly));
        preLayout = headerView.findViewById(R.id.pre_layout);
        preLayout.setOnClickListener(this);
        preText = (TextView) headerView.findViewById(R.id.pre_text);

        // There is one adapter per list kind: week-star for type 2, hour for type 12, and a shared
        // RankAdapter for the star and rich types 0 and 1.
        richAdapter = new WeekStarRankAdapter(this, 0);
        hourAdapter = new HourRankAdapter(this, 0);
        mLoader = new RankListController(this);
        mLoader.setTypeAndRefresh(rankType, timeType);

        listView = (ListView) findViewById(R.id.viewpage_list);
        // The header is added before the first setAdapter call, which older ListView versions
        // require; later adapter swaps keep it in place.
        listView.addHeaderView(headerView);
        dataAdapter = new RankAdapter(this);
        listView.setAdapter(hourAdapter);
        // The arguments go in the order parent view, header, week-star adapter, hour adapter, data
        // adapter, the same slots PreRankActivity uses.
        mLoader.bindViews(findViewById(R.id.kk_rank_parentview), headerView, richAdapter, hourAdapter, dataAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoader != null) {
            mLoader.release();
        }
    }

    /**
     * Does nothing if the type is already selected, so the forced time reset and refresh only
     * happen on a real tab change. onClick passes only 12, 2, 0 or 1; any other value would keep
     * the current adapter and bold tab 0.
     */
    private void selectRank(int type) {
        if (rankType != type) {
            rankType = type;
            int index = 0;

            switch (rankType) {
                case 12:
                    listView.setAdapter(hourAdapter);
                    preLayout.setVisibility(View.VISIBLE);
                    headerView.setBackgroundResource(R.drawable.kk_rank_list_bg);
                    preText.setText(R.string.rank_pre_hour_tip);
                    richTabLayout.setVisibility(View.GONE);
                    // The hour adapter gets null rooms before the reload that onClick runs right
                    // after this method.
                    hourAdapter.setRooms(null);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) preLayout.getLayoutParams();
                    // Hourly gives pre_layout a zero bottom margin and week-star gives it 20dp;
                    // both keep the other three margins as they were.
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
                    preLayout.setLayoutParams(params);
                    index = 0;
                    break;
                case 2:
                    listView.setAdapter(richAdapter);
                    preLayout.setVisibility(View.VISIBLE);
                    headerView.setBackgroundResource(R.drawable.kk_rank_list_week_star_bg);
                    preText.setText(R.string.rank_pre_week_tip);
                    richTabLayout.setVisibility(View.GONE);
                    params = (LinearLayout.LayoutParams) preLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, CommonUtil.dpToPx(20.0F));
                    preLayout.setLayoutParams(params);
                    index = 1;
                    break;
                case 0:
                    listView.setAdapter(dataAdapter);
                    // The star and rich types share dataAdapter, so it is given null data before
                    // the reload. These two types are also the only ones that show the time tabs
                    // and hide pre_layout.
                    dataAdapter.updateData(null, 0, 0);
                    headerView.setBackgroundResource(R.drawable.kk_rank_list_bg);
                    preLayout.setVisibility(View.GONE);
                    richTabLayout.setVisibility(View.VISIBLE);
                    index = 2;
                    break;
                case 1:
                    listView.setAdapter(dataAdapter);
                    dataAdapter.updateData(null, 0, 0);
                    headerView.setBackgroundResource(R.drawable.kk_rank_list_bg);
                    preLayout.setVisibility(View.GONE);
                    richTabLayout.setVisibility(View.VISIBLE);
                    index = 3;
                    break;
            }
            int size = hourTabs.size();
            // The selected tab is bold at 20sp and the rest are plain at 14sp. For example, type 0
            // gives index 2, so only the star tab is enlarged.
            for (int i = 0; i < size; i++) {
                hourTabs.get(i).getPaint().setFakeBoldText(i == index);
                hourTabs.get(i).setTextSize(i == index ? 20 : 14);
            }

            // force is true because the old timeType may already be 0, and the reset and restyle
            // must still run.
            selectTime(0, true);
            mLoader.setTypeAndRefresh(rankType, timeType);
        }
    }

    /**
     * Runs when index differs from timeType or force is set. It clears dataAdapter with the
     * current rankType and the new index, even on the hourly and week-star types.
     */
    private void selectTime(int index, boolean force) {
        if (timeType != index || force) {
            dataAdapter.updateData(null, rankType, index);
            timeType = index;
            mLoader.setTypeAndRefresh(rankType, timeType);
            // Time tabs are only restyled on the star and rich types, where they are visible.
            // Example: leaving rich with month selected for hourly sets timeType 0 without
            // restyling; the forced reset on the next switch to star or rich then restyles index
            // 0.
            if (rankType == 0 || rankType == 1) {

                int size = timeTexts.size();
                for (int i = 0; i < size; i++) {
                    timeTexts.get(i).getPaint().setFakeBoldText(i == index);
                    // The selected time is bold at 14sp on the pressed background; the others are
                    // 12sp on the normal background.
                    timeTexts.get(i).setTextSize(i == index ? 14 : 12);
                    timeLayouts.get(i).setBackgroundResource(i == index ? R.drawable.kk_rank_list_time_bg_p : R.drawable.kk_rank_list_time_bg_n);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab or time case acts only when its value is not already selected. It records a
        // page event, updates the selection, then calls reload, so the loader already has the new
        // type and time.
        switch (v.getId()) {
            case R.id.tab_hour_text:
                if (rankType != 12) {
                    RemarkReporter.insertNormalPage(this, "51", "5120");
                    selectRank(12);
                    mLoader.reload();
                }
                break;
            case R.id.tab_weekstar_text:
                if (rankType != 2) {
                    RemarkReporter.insertNormalPage(this, "51", "5121");
                    selectRank(2);
                    mLoader.reload();
                }
                break;
            case R.id.tab_star_text:
                if (rankType != 0) {
                    RemarkReporter.insertNormalPage(this, "51", "5122");
                    selectRank(0);
                    mLoader.reload();
                }
                break;
            case R.id.tab_rich_text:
                if (rankType != 1) {
                    RemarkReporter.insertNormalPage(this, "51", "5123");
                    selectRank(1);
                    mLoader.reload();
                }
                break;
            case R.id.today_text:
                if (timeType != 0) {
                    // On the rich type (1) the event code differs from the one used on every other
                    // type; the same pattern repeats for the other three time ranges.
                    RemarkReporter.insertNormalPage(this, "51", rankType == 1 ?
                            "5108" : "5104");
                    selectTime(0, false);
                    mLoader.reload();
                }
                break;
            case R.id.week_text:
                if (timeType != 1) {
                    RemarkReporter.insertNormalPage(this, "51", rankType == 1 ?
                            "5109" : "5105");
                    selectTime(1, false);
                    mLoader.reload();
                }
                break;
            case R.id.month_text:
                if (timeType != 2) {
                    RemarkReporter.insertNormalPage(this, "51", rankType == 1 ?
                            "5110" : "5106");
                    selectTime(2, false);
                    mLoader.reload();
                }
                break;
            case R.id.all_text:
                if (timeType != 3) {
                    RemarkReporter.insertNormalPage(this, "51", rankType == 1 ?
                            "5111" : "5107");
                    selectTime(3, false);
                    mLoader.reload();
                }
                break;
            case R.id.pre_layout:
                Intent intent = new Intent(this, PreRankActivity.class);
                // pre_layout is only visible on types 12 and 2, so PreRankActivity receives one of
                // those. It shows the hourly list for 12 and the week-star list otherwise.
                intent.putExtra("rank_type", rankType);
                startActivity(intent);
                RemarkReporter.insertNormalPage(this, "51", rankType == 12 ?
                        "5124" : "5127");
                break;
        }
    }

}
