/*
 * Contract list screen that acts as the MVP view for ContractPresenter. Every resume reloads page
 * 1; pages of 20 arrive in showContracts, which replaces or appends rows and turns load-more on
 * only after a full page. Tapping a contract's check link stores the URL and queries the
 * certificate. A valid certificate opens the URL; an invalid one starts creation, shown by a
 * 5-second countdown dialog that polls once onSignSuccess arrives. certQueryReady, the timer and
 * the single progress dialog are shared across these callbacks, and cancelCountdown resets them.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.kk.R;
import com.galmeto.kk.main.more.contract.ContractPresenter;
import com.galmeto.kk.main.more.sign.SignListAdapter;
import com.galmeto.kk.main.more.sign.SignView;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.struct.SignCertificateBean;
import com.galmeto.meshow.struct.SignListBean;

import java.util.List;

@PresenterBinding
public class SignActivity extends BaseMvpActivity<SignView, ContractPresenter> implements SignView {

    private IRecyclerView recyclerView;
    private AnimProgressBar loadingProgress;

    private TextView titleText;
    private SignListAdapter adapter;
    private CountDownTimer countDownTimer;

    /**
     * One dialog instance reused for both the certificate query and certificate creation messages.
     */
    private LoadingProgressDialog progressDialog;
    private SignCertificateBean certificateBean;
    /**
     * 待查看的合同链接
     */
    private String signQueryId;
    private final int pageSize = 20;
    /**
     * The next page to request: reset to 1 for a reload and incremented after each page is shown.
     */
    private int pageIndex = 1;

    /**
     * Set by onSignSuccess; cleared by cancelCountdown, startCertificateCreation and the timer's
     * onFinish.
     */
    private boolean certQueryReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_sign_activity_layout);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from an opened contract also reloads from page 1.
        refreshList();
    }

    private void initViews() {
        titleText = findViewById(R.id.kk_title_text);
        titleText.setText(R.string.more_user_sign);

        recyclerView = findViewById(R.id.rv_list);
        loadingProgress = findViewById(R.id.loading_progress);

        adapter = new SignListAdapter(this);
        KKRefreshHeaderView headerView = new KKRefreshHeaderView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F));
        headerView.setLayoutParams(layoutParams);
        recyclerView.setRefreshHeaderView(headerView);
        // Load-more starts off and is switched on by showContracts only after a full page.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);

        progressDialog = new LoadingProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignActivity.this.finish();
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList();
            }
        });

        // Requests the current pageIndex, which the previous showContracts has already advanced.
        recyclerView.setOnLoadMoreListener(() -> loadNextPage());

        // Ticks about once a second for 5 s. For example, 3999 ms left shows 3. Polling starts
        // only after onSignSuccess sets certQueryReady. If a poll still reports an invalid
        // certificate, this countdown keeps running.
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (progressDialog.isShowing()) {
                    progressDialog.setMessage(ResourceUtil.getFormattedString(R.string.kk_sign_create_certificate, second));
                }

                if (certQueryReady) {
                    presenter.loadCertificate();
                }

            }

            // If no valid certificate ended the countdown within 5 s, polling stops and the dialog
            // gives way to a non-cancellable notice that creation is still in progress.
            public void onFinish() {
                certQueryReady = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new CommonDialog.Builder(SignActivity.this)
                        .setMessage(R.string.kk_sign_creating_certificate)
                        .setPositiveButtonResNoListener(R.string.kk_know)
                        .setCancelHidden()
                        .setCancelable(Boolean.FALSE)
                        .create()
                        .show();
            }
        };

        adapter.setListener(new SignListAdapter.OnContractClickListener() {
            @Override
            public void onCheckUrlClick(String url) {
                signQueryId = url;
                progressDialog.dismiss();
                progressDialog.setMessage(ResourceUtil.getStringRes(R.string.kk_sign_query));
                progressDialog.show();
                presenter.loadCertificate();
            }

            @Override
            public void onCertificateClick() {
                new CommonDialog.Builder(SignActivity.this)
                        .setMessage(R.string.kk_sign_get)
                        .setPositiveButtonResNoListener(R.string.kk_know)
                        .setCancelHidden()
                        .setCancelable(Boolean.FALSE)
                        .create()
                        .show();

            }
        });
    }

    private void loadNextPage() {
        presenter.loadContracts(pageIndex, pageSize);
    }

    private void reloadFirstPage() {
        // Resetting to 1 makes showContracts replace the rows rather than append them.
        pageIndex = 1;
        presenter.loadContracts(pageIndex, pageSize);
    }


    private void refreshList() {
        // The list stays hidden behind the loading view until showContracts or showSignDate
        // replaces it.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showLoading();
        recyclerView.setVisibility(View.GONE);
        reloadFirstPage();
    }

    @Override
    public void showSignDate(long date) {
        recyclerView.setRefreshing(false);
        loadingProgress.setRetryView(R.string.kk_load_failed);
        loadingProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showContracts(List<SignListBean.ContractListBean> data) {
        recyclerView.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        loadingProgress.hideAll();
        // The first load has pageIndex 1 and replaces the rows, then pageIndex becomes 2; the next
        // load-more appends and pageIndex becomes 3. Exactly 20 rows keeps load-more on, while 7
        // rows turns it off and shows the no-more footer.
        if (pageIndex > 1) {
            adapter.appendContracts(data);
        } else {
            adapter.setContracts(data);
        }

        if (data.size() >= pageSize) {
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        } else {
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
        }
        pageIndex++;
    }


    @Override
    public void showCertificate(SignCertificateBean sign) {
        certificateBean = sign;
        long now = System.currentTimeMillis();
        if (certificateBean != null) {
            //已签约
            if (certificateBean.getStatus() == 2 && certificateBean.getCertEndTime() > now) {
                //有效
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                cancelCountdown();
                new JumpBuilder()
                        .setContext(this)
                        .setTitle(getString(R.string.more_user_sign))
                        .setUrl(signQueryId)
                        .start();
            } else if (!certQueryReady) {
                //无效重新生成
                startCertificateCreation();
            }
        }
    }

    @Override
    public void onCertificateError() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears readiness and any running countdown first, so a restart always begins a full 5-second
     * window with the dialog showing 5. Creation is requested only after the timer starts.
     */
    private void startCertificateCreation() {
        certQueryReady = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        cancelCountdown();
        progressDialog.setMessage(ResourceUtil.getFormattedString(R.string.kk_sign_create_certificate, 5));
        progressDialog.show();
        countDownTimer.start();
        presenter.createCertificate();
    }

    @Override
    public void onSignSuccess() {
        certQueryReady = true;
    }

    @Override
    public void onSignError() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        cancelCountdown();
        new CommonDialog.Builder(this)
                .setMessage(R.string.kk_sign_crate_certificate_fail)
                .setPositiveButton(R.string.kk_retry, dialog -> {
                    startCertificateCreation();
                })
                .setCancelable(Boolean.FALSE)
                .create()
                .show();
    }

    private void cancelCountdown() {
        // Clearing the flag together with cancelling the timer stops any further polling.
        certQueryReady = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Empties the adapter, stops the countdown, closes the dialog and resets paging and
        // certificate state.
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
        cancelCountdown();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        certificateBean = null;
        signQueryId = null;
        pageIndex = 1;
        certQueryReady = false;
    }
}
