/*
 * Binds one user's rank summary and a pull-to-refresh, load-more list of match records. The list
 * starts hidden and appears on showList. Refresh gestures, load-more gestures and row taps go out
 * through HeaderCallback, and list data comes back in through setList and appendList. A refresh
 * starts a 5-second timer that stops the spinner and shows a no-network toast, unless showList
 * ends the refresh first. onInit returns everything to the blank state of resetViews with an empty
 * list.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.goldtask.TaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class RankHeaderView extends TaskViewBase {
    public RankHeaderView(Context context, View rootView) {
        super(context, rootView);
        this.viewContext = context;
        bindViews();
    }

    /**
     * Tracks whether a pull-to-refresh is pending. Whichever of showList or the timeout comes
     * first stops the spinner, and the other then does nothing.
     */
    enum RefreshState {none, refreshing}

    RefreshState refreshState = RefreshState.none;
    /**
     * Handler for the pending refresh timeout; a new one replaces it on each refresh.
     */
    private Handler refreshTimeoutHandler;
    private Context viewContext;
    private HeaderCallback callback;

    public void setCallback(HeaderCallback callback) {
        this.callback = callback;
    }

    private IRecyclerView recordList;
    private TextView rankText;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView integralText;
    private ImageView danImage;
    private ImageView danCurrentImage;
    private TextView maxDanText;
    private LinearLayout progressLine;
    private ImageView progressLineImage;
    private ImageView danNextImage;
    private TextView currentIntegralText;
    private TextView timesText;
    private TextView winningText;
    private TextView emptyText;
    /**
     * Full width of the progress bar in pixels, used as the 100% value in bindInfo.
     */
    private static final int progressWidth = CommonUtil.dpToPx(150.0F);

    private RankRecordAdapter adapter;

    private void bindViews() {
        rankText = (TextView) findView(R.id.rank_tv);
        headImage = (CircleImageView) findView(R.id.rank_head_iv);
        headImage.setDrawBackground(false);
        nameText = (TextView) findView(R.id.rank_name_tv);
        integralText = (TextView) findView(R.id.rank_integral_tv);
        danImage = (ImageView) findView(R.id.game_dan_img);
        danCurrentImage = (ImageView) findView(R.id.game_dan_current_iv);
        maxDanText = (TextView) findView(R.id.max_dan_tv);
        progressLine = (LinearLayout) findView(R.id.progress_line_ll);
        progressLineImage = (ImageView) findView(R.id.progress_line_iv);
        danNextImage = (ImageView) findView(R.id.game_dan_next_tv);
        currentIntegralText = (TextView) findView(R.id.rank_current_integral_tv);
        timesText = (TextView) findView(R.id.rank_times_tv);
        winningText = (TextView) findView(R.id.rank_winning_tv);
        emptyText = (TextView) findView(R.id.empty_tv);
        recordList = (IRecyclerView) findView(R.id.pk_rank_record_rv);
        recordList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(viewContext);
        recordList.setLayoutManager(manager);
        recordList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is enabled again first, so a list that reached its end can page again
                // after the refresh.
                enableLoadMore();
                if (callback != null) {
                    callback.onRefresh();
                }
                refreshState = RefreshState.refreshing;
                // stop the refresh indicator if no result arrived in time
                if (refreshTimeoutHandler != null) {
                    // Removing the old handler's messages cancels the timeout of an earlier
                    // refresh, so only the latest refresh can time out.
                    refreshTimeoutHandler.removeCallbacksAndMessages(null);
                }
                refreshTimeoutHandler = new Handler(viewContext.getMainLooper());
                refreshTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshState == RefreshState.refreshing) {
                            refreshState = RefreshState.none;
                            recordList.setRefreshing(false);
                            CommonUtil.showToast(R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });
        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(viewContext);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recordList.setRefreshHeaderView(refreshHeaderView);
        recordList.setRefreshEnabled(true);
        recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        recordList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (callback != null) {
                    callback.onLoadMore();
                }
            }
        });
        adapter = new RankRecordAdapter(viewContext);
        // A row tap passes only its userId out through onUserSelected.
        adapter.setClickListener((userId, label) -> {
            if (callback != null) {
                callback.onUserSelected(userId);
            }
        });
        recordList.setIAdapter(adapter);
        // The list stays hidden until showList runs.
        recordList.setVisibility(View.GONE);
    }

    /**
     * A null info leaves every view unchanged.
     */
    public void bindInfo(UserRankMatchInfo info) {
        if (info != null) {
            // Rank text: a ranking above 99 shows 99+, so 150 becomes 99+. A ranking and time that
            // are both 0 show --, and any other ranking shows the number.
            if (info.ranking > 99) {
                rankText.setText("99+");
            } else if (info.ranking == 0 && info.time == 0) {
                rankText.setText("--");
            } else {
                rankText.setText(String.valueOf(info.ranking));
            }
            // The gender-based default avatar is set first and reused as Glide's placeholder and
            // error image. Gender 1 gets the men avatar; any other value gets the women one.
            if (info.gender == 1) {
                headImage.setImageResource(R.drawable.kk_head_avatar_men);
            } else {
                headImage.setImageResource(R.drawable.kk_head_avatar_women);
            }
            if (!TextUtils.isEmpty(info.portrait)) {
                Glide.with(KKCommonApplication.getInstance())
                        .load(info.portrait)
                        .asBitmap()
                        .placeholder(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                        .error(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                        .into(headImage);
            }
            if (!TextUtils.isEmpty(info.nickname)) {
                nameText.setText(CommonUtil.truncateText(info.nickname, 7));
            }
            integralText.setText(viewContext.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(info.integral).longValue())));
            // A gameDan above 0 selects its own icons. A gameDan of 6 or more hides the progress
            // bar and the next-level icon and shows maxDanText instead.
            if (info.gameDan > 0) {
                danImage.setBackgroundResource(CommonUtil.getRankIconRes(info.gameDan, 2));
                danCurrentImage.setBackgroundResource(CommonUtil.getRankIconRes(info.gameDan, 1));
                if (info.gameDan >= 6) {
                    maxDanText.setVisibility(View.VISIBLE);
                    progressLine.setVisibility(View.GONE);
                    danNextImage.setVisibility(View.GONE);
                } else {
                    maxDanText.setVisibility(View.GONE);
                    progressLine.setVisibility(View.VISIBLE);
                    danNextImage.setVisibility(View.VISIBLE);
                    danNextImage.setBackgroundResource(CommonUtil.getRankIconRes(info.nextLevelGameDan, 1));
                }
            } else {
                // A gameDan of 0 or less falls back to the level-1 icons and leaves the visibility
                // of maxDanText, the progress bar and the next icon as it was.
                danImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 2));
                danCurrentImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
            }
            String ratating = String.valueOf(info.integral);
            currentIntegralText.setText(ratating + "/" + String.valueOf(info.nextLevelIntegral));
            timesText.setText(CommonUtil.formatNumber(info.time));
            winningText.setText(String.valueOf(info.winningRate) + "%");
            // Bar width is integral divided by nextLevelIntegral, times progressWidth, clamped to
            // 0..progressWidth; for example, 300 of 1200 gives a quarter of progressWidth. The
            // 1.0f prevents integer division. A nextLevelIntegral of 0 or less skips the update,
            // which also avoids dividing by zero.
            if (info.nextLevelIntegral > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressLineImage.getLayoutParams();
                if (info.integral >= info.nextLevelIntegral) {
                    params.width = progressWidth;
                } else if (info.integral < 0) {
                    params.width = 0;
                } else {
                    params.width = (int) ((info.integral * 1.0f / info.nextLevelIntegral) * progressWidth);
                }
                progressLineImage.setLayoutParams(params);
            }
        }
    }

    /**
     * Blank state used by onInit: empty texts, a score of 0, level-1 icons with the next-level row
     * shown, and an empty progress bar.
     */
    private void resetViews() {
        rankText.setText("");
        headImage.setImageDrawable(null);
        nameText.setText("");
        integralText.setText(viewContext.getString(R.string.kk_pk_rnak_fen, "0"));
        danImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 2));
        danCurrentImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
        maxDanText.setVisibility(View.GONE);
        progressLine.setVisibility(View.VISIBLE);
        danNextImage.setVisibility(View.VISIBLE);
        danNextImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
        currentIntegralText.setText("");
        timesText.setText("");
        winningText.setText("");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressLineImage.getLayoutParams();
        params.width = 0;
        progressLineImage.setLayoutParams(params);
    }

    /**
     * Ends a pending refresh here too, which makes the refresh timeout do nothing.
     */
    public void showList() {
        emptyText.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        if (refreshState == RefreshState.refreshing) {
            refreshState = RefreshState.none;
            recordList.setRefreshing(false);
        }
    }

    public void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
    }

    /**
     * An empty View as the footer hides the loading row while load-more is off; enableLoadMore
     * puts the loading row back.
     */
    public void disableLoadMore() {
        recordList.setLoadMoreEnabled(false);
        recordList.setLoadMoreFooterView(new View(viewContext));
    }

    public void enableLoadMore() {
        recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
    }

    public void setList(ArrayList<UserRankMatchInfo> list) {
        if (adapter != null) {
            adapter.setData(list);
        }
    }

    public void appendList(ArrayList<UserRankMatchInfo> list) {
        if (adapter != null) {
            adapter.appendData(list);
        }
    }

    public interface HeaderCallback {
        void onRefresh();

        void onLoadMore();

        void onUserSelected(long userId);
    }

    /**
     * Called from PkRankRecordPage.onDestroy. Besides blanking the views, it restores load-more
     * and clears the list.
     */
    @Override
    protected void onInit() {
        super.onInit();
        if (recordList != null) {
            recordList.setLoadMoreEnabled(true);
            recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        }
        if (adapter != null) {
            adapter.clearData();
        }
        resetViews();
    }
}
