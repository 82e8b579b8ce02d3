/*
 * Shows every user that matches a keyword, one page at a time, in a list whose footer loads more.
 * The keyword comes from the "key" intent extra. SearchInterestPresenter answers each loadPage
 * request through showResult or showError. currentPage, pageCount and isLoading together ensure
 * that a scroll to the bottom asks for one next page at a time, and that a failed page is asked
 * for again on retry.
 */
package com.galmeto.kk.main.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kk.R;
import com.galmeto.kk.main.search.adapter.DefaultSearchAdapter;
import com.galmeto.kk.main.search.result.SearchInterestPresenter;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SearchDetailView {

    private static final String TAG = SearchDetailActivity.class.getName();
    private ListView listView;
    private String keyword;
    private DefaultSearchAdapter adapter;
    private AnimProgressBar loadingProgress;
    private boolean isAtBottom = false;
    /**
     * The last page requested. It is pre-incremented in loadPage, so the first request asks for
     * page 1.
     */
    private int currentPage = 0;
    /**
     * Total pages, worked out from the count in the most recent result.
     */
    private int pageCount = 0;
    /**
     * Set while a request is in flight so scrolling does not send a second one.
     */
    private boolean isLoading = false;
    private SearchInterestPresenter presenter;
    private View footerView;
    private ProgressBar loadMoreProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_search_detail);
        initViews();
        keyword = getIntent().getStringExtra("key");
        presenter = new SearchInterestPresenter(this);
        presenter.attachView(this);
        // The adapter comes from initViews, so initViews must run before this line.
        adapter.setListener(presenter);
        loadPage(keyword);
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "47";
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached before the fields are cleared, so late replies are not
        // delivered to this view.
        presenter.detachView();
        adapter = null;
        presenter = null;
    }

    private void loadPage(String key) {
        isLoading = true;
        // Pre-increment: from 0 this asks for page 1, then 2, and so on. showError undoes the step
        // when a page fails.
        presenter.searchInterest(key, ++currentPage);
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDetailActivity.this.finish();
            }
        });

        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.relevant_user_text);

        listView = (ListView) findViewById(R.id.search_result_list);
        adapter = new DefaultSearchAdapter(this);
        // The footer is added before setAdapter, which older ListView versions require.
        addLoadMoreFooter(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean bean = (SearchInterestBean) parent.getItemAtPosition(position);
                openRoom(bean);
            }
        });
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        // The list stays hidden behind the loading indicator until the first result arrives.
        listView.setVisibility(View.GONE);
    }

    private void addLoadMoreFooter(ListView listView){
        footerView = LayoutInflater.from(this).inflate(R.layout.kk_room_list_loadmore, null, false);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.loading_more_progress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        ((TextView)footerView.findViewById(R.id.loading_more_info)).setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
    }

    private void openRoom(SearchInterestBean bean) {
        if(bean != null){
            CommonUtil.openRoomWithFrom(this, bean.getRoomId(), bean.getRoomId(), bean.roomSource, bean.screenType, CommonUtil.buildChannelUrl(null, "Search.More"));
        }
    }

    private void showRetryView(String msg) {
        listView.setVisibility(View.GONE);
        loadingProgress.setRetryView(msg);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(keyword);
            }
        });
    }

    @Override
    public void showResult(ArrayList<SearchInterestBean> beanList, int total) {
        if(loadingProgress.isShown()){
            loadingProgress.hideAll();
        }
        isLoading = false;
        // Pages are worked out as total / 20 rounded up; total 45 gives 2.25, so 3 pages. Once
        // currentPage reaches that count the footer is removed, so the list shows no more loading
        // row.
        pageCount = (int) Math.ceil(total / 20f);
        if(currentPage >= pageCount){
            listView.removeFooterView(footerView);
        }
        listView.setVisibility(View.VISIBLE);
        // A null or empty page leaves the adapter untouched.
        if(beanList != null && beanList.size() > 0){
            adapter.setItems(beanList);
        }
    }

    @Override
    public void showError(String errorMsg) {
        isLoading = false;
        // Steps the page back so the retry, or the next scroll, asks for the same page again.
        currentPage--;
        showRetryView(errorMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_back:
                onBackPressed();
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        AppLog.logDebug(TAG, "onScrollStateChange state = " + scrollState + "isBottom = " + isAtBottom+ "page<count = " + (currentPage < pageCount));
        // A new page loads only when scrolling stops at the bottom, more pages remain and no
        // request is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtBottom && currentPage < pageCount && !isLoading) {
            loadPage(keyword);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total includes the footer row, so the end of the list is reached when the footer is
        // the last visible row.
        if (listView.getLastVisiblePosition() + 1 == totalItemCount) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
    }
}
