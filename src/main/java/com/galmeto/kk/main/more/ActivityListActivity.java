/*
 * Shows a pull-to-refresh list of activities fetched page by page. A progress view covers the list
 * on first load and on failure. onCreate builds the views, wires back, refresh, load-more and
 * retry, then starts the first request. Every path ends in requestActivities, which queues a
 * GetActivityListReq and routes the reply to onActivitiesLoaded or onLoadFailed. All of these
 * share pageIndex, and the size of each returned page decides whether load-more stays enabled.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetActivityListReq;
import com.galmeto.kkcommon.struct.ActivityBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

/**
 * 活动列表
 */
public class ActivityListActivity extends BaseActivity {

    private TextView titleText;
    private IRecyclerView recyclerView;
    private ActivityListAdapter adapter;
    private AnimProgressBar progressBar;
    /**
     * 1 (refresh and first load) replaces the list, and anything above 1 appends. It is
     * increased after every successful load, never on failure.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews has to run before bindListeners, because the listeners attach to views it
        // looks up.
        setContentView(R.layout.kk_sing_rank_layout);
        initViews();
        bindListeners();
        showInitialLoading();
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        titleText = (TextView) this.findViewById(R.id.kk_title_text);
        titleText.setText(getString(R.string.kk_me_activity));

        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);
        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        adapter = new ActivityListAdapter(this);

        KKRefreshHeaderView headerView = new KKRefreshHeaderView(this);
        headerView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(headerView);
        recyclerView.setRefreshEnabled(true);
        // Load-more starts disabled and is only enabled by onActivitiesLoaded once a full page
        // arrives, so the footer cannot fire before the first reply.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshActivities();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreActivities();
            }
        });
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshActivities();
            }
        });
    }

    /**
     * 刷新活动列表
     */
    private void refreshActivities() {
        // Starting from 1 makes the reply replace the adapter contents.
        pageIndex = 1;
        requestActivities();
    }

    /**
     * 加载更多活动
     */
    private void loadMoreActivities() {
        // pageIndex is not changed here because each success already advanced it to the next page;
        // after the first page it is 2.
        requestActivities();
    }

    /**
     * 请求活动列表
     */
    private void requestActivities() {
        // The request sends the pageIndex current at send time. The callback reads the field again
        // when the reply arrives, and a reply whose index no longer matches is dropped.
        final int requestIndex = pageIndex;
        TaskQueue.getInstance().add(new GetActivityListReq(this, pageIndex, new ResultCallback<GenericParser<ActivityBean>>() {
            @Override
            public void onResult(GenericParser<ActivityBean> parser) throws Exception {
                // Suppose a refresh sets the index back to 1 while a request for page 2 is
                // pending. The page-2 reply then compares 2 with 1 and is ignored.
                if (requestIndex != pageIndex) {
                    return;
                }
                if (parser.isSuccess()) {
                    onActivitiesLoaded(parser.getData());
                } else {
                    onLoadFailed(parser.getCode());
                }
            }
        }));
    }

    /**
     * 展示初次加载动画
     */
    private void showInitialLoading() {
        // The list stays hidden behind the loading animation until the first reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.showLoading();
        recyclerView.setVisibility(View.GONE);
        pageIndex = 1;
        requestActivities();
    }

    /**
     * 活动列表加载成功回调
     *
     * @param activityBean 活动数据
     */
    public void onActivitiesLoaded(ActivityBean activityBean) {
        recyclerView.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        // The progress view is hidden on every success, including one that follows a retry.
        progressBar.hideAll();

        // Index 1 replaces the adapter contents and any higher index appends to them.
        if (pageIndex > 1) {
            adapter.appendActivities(activityBean.getActivityList());
        } else {
            adapter.setActivities(activityBean.getActivityList());
        }
        pageIndex++;

        // The check runs after the increment, so pageIndex > 1 holds for every reply.
        if (activityBean.getActivityList().size() <= 0) {
            // 无数据
            recyclerView.setLoadMoreEnabled(false);
            if (pageIndex > 1) {
                recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        } else if (activityBean.getActivityList().size() < 10) {
            // 已加载完所有活动
            recyclerView.setLoadMoreEnabled(false);
            // This branch is reached for 1 to 9 items. A short page is taken as the last one, so 7
            // items shows the no-more footer and stops paging.
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
        } else {
            // 还可以继续加载
            recyclerView.setLoadMoreEnabled(true);
            // Ten or more items keep load-more on. If the last page holds exactly 10, the next
            // request returns an empty list and takes the first branch.
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        }
    }

    /**
     * 活动列表加载失败回调
     *
     * @param errCode 错误码
     */
    public void onLoadFailed(long errCode) {
        // A failure hides the whole list, even if earlier pages were shown. Retry goes through
        // refreshActivities and starts again from index 1.
        recyclerView.setRefreshing(false);
        // The retry view's click was bound in bindListeners to refreshActivities.
        progressBar.setRetryView(R.string.kk_load_failed);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
