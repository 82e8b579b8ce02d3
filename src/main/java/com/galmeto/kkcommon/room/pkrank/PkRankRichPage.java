/*
 * Shows the rich ranking with the current user's own entry in a separate block above the list.
 * loadData and pull-to-refresh both call requestRichList, which adds a PkRichRankReq to TaskQueue.
 * On success the callback fills the own-rank block through bindInfo, gives pathPrefix and richList
 * to PkRankAdapter, and then calls showEmpty or showContent. Both of those hide the progress view
 * and end a pending refresh. The base class's loadState is shared by the refresh listener, its
 * timeout and the request callback. It decides whether a failure shows the retry view or is left
 * for the timeout to report.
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
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.PkRichRankReq;
import com.galmeto.kkcommon.struct.PKRichInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

/**
 * PK榜富豪页
 */
public class PkRankRichPage extends RankPageBase {
    private IRecyclerView recyclerView;
    private TextView emptyText;
    private AnimProgressBar progressBar;
    private RelativeLayout myRankLayout;
    private TextView myRankingText;
    private CircleImageView myPortraitImage;
    private TextView myNameText;
    private TextView myIntegralText;
    /**
     * Kept invisible both at setup and in every bindInfo.
     */
    private ImageView gameDanImage;

    private PkRankAdapter adapter;

    public PkRankRichPage(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.emptyText = (TextView) findChildView(R.id.pk_rank_empty_tv);
        emptyText.setVisibility(View.GONE);
        // A clickable view with a do-nothing listener takes taps on the empty text, so they do not
        // reach views beneath it.
        emptyText.setEnabled(true);
        emptyText.setOnClickListener((v) -> {
        });

        this.progressBar = (AnimProgressBar) findChildView(R.id.loading_progress);
        // Retry hides the empty text, shows loading and requests again. loadState is not changed,
        // so another failure brings the retry view back.
        progressBar.setRetryClickListener((v) -> {
            emptyText.setVisibility(View.GONE);
            progressBar.showLoading();
            requestRichList();
        });

        recyclerView = (IRecyclerView) findChildView(R.id.pk_rank_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A pull sets the refreshing state. showContent or showEmpty sets it back to none when data
        // arrives, so after 5000 ms the toast appears only if no list came in.
        recyclerView.setOnRefreshListener(() -> {
            // Each pull sends a new request and posts its own 5000 ms timeout on the main looper.
            requestRichList();
            loadState = LoadState.refreshing;
            // 超时仍未返回则结束刷新并提示网络错误
            new Handler(context.getMainLooper()).postDelayed(() -> {
                if (loadState == LoadState.refreshing) {
                    loadState = LoadState.none;
                    recyclerView.setRefreshing(false);
                    CommonUtil.showToast(R.string.kk_home_error_no_network);
                }
            }, 5000);
        });
        // The refresh header is 80 dp tall and fills the width.
        KKRefreshHeaderView headerView = new KKRefreshHeaderView(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(headerView);
        recyclerView.setRefreshEnabled(true);
        // Loading more is disabled because the whole list arrives in one response.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PkRankAdapter(context);
        // A tapped row forwards its userId and portrait to the page listener set by the owner, if
        // one is set.
        adapter.setOnRankClickListener(info -> {
            if (listener != null)
                listener.onUserSelected(info.userId, info.portrait);
        });
        recyclerView.setIAdapter(adapter);

        this.myRankLayout = (RelativeLayout) findChildView(R.id.my_rank_rl);
        // Checked once at construction: the own-rank block is hidden while needsLogin is true.
        if (CommonSetting.getInstance().needsLogin()) {
            myRankLayout.setVisibility(View.GONE);
        } else {
            myRankLayout.setVisibility(View.VISIBLE);
        }
        this.myRankingText = (TextView) findChildView(R.id.ranking_tv);
        this.myPortraitImage = (CircleImageView) findChildView(R.id.portrait_img);
        // The own portrait draws its background with a 1 dp border, unlike list rows.
        myPortraitImage.setDrawBackground(true);
        myPortraitImage.setBorderWidth(CommonUtil.dpToPx(1.0F));
        this.myNameText = (TextView) findChildView(R.id.name_tv);
        this.myIntegralText = (TextView) findChildView(R.id.integral_tv);
        this.gameDanImage = (ImageView) findChildView(R.id.game_dan_img);
        gameDanImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Every call adds a new request; overlapping calls are not merged.
     */
    private void requestRichList() {
        TaskQueue.getInstance().add(
                new PkRichRankReq(context, parser -> {
                    // On failure or null data a load that no pull started shows the retry view. A
                    // pending pull-to-refresh then ends only through the timeout.
                    if (parser.isSuccess()) {
                        PKRichInfo info = parser.getData();
                        if (info != null) {
                            bindInfo(info);
                            // The own-rank block is bound before the adapter check, so it updates
                            // even without an adapter.
                            if (adapter != null) {
                                adapter.setPathPrefix(info.pathPrefix);
                                adapter.setRichList(info.richList);
                                // A null or empty list shows the empty text, while the own-rank
                                // block still shows the returned data.
                                if (info.richList == null || info.richList.size() == 0) {
                                    showEmpty();
                                } else {
                                    showContent();
                                }
                            }
                        } else if (loadState != LoadState.refreshing) {
                            progressBar.setRetryView(R.string.kk_load_failed);
                        }
                    } else if (loadState != LoadState.refreshing) {
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }));
    }

    /**
     * Resets loadState only when a pull is pending. The timeout then sees none and skips its
     * network toast.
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
     * Same reset as showEmpty, but hides the empty text so the list is visible.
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
     * Fills the own-rank block. Unlike list rows, the zero test runs before the 99 cap: ranking
     * 120 with amount 0 shows "--" here but "99+" in a row. Top ranks show as text ("1"), never as
     * a medal.
     */
    public void bindInfo(PKRichInfo info) {
        if (info.consumeShowMoneyNum == 0 || info.ranking == 0) {
            myRankingText.setText("--");
        } else {
            if (info.ranking > 99) {
                myRankingText.setText("99+");
            } else {
                myRankingText.setText(String.valueOf(info.ranking));
            }
        }

        // 性别
        if (info.gender == 1) {
            myPortraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            myPortraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }

        //头像
        if (!TextUtils.isEmpty(info.portrait) && !TextUtils.isEmpty(info.pathPrefix)) {
            Glide.with(KKCommonApplication.getInstance())
                    .load(info.pathPrefix + info.portrait)
                    .asBitmap()
                    .placeholder(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                    .error(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                    .into(this.myPortraitImage);
        }

        //昵称
        if (!TextUtils.isEmpty(info.nickname)) {
            myNameText.setText(CommonUtil.truncateText(info.nickname, 7));
        }

        // Uses formatNumber, while list rows use formatCountCompact.
        myIntegralText.setText(context.getString(R.string.kk_redpacket_much_money,
                CommonUtil.formatNumber(Long.valueOf(info.consumeShowMoneyNum))));
        gameDanImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View createView() {
        // Inflated without a parent; the pager adapter adds this view to the ViewPager later.
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_page, null);
    }

    @Override
    protected void loadData() {
        // PkRankTabs calls this on every selection of the page, so each visit sends a new request.
        requestRichList();
    }

    @Override
    public void release() {
        // Only empties the list; views and pending requests are left alone.
        if (adapter != null) {
            adapter.clearRichList();
        }
    }
}
