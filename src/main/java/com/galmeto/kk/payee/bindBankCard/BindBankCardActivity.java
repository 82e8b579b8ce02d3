/*
 * Hosts the payee bank-card flow in one container: a main page that shows the card state, a page
 * for entering a new card number, and a page for unbinding with a verification code requested for
 * the user's phone. The main page reports bind and unbind choices through a listener, and the
 * activity swaps in the matching fragment on the back stack. The intent extras feed the main and
 * bind pages. The unbind page gets only a flag saying whether it was opened within the last
 * minute. Each page sets the activity title when attached, and the unbind page leaves through
 * popBackStack.
 */
package com.galmeto.kk.payee.bindBankCard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;

public class BindBankCardActivity extends BaseFragmentActivity {

    /**
     * Created with the activity so that initViews can attach its listener before the first
     * transaction; it stays at the bottom of the back stack.
     */
    private Fragment currentFragment = new BindCardMainFragment();
    private FragmentManager fragmentManager;
    private TextView titleText;
    private View leftButton;
    /**
     * Set for one minute each time the unbind page opens. The value passed to the page is read
     * before it is set, so the first opening sends a code and a reopening within the minute does
     * not.
     */
    private boolean isInOneMinute = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_bind_card);
        fragmentManager = getSupportFragmentManager();
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Drops any pending reset of isInOneMinute so it cannot run after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initViews() {
        leftButton = findViewById(R.id.left_bt);
        titleText = findViewById(R.id.kk_title_text);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        BindCardMainFragment fragment = (BindCardMainFragment) currentFragment;
        fragment.setActionListener(new BindCardMainFragment.OnActionListener() {
            @Override
            public void onBindClick() {
                showBindCardInput();
            }

            @Override
            public void onUnbindClick() {
                showUnbindCardPage();
            }
        });
        // The same extras go to the main and bind pages, and each reads its own serialized object
        // under that class's simple name.
        Bundle bundle = getIntent().getExtras();
        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, currentFragment, BindCardMainFragment.TAG);
        transaction.commit();
    }

    /**
     * Overload taking a String, so the fragments' calls set the custom title view rather than the
     * window title.
     */
    public void setTitle(@NonNull String title) {
        titleText.setText(title);
    }

    private void showBindCardInput() {
        BindCardFragment fragment = new BindCardFragment();
        Bundle bundle = getIntent().getExtras();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, fragment, BindCardFragment.TAG);
        transaction.addToBackStack(BindCardFragment.TAG);
        transaction.commit();
    }

    private void showUnbindCardPage() {
        UnbindCardFragment fragment = new UnbindCardFragment();
        Bundle bundle = new Bundle();
        // Written before isInOneMinute is set below, so the page sees the state left by the
        // previous opening.
        bundle.putBoolean("is_in_1m", isInOneMinute);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, fragment, UnbindCardFragment.TAG);
        transaction.addToBackStack(UnbindCardFragment.TAG);
        transaction.commit();
        // A verification code was just requested; block a new request for one minute
        isInOneMinute = true;
        // Clearing first restarts the 60000 ms window on every opening, so an earlier reset cannot
        // end it early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInOneMinute = false;
            }
        }, 60000);
    }

    @Override
    public void onBackPressed() {
        CommonUtil.hideSoftInputForActivity((Context) this);
        // While the unbind page is present, Back shows a dialog whose button pops that page. Other
        // pages use the default handling, which pops the stack or, from the main page, closes the
        // activity.
        if (fragmentManager.findFragmentByTag(UnbindCardFragment.TAG) != null) {
            showNotExistDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Used by the unbind page to leave without going through the back-button dialog.
     */
    public void popBackStack() {
        fragmentManager.popBackStack();
    }

    private void showNotExistDialog() {
        new CommonDialog.Builder(this)
                .setMessageRes(R.string.kk_skill_not_exist)
                .setPositiveButtonRes(R.string.kk_s_i_know, dialog -> fragmentManager.popBackStack())
                .setCancelHidden()
                .build()
                .show();
    }
}
