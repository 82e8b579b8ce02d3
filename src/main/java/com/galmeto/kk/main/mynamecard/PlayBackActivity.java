/*
 * Lists a user's items in two columns, with pull-to-refresh and a load-more footer. The user id
 * comes from the intent's key_userId extra and decides whether the title says 我 or TA. The
 * activity registers with RequestDispatcher to receive results. onResult matches each result state
 * to one of the adapter's in-place update methods, and onDestroy unregisters. Paging is driven by
 * the adapter's bind listener, which moves pageOffset on by 20 once a bound position reaches
 * pageOffset + 10.
 */
package com.galmeto.kk.main.mynamecard;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.FollowStatusParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.TaggedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

/**
 * 直播回放列表（RecyclerView，两列）
 */
public class PlayBackActivity extends BaseActivity implements ResultCallback<ResponseParser> {

	private IRecyclerView recyclerView;
	private AnimProgressBar progressBar;
	/**
	 * Start offset of the last page requested; retry and pull-to-refresh set it back to 0.
	 */
	private int pageOffset = 0;
	/**
	 * While this is true, the bind listener asks for no further page.
	 */
	private boolean loading = false;
	/**
	 * The 5-second refresh timeout only acts while the state is still refreshing.
	 */
	enum RefreshState{
		none,
		refreshing
	}
	RefreshState state = RefreshState.none;
	private PlayBackAdapter adapter;
	private long userId;
	private String requestTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_back_layout);
		requestTag = RequestDispatcher.getInstance().register(this);
		if(getIntent() != null){
			// Falls back to 0 when the extra is missing.
			userId = getIntent().getLongExtra("key_userId", 0);
		}
		initTitleBar(getResources().getString(R.string.kk_name_card_play_back,
				userId == CommonSetting.getInstance().getSelfId() ? "我" : "TA"));
		initViews();
		loadData(0);
	}

	private void initViews() {
		this.progressBar = (AnimProgressBar) this.findViewById(R.id.loading_progress);
		// Retry hides the list, shows the loading spinner and starts again from the first page.
		progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                progressBar.showLoading();
                pageOffset = 0;
                loadData(0);
            }
        });
		recyclerView = (IRecyclerView)findViewById(R.id.recycler_view);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setOnRefreshListener(
				new OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageOffset = 0;
						loadData(0);
						state = RefreshState.refreshing;
						// If the refresh is still open after 5 seconds, the spinner stops and a
						// no-network toast is shown.
						new Handler(getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								if(state == RefreshState.refreshing){
									state = RefreshState.none;
									recyclerView.setRefreshing(false);
									CommonUtil.showToast(PlayBackActivity.this, R.string.kk_home_error_no_network);
								}
							}
						}, 5000);
					}
				});
		KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(this);
		refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
		recyclerView.setRefreshHeaderView(refreshHeaderView);
		recyclerView.setRefreshEnabled(true);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
			}
		});
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
									   RecyclerView.State state) {
				// Even layout positions get 5dp on the left and 2.5dp on the right, odd ones the
				// reverse, so the gap between the columns adds up to 5dp, the same as each outer
				// edge.
				if(parent.getChildLayoutPosition(view)%2 == 0){
					outRect.left = CommonUtil.dpToPx(5.0F);
					outRect.right = CommonUtil.dpToPx(2.5f);
				}else {
					outRect.left = CommonUtil.dpToPx(2.5f);
					outRect.right =  CommonUtil.dpToPx(5.0F);
				}

			}
		});
		adapter = new PlayBackAdapter(this);
		adapter.setListener(new NameCardAdapter.BindListener() {
			@Override
			public void onBind(int position) {
                // Example: with pageOffset 0, binding position 10 moves the offset to 20 and
                // requests from 20; the next request comes when position 30 is bound.
                if(!loading && position >= pageOffset + 10){
                    pageOffset += 20;
                    loadData(pageOffset);
                }
			}
		});
		recyclerView.setIAdapter(adapter);
	}

	private void loadData( final int start) {
	}

	@Override
	public void onResult(ResponseParser result) throws Exception {
		// The branches compare the numeric result state, and where stated also the parser type,
		// before any adapter method runs. Those methods change data only and do not redraw the
		// list.
		if (result.getState() == 10003001 && result instanceof FollowFansParser) {
			if (result.isSuccess() && adapter != null) {
				adapter.enableAll();
			}
		} else if (result.getState() == 10003002 && result instanceof FollowStatusParser) {
			if (result.isSuccess() && adapter != null) {
				adapter.disableAll();
			}
		} else if (result.getState() == -65501) {
			loadData(0);
		} else if (result.getState() == -65518) {
			if (result instanceof ParseResultHolder) {
				// For these states the holder's extra is cast to TaggedItem; any other type would
				// throw ClassCastException.
				TaggedItem taggedItem = (TaggedItem) ((ParseResultHolder)result).getExtra();
				if (taggedItem != null && adapter != null) {
					adapter.updateComment(taggedItem);
				}

			}
		} else if (result.getState() == -65519) {
			if (result instanceof ParseResultHolder) {
				TaggedItem taggedItem = (TaggedItem) ((ParseResultHolder)result).getExtra();
				if (taggedItem != null && adapter != null) {
					adapter.moveCommentToTop(taggedItem);
				}

			}
		} else if (result.getState() == 20006006) {
			if (result.isSuccess()) {
				// For this state the record to remove is read from the NewsComment extra rather
				// than from a ParseResultHolder.
				Object extra = result.getExtra("NewsComment");
				if (extra instanceof RecordInfo) {
					RecordInfo info = (RecordInfo) extra;
					if (info != null && adapter != null) {
					    adapter.removeComment(info);
					}
				}
			}
		} else if (result.getState() == -65481) {
			if (result instanceof ParseResultHolder) {
				TaggedItem taggedItem = (TaggedItem) ((ParseResultHolder)result).getExtra();
				if (taggedItem != null && adapter != null) {
					adapter.updateLikeState(taggedItem);
				}
			}
		} else if (result.getState() == 20006026) {

		} else if (result.getState() == 20006027) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops results from reaching a destroyed activity.
		if (requestTag != null) {
			RequestDispatcher.getInstance().unregister(requestTag);
		}
		if (adapter != null) {
			adapter.refresh();
		}
	}
}
