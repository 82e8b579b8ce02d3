/*
 * Asks the user to confirm adding a user picked from a search result, then sends a request on
 * their behalf. It reuses the search screen from SearchActivity but supplies a SearchResultPanel
 * wired to resultListener. The panel's add callback opens a confirmation dialog, and confirming
 * queues a ProfileRequest on TaskQueue. A successful reply closes the dialog, sets RESULT_OK,
 * shows a toast and finishes the activity. The recommendation and history callbacks are left
 * empty, so those sections are never filled on this screen.
 */
package com.galmeto.kk.main.search;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kk.main.search.adapter.CustomServiceAdapter;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.sns.req.ProfileRequest;

import java.util.ArrayList;
import java.util.List;

public class CustomerServceSearchActivity extends SearchActivity {

    private static final String TAG = CustomerServceSearchActivity.class.getSimpleName();
    /**
     * Field initializers run before onCreate, so this listener already exists when super.onCreate
     * reaches initViews and createResultView passes it to the panel.
     */
    private CustomServiceAdapter.OnAddListener resultListener = new CustomServiceAdapter.OnAddListener() {
        @Override
        public void onAddCustomerService(long userId) {
            showAddDialog(userId);
        }
    };
    private Dialog dialog;
    /**
     * Id of the most recent add request. The dialog is built once and then reused, so its positive
     * button reads this field instead of a captured parameter; a later request with another id
     * still sends the right one.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected SearchResultView createResultView(View root) {
        // Factory hook called from SearchActivity.initViews; it swaps in a panel that reports add
        // taps through resultListener.
        return new SearchResultPanel(this, root, resultListener);
    }

    /**
     * Deliberately empty: the presenter's recommended rooms are not shown on this screen.
     */
    @Override
    public void showRecommendList(ArrayList<SearchInterestBean> beanList, String keyword) {
    }

    /**
     * Deliberately empty: the search history is not shown on this screen.
     */
    @Override
    public void showHistoryList(List<String> strings) {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the dialog so it does not stay up once the activity's window is gone.
        dismissDialog();
    }

    private void showAddDialog(long userId) {
        Logger.info(TAG, "showAddCustomerServiceDialog userid = " + userId);
        // Ids of zero or below are logged and ignored, with no dialog shown.
        if (userId <= 0) {
            return;
        }
        this.userId = userId;
        // A dialog that is already showing is dismissed before it is shown again, so repeated taps
        // do not stack it.
        dismissDialog();
        if (dialog == null) {
            dialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.kk_add_customer_service_tip)
                    .setPositiveButtonRes(R.string.kk_count_bind_guard_confirm, new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            deleteCustomerService(CustomerServceSearchActivity.this.userId);
                        }
                    })
                    .setNegativeButtonResNoListener(R.string.kk_deliver_doll_think)
                    .build();
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void deleteCustomerService(long subShopId) {
        Logger.info(TAG, "sendDeleteCustomerService subShopId = " + subShopId);

        // The confirmed id is sent as a ProfileRequest through the shared TaskQueue. Only a
        // successful parse acts; on failure nothing is done here, and the activity stays open.
        TaskQueue.getInstance().add(new ProfileRequest(this, subShopId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser parser) throws Exception {
                if (parser.isSuccess()) {
                    dismissDialog();
                    // RESULT_OK is set before finish() so the calling screen receives it.
                    setResult(Activity.RESULT_OK);
                    CommonUtil.showToast(R.string.kk_add_customer_service_success_tip);
                    finish();
                }
            }
        }));
    }
}
