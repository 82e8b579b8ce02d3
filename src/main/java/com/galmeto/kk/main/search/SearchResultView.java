/*
 * Shows paged search-suggestion results for a keyword in a list inside the given container. Each
 * page is fetched through a SearchInterestPresenter, and the results come back through this class
 * as its SearchDetailView. start() must run before anything else: it binds the views and creates
 * the adapter, and only then creates the presenter and hands it to the adapter. search() restarts
 * at page 1 and loadPage() requests the next page; showResult or showError ends the request.
 * Stopping a scroll on the footer fetches more pages until the page count, computed from the
 * total, is reached. The page, pageCount, loading and keyword fields are shared by all these
 * paths.
 */
package com.galmeto.kk.main.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.search.adapter.DefaultSearchAdapter;
import com.galmeto.kk.main.search.result.SearchInterestPresenter;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public class SearchResultView implements AbsListView.OnScrollListener, SearchDetailView {

    /**
     * Built by createAdapter in initViews. With the default adapter each setItems call appends, so
     * pages accumulate until search() clears it.
     */
    protected DefaultSearchAdapter adapter;
    protected ListView resultList;
    protected Activity activity;
    private ArrayList<SearchInterestBean> items = new ArrayList<>();
    /**
     * Each instance has its own presenter. start() creates it, and stop() detaches it.
     */
    private SearchInterestPresenter interestLoader;
    private View loadMoreView;
    private LinearLayout relevantLayout;
    private AnimProgressBar loadingProgress;
    private TextView emptyText;
    private View container;

    /**
     * Mirrors the container's visibility as set by show() and hide(), and is read through
     * isVisible().
     */
    private boolean visible = false;
    /**
     * Set by onScroll when the last visible row is the final row, which, with the footer attached,
     * is the load-more footer.
     */
    private boolean atBottom = false;
    private ProgressBar loadMoreProgress;

    /**
     * Number of the last page requested, counting from 1. It is 0 before any request, because
     * loadPage increments it before asking.
     */
    private int page = 0;
    /**
     * Number of pages in the result set, computed in showResult at 20 results per page.
     */
    private int pageCount = 0;
    /**
     * True from a request until showResult or showError runs; it keeps the scroll listener from
     * starting a second request.
     */
    private boolean loading = false;
    private String keyword;

    public SearchResultView(Activity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    public void start() {
        initViews();
        interestLoader = new SearchInterestPresenter(activity);
        interestLoader.attachView(this);
        adapter.setListener(interestLoader);
    }

    public void stop() {
        interestLoader.detachView();
    }

    protected void initViews() {
        relevantLayout = (LinearLayout) container.findViewById(R.id.search_relevant_layout);
        resultList = (ListView) container.findViewById(R.id.search_relevant_user);
        adapter = createAdapter(activity);
        // The footer is added before setAdapter, the order older ListView versions require for
        // header and footer views.
        addLoadMoreFooter(resultList);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean bean = (SearchInterestBean) parent.getItemAtPosition(position);
                enterRoom(bean);
                // Records the click as a report entry carrying the room id and the list position.
                RemarkReporter.insert2RoomRemark(activity, "45", "4603", bean.getRoomId(), null, String.valueOf(position));
            }
        });
        loadingProgress = (AnimProgressBar) container.findViewById(R.id.loading_progress);
        emptyText = (TextView) container.findViewById(R.id.search_relevant_empty_text);
    }

    /**
     * Override point for subclasses. It builds from the activity field rather than the parameter;
     * both hold the same object when called from initViews.
     */
    protected DefaultSearchAdapter createAdapter(Activity activity) {
        return new DefaultSearchAdapter(this.activity);
    }

    /**
     * If the tapped result is the current user, is an actor (actorTag 1) and the app config
     * reports first launch, this runs the live-application check and shows the start-live poster
     * only if that check passes. Any other result opens the room, tagged with a "Search" channel
     * URL. A null bean does nothing.
     */
    private void enterRoom(SearchInterestBean bean) {
        if (bean != null) {
            if (bean.userId == AppSettings.getInstance().getMyUserId() && bean.actorTag == 1
                    && ConfigManager.getInstance().getAppConfig().isFirstLaunch()) {
                if (LiveApplyHelper.getInstance().checkApply(activity)) {
                    RoomUtils.checkStartLivePoster(activity);
                }
            } else {
                CommonUtil.openRoomWithFrom(activity, bean.userId, bean.getRoomId(),
                        bean.roomSource, bean.screenType, CommonUtil.buildChannelUrl(null, "Search"));
            }
        }
    }

    protected void openUserProfile(long userId, String nickName, boolean isHasCar) {
        CommonUtil.handleAuthEvent(activity, userId, false, false, nickName, isHasCar);
    }

    /**
     * 搜索联想查询
     */
    public void search(String keyword) {
        // 搜索框加载图显示，列表隐藏
        hideResults();

        // Scrolls back to the top and drops the previous keyword's rows before page 1 of the new
        // keyword is requested.
        resultList.smoothScrollToPosition(0);
        adapter.clear();
        // Reset so that loadPage's increment makes this request page 1.
        page = 0;
        loadPage(keyword);
    }

    public void loadPage(final String keyword) {
        this.keyword = keyword;

        // Incremented before the request, so page names the page in flight. A failed request
        // leaves it advanced, and the retry path resets it.
        page++;
        loading = true;
        interestLoader.searchInterest(keyword, page);
    }

    /**
     * Swaps the result area for the loading indicator while a request is pending.
     */
    private void hideResults() {
        relevantLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        loadingProgress.showLoading();
    }

    /**
     * Turns the loading indicator into a retry view showing the error text. A tap clears the list
     * and restarts the last keyword from page 1.
     */
    private void showRetry(String errorInfo) {
        loadingProgress.setRetryView(errorInfo);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("SearchResultView", "txt onClick and retry");
                hideResults();

                adapter.clear();
                page = 0;
                ++page;
                interestLoader.searchInterest(keyword, page);
            }
        });
    }

    /**
     * The footer shows its spinner and hint from the start and stays until the last page arrives.
     * This view also becomes the list's scroll listener.
     */
    private void addLoadMoreFooter(ListView listView) {
        loadMoreView = LayoutInflater.from(activity).inflate(R.layout.kk_room_list_loadmore, null, false);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.loading_more_progress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        TextView loadMoreHint = (TextView) loadMoreView.findViewById(R.id.loading_more_info);
        loadMoreHint.setVisibility(View.VISIBLE);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            visible = true;
            RemarkReporter.insertNormalPage(activity, "46", "99");
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
            visible = false;
            RemarkReporter.insertNormalPage(activity, "46", "97");
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void showResult(ArrayList<SearchInterestBean> beans, int total) {
        loading = false;

        if (loadingProgress.isShown()) {
            loadingProgress.hideAll();
        }

        // A non-null but empty list means no matches: the list is hidden, and tapping the empty
        // text reruns page 1 for the same keyword. A null list falls to the other branch, which
        // only updates the page count.
        if (null != beans && beans.size() == 0) { // 搜索没有相关结果
            relevantLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideResults();
                    page = 0;
                    ++page;
                    interestLoader.searchInterest(keyword, page);
                }
            });
        } else {
            relevantLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.VISIBLE);

            // 计算页数
            pageCount = (int) (Math.ceil(total / 20.0F));
            // 最后一页移除loadmore的footer
            if (page == pageCount) {
                // Pages hold 20 results each. For example, a total of 45 gives ceil(2.25) = 3
                // pages, so the footer comes off when page 3's results arrive.
                resultList.removeFooterView(loadMoreView);
            }

            if (null != beans && beans.size() > 0) {
                // Hands the new page to the adapter; the default adapter appends it to the earlier
                // pages.
                adapter.setItems(beans);
            }
        }
    }

    @Override
    public void showError(String errorInfo) {
        // Clears the pending flag so that a later scroll or the retry view can request again.
        loading = false;
        showRetry(errorInfo);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        Logger.debug("SearchResultView", "onScrollStateChange state = " + state + "isBottom = " + atBottom + "page<count = " + (page < pageCount));
        // More is fetched only when scrolling stops at the footer, pages remain and no request is
        // pending. For example, with page 2 of 3 loaded, the next call requests page 3.
        if (state == SCROLL_STATE_IDLE) {
            if (atBottom && page < pageCount && !loading) {
                loadPage(keyword);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this is true when the footer row is on screen.
        // With 20 rows plus the footer the total is 21, and the last visible position must be 20.
        if (resultList.getLastVisiblePosition() + 1 == totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }
}
