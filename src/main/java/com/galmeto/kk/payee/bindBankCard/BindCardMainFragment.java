/*
 * Shows the current bank-card state and offers bind or unbind. On the first start it renders the
 * UserBindBankCardInfo from the arguments. Each later start, such as a return from the bind or
 * unbind page, fetches the info again with BindBankCardRequest and redraws. Bind goes straight to
 * the activity listener, while unbind first asks for confirmation in a dialog. A failed reload
 * closes the page through the activity's back handling.
 */
package com.galmeto.kk.payee.bindBankCard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.BindBankCardRequest;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public class BindCardMainFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = BindCardMainFragment.class.getSimpleName();
    private View rootView;
    private Button bindButton;
    private Button unbindButton;
    private View bindCardImage;
    private TextView bindCardText;
    private View agentCardView;
    private TextView agentCardText;
    private UserBindBankCardInfo bankCardInfo;
    private LoadingProgressDialog progressDialog;
    private OnActionListener listener;
    /**
     * True until the first onStart. onCreate does not run again when the page comes back from the
     * back stack, so later starts see false.
     */
    private boolean firstStart = true;

    /**
     * Implemented by the activity, which swaps in the bind or unbind page.
     */
    interface OnActionListener {
        void onBindClick();
        void onUnbindClick();
    }
    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstStart = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view survives the replace, so a return from another page reuses the same
        // views and initViews does not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_bind_card_main, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        agentCardView = rootView.findViewById(R.id.agent_card_view);
        agentCardText = rootView.findViewById(R.id.agent_card_text);
        bindButton = rootView.findViewById(R.id.bind_card_btn);
        bindButton.setOnClickListener(this);
        unbindButton = rootView.findViewById(R.id.un_bind_card_btn);
        unbindButton.setOnClickListener(this);
        unbindButton.setVisibility(View.GONE);
        bindCardImage = rootView.findViewById(R.id.bind_card_img);
        bindCardText = rootView.findViewById(R.id.bind_card_text);
        progressDialog = new LoadingProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_bind_card_main_title));
        Bundle bundle = getArguments();
        // onActivityCreated runs before onStart, so on the first start the arguments are shown
        // here and onStart then skips the request.
        if (firstStart && bundle != null) {
            bankCardInfo = (UserBindBankCardInfo) bundle.getSerializable(UserBindBankCardInfo.class.getSimpleName());
            showCardInfo(bankCardInfo);
        }
    }

    private void showCardInfo(UserBindBankCardInfo info) {
        // payRoll 1 shows the agent card row with clientTailNumber. bindBankCard 0 shows the bind
        // button and the unbound image; any other value shows the unbind button.
        if (info.payRoll == 1) {
            agentCardView.setVisibility(View.VISIBLE);
            agentCardText.setText(info.clientTailNumber);
        } else {
            agentCardView.setVisibility(View.GONE);
        }
        if (info.bindBankCard == 0) {
            bindButton.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.GONE);
            bindCardImage.setBackground(getResources().getDrawable(R.drawable.kk_bind_bank_card_no));
        } else {
            bindButton.setVisibility(View.GONE);
            unbindButton.setVisibility(View.VISIBLE);
            bindCardImage.setBackground(getResources().getDrawable(R.drawable.kk_bind_bank_card));
        }
        bindCardText.setText(maskCardNumber(info.tailNumber));
    }

    private String maskCardNumber(String tailNumber) {
        StringBuffer masked = new StringBuffer();
        // Three masked groups, then the tail: tail "1234" gives "****  ****  ****  1234". A null
        // tail shows a fourth masked group.
        masked.append("****  ").append("****  ").append("****  ").append(tailNumber == null ? "****  " : tailNumber);
        return masked.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start uses the info passed in the arguments; later starts reload it
        if(!firstStart){
            requestBankCardInfo();
        }
        firstStart = false;
    }

    private void requestBankCardInfo() {
        progressDialog.show();
        // On success the returned info is rendered and the dialog dismissed; on failure the dialog
        // is dismissed and the page is left.
        TaskQueue.getInstance().add(new BindBankCardRequest(response -> {
            if (response.isSuccess()) {
                onBankCardInfoLoaded(response.getData());
            } else {
                onRequestFailed();
            }
        }));
    }

    private void onBankCardInfoLoaded(UserBindBankCardInfo info) {
        progressDialog.dismiss();

        bankCardInfo = info;
        showCardInfo(info);
    }

    private void onRequestFailed() {
        progressDialog.dismiss();
        // This page is the bottom of the back stack, so the activity's default back handling
        // closes the activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bind_card_btn) {
            if (listener != null) {
                listener.onBindClick();
            }
        } else if (view.getId() == R.id.un_bind_card_btn) {
            showUnbindConfirm();
        }
    }

    private void showUnbindConfirm() {
        String message = "";
        // Only payroll cards get the extra message; otherwise the dialog shows just the title.
        if (bankCardInfo.payRoll == 1) {
            message = getString(R.string.kk_payee_confirm_unbind_sub_tip);
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext())
                .setPositiveButtonRes(R.string.kk_payee_unbind_card, dialog -> {
                    if (listener != null) {
                        listener.onUnbindClick();
                    }
                })
                .setTitle(getString(R.string.kk_payee_confirm_unbind_tip));
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.build().show();
    }
}
