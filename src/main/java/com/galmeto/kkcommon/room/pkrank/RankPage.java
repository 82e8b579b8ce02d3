/*
 * Builds one page of the PK ranking: a pull-to-refresh, load-more IRecyclerView backed by
 * RankAdapter, plus a pinned row for the current user that is shown only when CommonSetting
 * reports a visible actor. loadFirstPage resets paging and requests page 1 of 10 entries through
 * GetRankListReq. It then either fetches the user's own rank through GetMyRankReq or redraws the
 * copy kept in myRankInfo. Load-more advances page up to 5, and a response with fewer than 10
 * entries marks the end. The page counter, endReached and loadState come from RankPageBase; the
 * refresh spinner is cleared by showEmpty, showContent or a 5-second check.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetMyRankReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRankListReq;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.UserRankMatchs;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

public class RankPage extends RankPageBase {

    private TextView emptyText;
    private AnimProgressBar progressBar;
    private IRecyclerView recyclerView;
    private RelativeLayout myRankLayout;

    /**
     * 我自己的排名，只用缓存在内存中
     */
    private UserRankMatchInfo myRankInfo;
    private RankAdapter adapter;
    private TextView rankingText;
    private CircleImageView portraitImage;
    private TextView nameText;
    private TextView integralText;
    private ImageView danImage;

    /**
     * Called from RankPageBase's constructor. It is inflated with no parent; the root is exposed
     * through getRootView for the caller to place.
     */
    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_page, null);
    }

    @Override
    protected void loadData() {
        loadFirstPage();
    }

    /**
     * Empties the list only. Views, the cached myRankInfo and paging state stay, and loadFirstPage
     * resets paging on the next load.
     */
    @Override
    public void release() {
        if (adapter != null) {
            adapter.clearData();
        }
    }

    /**
     * The base constructor has already set context and called createView, so findChildView sees
     * the inflated layout here.
     */
    public RankPage(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        emptyText = (TextView) findChildView(R.id.pk_rank_empty_tv);
        emptyText.setVisibility(View.GONE);
        emptyText.setEnabled(true);
        // The empty listener makes the empty text clickable, so taps on it are consumed and don't
        // reach views behind it.
        emptyText.setOnClickListener(view -> {
        });
        progressBar = (AnimProgressBar) findChildView(R.id.loading_progress);
        // Retry restarts from page 1, and it requests my rank again only if none is cached.
        progressBar.setRetryClickListener(view -> {
            emptyText.setVisibility(View.GONE);
            progressBar.showLoading();
            loadFirstPage();
        });
        recyclerView = (IRecyclerView) findChildView(R.id.pk_rank_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // loadState is set after loadFirstPage queues the request. showEmpty and showContent clear
        // it when page 1 succeeds with data or with an empty list. Otherwise only the delayed
        // check below stops the spinner, for example when page 1 fails or succeeds with no data
        // object.
        recyclerView.setOnRefreshListener(() -> {
            loadFirstPage();
            loadState = LoadState.refreshing;
            // 5秒内仍未刷新完成则提示网络异常
            Handler handler = new Handler(context.getMainLooper());
            // Each refresh posts its own check on the main looper, 5000 ms later. The check acts
            // only if loadState is still refreshing by then.
            handler.postDelayed(() -> {
                if (loadState == LoadState.refreshing) {
                    loadState = LoadState.none;
                    recyclerView.setRefreshing(false);
                    CommonUtil.showToast(R.string.kk_home_error_no_network);
                }
            }, 5000);
        });
        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(context);
        // The header is full width and 80 dp tall.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RankAdapter(context);
        // Forwards row and contributor taps to the listener from setListener; with none set, the
        // taps do nothing.
        adapter.setClickListener((userId, portrait) -> {
            if (listener != null) {
                listener.onUserSelected(userId, portrait);
            }
        });
        recyclerView.setIAdapter(adapter);
        myRankLayout = (RelativeLayout) findChildView(R.id.my_rank_rl);
        // Uses the same check as loadMyRank, so the row is visible exactly when my rank gets
        // requested.
        if (CommonSetting.getInstance().isVisibleActor()) {
            myRankLayout.setVisibility(View.VISIBLE);
        } else {
            myRankLayout.setVisibility(View.GONE);
        }
        // The item layout uses these same IDs. They are looked up here while the list is still
        // empty, so they resolve to the pinned my-rank row.
        rankingText = (TextView) findChildView(R.id.ranking_tv);
        portraitImage = (CircleImageView) findChildView(R.id.portrait_img);
        portraitImage.setDrawBackground(true);
        portraitImage.setBorderWidth(CommonUtil.dpToPx(1.0F));
        nameText = (TextView) findChildView(R.id.name_tv);
        integralText = (TextView) findChildView(R.id.integral_tv);
        danImage = (ImageView) findChildView(R.id.game_dan_img);
        danImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns load-more back on and restores its footer, because reaching the end swaps in an empty
     * View. Then it asks for page 1 with 10 rows.
     */
    private void loadFirstPage() {
        endReached = false;
        page = 1;
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        loadRank(page, 10);
        // My rank is requested only while nothing is cached. Once it is stored, every refresh
        // redraws the cached copy without a new request.
        if (myRankInfo == null) {
            loadMyRank();
        } else {
            showMyRank(myRankInfo);
        }
    }

    /**
     * Skipped entirely when not a visible actor, which matches the hidden row.
     */
    private void loadMyRank() {
        if (CommonSetting.getInstance().isVisibleActor()) {
            TaskQueue.getInstance().add(new GetMyRankReq(context, CommonSetting.getInstance().getSelfId(), new ResultCallback<GenericParser<UserRankMatchInfo>>() {
                @Override
                public void onResult(GenericParser<UserRankMatchInfo> response) throws Exception {
                    if (response.isSuccess()) {
                        UserRankMatchInfo userMatchInfo = response.getData();
                        // Accepts only data carrying the current user's own id. Anything else is
                        // dropped and myRankInfo stays null, so the next loadFirstPage asks again.
                        if (userMatchInfo != null && userMatchInfo.userId == CommonSetting.getInstance().getSelfId()) {
                            myRankInfo = userMatchInfo;
                            showMyRank(myRankInfo);
                        }
                    }
                }
            }));
        }
    }

    /**
     * The argument is dereferenced directly, so callers must pass non-null. It follows the list
     * rows' rank rules but has no medal images, so rank 2 shows the text 2.
     */
    public void showMyRank(UserRankMatchInfo myRankMatchInfo) {
        if (myRankMatchInfo.ranking > 99) {
            rankingText.setText("99+");
        } else if (myRankMatchInfo.ranking == 0 && myRankMatchInfo.time == 0) {
            rankingText.setText("--");
        } else {
            rankingText.setText(String.valueOf(myRankMatchInfo.ranking));
        }
        if (myRankMatchInfo.gender == 1) {
            portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }
        if (!TextUtils.isEmpty(myRankMatchInfo.portrait)) {
            Glide.with(KKCommonApplication.getInstance()).load(TextUtils.isEmpty(myRankMatchInfo.pathPrefix) ? myRankMatchInfo.portrait : myRankMatchInfo.pathPrefix + myRankMatchInfo.portrait).asBitmap().placeholder(myRankMatchInfo.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).error(myRankMatchInfo.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).into(portraitImage);
        }
        // Unlike the list rows, the name is not cleared first, so an empty nickname leaves the
        // earlier text in place.
        if (!TextUtils.isEmpty(myRankMatchInfo.nickname)) {
            nameText.setText(CommonUtil.truncateText(myRankMatchInfo.nickname, 7));
        }
        integralText.setText(context.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(myRankMatchInfo.integral))));
        if (myRankMatchInfo.gameDan > 0) {
            danImage.setVisibility(View.VISIBLE);
            danImage.setBackgroundResource(CommonUtil.getRankIconRes(myRankMatchInfo.gameDan, 2));
        } else {
            danImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page 1 replaces the list and chooses between the empty and content states; any other page
     * appends. The end is marked when a response carries fewer than 10 rows, the same size every
     * caller passes. For example, page 3 returning 7 rows disables load-more and swaps in an empty
     * footer, while a full last page needs one more, shorter response to end.
     */
    private void loadRank(int pageNum, int pageSize) {
        boolean receive = pageNum == 1 ? false : true;
        TaskQueue.getInstance().add(new GetRankListReq(context, pageNum, pageSize, new ResultCallback<GenericParser<UserRankMatchs>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchs> response) throws Exception {
                if (response.isSuccess()) {
                    UserRankMatchs userRankMatchs = response.getData();
                    // Success with no data returns before touching the list or the refresh state.
                    if (userRankMatchs == null) {
                        return;
                    }
                    if (userRankMatchs.ladderChart == null || userRankMatchs.ladderChart.size() < 10) {
                        endReached = true;
                        recyclerView.setLoadMoreEnabled(false);
                        View emptyView = new View(context);
                        recyclerView.setLoadMoreFooterView(emptyView);
                    }
                    if (adapter == null) {
                        return;
                    }
                    // Only page 1 decides between the empty text and the list; appended pages
                    // leave both as they are.
                    if (!receive) {
                        adapter.setData(userRankMatchs.ladderChart);
                        if (userRankMatchs.ladderChart == null || userRankMatchs.ladderChart.size() == 0) {
                            showEmpty();
                        } else {
                            showContent();
                        }
                    } else {
                        adapter.appendData(userRankMatchs.ladderChart);
                    }

                } else if (receive && page == pageNum) {
                    // Step the page counter back so the next load-more requests this page again.
                    page = pageNum - 1;
                }
            }
        }));
    }

    /**
     * Hides the progress view, shows the empty text and, if a pull-to-refresh is running, ends it.
     */
    public void showEmpty() {
        progressBar.hideAll();
        emptyText.setVisibility(View.VISIBLE);
        if (loadState == LoadState.refreshing) {
            loadState = LoadState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Together with showEmpty, this is where a successful load ends the refresh spinner and clears
     * the refreshing state.
     */
    private void showContent() {
        progressBar.hideAll();
        emptyText.setVisibility(View.GONE);
        if (loadState == LoadState.refreshing) {
            loadState = LoadState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Does nothing once the end is marked. Pages 2 to 5 are requested one per call, which caps the
     * list at 50 rows. The call made while page is already 5 sends nothing, marks the end and
     * hides the footer.
     */
    private void loadMore() {
        if (endReached) {
            return;
        }
        // 最多加载5页
        if (page < 5) {
            page++;
            loadRank(page, 10);
        } else {
            endReached = true;
            recyclerView.setLoadMoreEnabled(false);
            View emptyView = new View(context);
            recyclerView.setLoadMoreFooterView(emptyView);
        }
    }
}
