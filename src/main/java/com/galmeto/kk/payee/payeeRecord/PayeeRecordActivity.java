/*
 * Lists the user's withdrawal records in pages of 20 and opens a detail screen for a tapped
 * record. onCreate loads page 1 in replace mode. The list's load-more callback advances the page
 * counter and loads the next page in append mode, and the presenter passes that mode back into
 * showRecords. showRecords turns load-more on only while the server's total exceeds the rows held.
 * showError swaps the list for a retry view that restarts from page 1.
 */
package com.galmeto.kk.payee.payeeRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.kk.R;
import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.widget.AnimProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

@PresenterBinding
public class PayeeRecordActivity extends BaseMvpActivity<PayeeRecordView, PayeeRecordPresenter> implements
        OnLoadMoreListener, PayeeRecordAdapter.OnItemClickListener, PayeeRecordView {

    private static final String TAG = PayeeRecordActivity.class.getSimpleName();

    private IRecyclerView recyclerView;
    private PayeeRecordAdapter adapter;
    private TextView emptyText;
    private AnimProgressBar loadingBar;
    /**
     * 1-based number of the last page requested; loadData resets it and onLoadMore advances it
     * before asking for the page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_record);
        initViews();
        loadData();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_imactor_account_record));
        recyclerView = findViewById(R.id.kk_payee_record_recycler_view);
        recyclerView.setRefreshEnabled(false);
        // Load-more starts off and is switched on by showRecords once the total shows that more
        // rows exist.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        emptyText = findViewById(R.id.kk_payee_record_none_text);
        loadingBar = (AnimProgressBar) findViewById(R.id.kk_payee_record_loading_progress);
        adapter = new PayeeRecordAdapter(this);
        recyclerView.setIAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onLoadMore() {
        page++;
        presenter.loadRecords(page, 20, true);
    }

    private void loadData() {
        showLoading();
        page = 1;
        presenter.loadRecords(page, 20, false);
    }

    @Override
    public void onItemClick(int position) {
        // Guards against taps while the adapter is empty, where getRecords returns null.
        if(adapter== null || adapter.getItemCount() ==0) return;
        Intent payeeRecordDetailsIntent = new Intent(this, PayeeRecordDetailsActivity.class);
        // The record travels as a Serializable extra keyed by GetWithdrawList's simple name, the
        // key PayeeRecordDetailsActivity reads back.
        payeeRecordDetailsIntent.putExtra(GetWithdrawList.class.getSimpleName(), (Serializable) adapter.getRecords().get(position));
        payeeRecordDetailsIntent.putExtras(payeeRecordDetailsIntent);
        startActivity(payeeRecordDetailsIntent);
    }

    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.hideAll();
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecords(ArrayList<GetWithdrawList.WithdrawListBean> list, int total, boolean more) {
        hideLoading();
        // A null list only removes the spinner and leaves the screen as it was.
        if(list == null) return;
        if (list.isEmpty()) {
            findViewById(R.id.kk_payee_record_layout).setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.addRecords(list, more);
            // Example with total 45: after page 1 the adapter holds 20, so load-more stays on.
            // After page 3 it holds 45, so load-more is turned off and the no-more footer is
            // shown.
            if (total > adapter.getItemCount()) {
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
            } else {
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        }

    }

    @Override
    public void showError(long errorCode) {
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setVisibility(View.GONE);
        // The retry handler resets to page 1 and reloads in replace mode, which drops any pages
        // already shown.
        loadingBar.setRetryView(ErrorMessages.getMessage(errorCode));
        loadingBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                loadData();
            }
        });
    }
}
