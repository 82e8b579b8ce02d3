/*
 * Collects a new bank card number, shows it in groups for reading, and submits it after a
 * confirmation dialog. The cardholder name comes from the UserVerifyInfo in the arguments. The
 * watcher reformats the text on every edit and enables the confirm button once the formatted text
 * is long enough. Confirming shows the name and number, then sends the number without spaces. Any
 * reply closes the page through the activity's back handling, which returns to the main page and
 * makes it reload the card info.
 */
package com.galmeto.kk.payee.bindBankCard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.VerifyCodeRequest;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

public class BindCardFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = BindCardFragment.class.getSimpleName();
    private View rootView;

    private TextView nameText;
    private String realName;
    private EditText cardNumberEdit;
    private Button confirmButton;
    private LoadingProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in the field and reused when the fragment comes back, so initViews runs
        // only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_bind_card, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        // The arguments are the activity's intent extras; without them the page cannot show the
        // cardholder name, so it fails at once.
        if (getArguments() == null) {
            throw new RuntimeException("bind card bundle null");
        }
        UserVerifyInfo info = (UserVerifyInfo) getArguments().getSerializable(UserVerifyInfo.class.getSimpleName());
        realName = info.certName;
        nameText = rootView.findViewById(R.id.bank_card_name_content);
        cardNumberEdit = rootView.findViewById(R.id.bank_bind_edit);
        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
        confirmButton = rootView.findViewById(R.id.bind_card_btn);
        // Starts disabled with the grey background; from then on afterTextChanged keeps the
        // enabled state and the background in step.
        confirmButton.setEnabled(false);
        confirmButton.setBackground(getResources().getDrawable(R.drawable.kk_btn_circle_cccccc_3_solid_bg));
        progressDialog = new LoadingProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        nameText.setText(realName);
        confirmButton.setOnClickListener(this);
        // A click on the root hides the keyboard only when the root's id is bind_card_root, as
        // checked in onClick.
        rootView.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_bind_card_title));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bind_card_btn) {
            showConfirmDialog();
        } else if (view.getId() == R.id.bind_card_root) {
            CommonUtil.hideSoftInputForActivity(getContext());
        }
    }

    private void showConfirmDialog() {
        // The number is shown with its spaces, as typed; only the request strips them.
        String message = String.format(getString(R.string.kk_payee_bank_icbc_format), realName + " ")+"\n\n"+cardNumberEdit.getText().toString()+"\n"+getContext().getString(R.string.kk_payee_bank_card_confirm_tip);
        new CommonDialog.Builder(getContext())
                .setTitle(getString(R.string.kk_payee_bank_dialog_title))
                .setPositiveButtonRes(R.string.kk_payee_bank_card_confirm, dialog -> submitBindCard())
                .setMessage(message)
                .build()
                .show();
    }


    // Formats the card number into groups of four digits separated by spaces
    private TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) {
                return;
            }
            // Rebuilds the text. Spaces are kept only at indexes 4, 9, 14 and 19. Whenever the
            // builder reaches a length that is a multiple of five without ending in a space, a
            // space goes in before its last character, so typing "12345" yields "1234 5".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                if (i != 4 && i != 9 && i != 14 && i != 19 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    if ((sb.length() % 5) == 0 && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // setText re-enters this watcher; the rebuilt text then equals the input, so this
            // check ends the recursion.
            if (!sb.toString().equals(s.toString())) {
                // The cursor goes just after the edited character. On an insert that lands on a
                // separator, it moves one further. On a deletion, it steps back to the edit point.
                // A dropped space can leave the text shorter than that; the cursor then ends it.
                int index = start + 1;
                // Typing the fifth digit at start 4 gives "1234 5": index starts at 5, the
                // character at index 4 is the new space and before is 0, so index becomes 6, the
                // end of the text.
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        cardNumberEdit.setText(sb.subSequence(0, sb.length() - 1));
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                cardNumberEdit.setText(sb.toString());
                cardNumberEdit.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // In the formatted text a length of 23 is four groups of four and a fifth of three, so
            // at least 19 digits.
            if (cardNumberEdit.getText().length() >= 23) {
                confirmButton.setEnabled(true);
                confirmButton.setBackground(getResources().getDrawable(R.drawable.kk_sign_in_recycler_foot_take_bg));
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setBackground(getResources().getDrawable(R.drawable.kk_btn_circle_cccccc_3_solid_bg));
            }
        }
    };

    private void submitBindCard() {
        progressDialog.show();
        // Spaces are removed so the request carries digits only. The loading dialog is dismissed
        // in the callback on either outcome.
        TaskQueue.getInstance().add(new VerifyCodeRequest(getContext(), cardNumberEdit.getText().toString().replace(" ", ""), new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(@NonNull SimpleParser response) throws Exception {
                progressDialog.dismiss();
                if (response.isSuccess()) {
                    CommonUtil.showToast(getString(R.string.kk_payee_bank_card_success));
                } else {
                    CommonUtil.showToast(getString(R.string.kk_payee_bank_card_failed));
                }
                // Back from this page pops it, since the unbind page is not present. The main page
                // then starts again and requests fresh card info.
                getActivity().onBackPressed();
            }
        }));
    }
}
