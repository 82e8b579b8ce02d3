/*
 * Lists the accounts kept by OpenPlatformManager and lets the user switch to one, remove one or
 * start adding one. The activity registers with RequestDispatcher so that login results come back
 * to onResult. Tapping an account other than the signed-in one shows a loading dialog, stores the
 * account as pendingAccount and starts a login through CloseUtil and LoginManager. In onResult,
 * state -65501 refreshes the list and closes the screen, while state -65420 either starts a safety
 * login or opens the login screen matching the failed account's loginType. AccountAdapter appends
 * an add row or a limit row depending on the list size and reports taps through
 * OnAccountClickListener.
 */
package com.galmeto.kk.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kk.R;
import com.galmeto.kk.account.openplatform.OpenPlatformManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.util.ArrayList;

public class ChangeAccountActivity extends BaseActivity implements ResultCallback {

    /**
     * Id returned by RequestDispatcher.register in onCreate; onDestroy hands it back to unregister
     * so results stop arriving once the activity is gone.
     */
    private String listenerId;

    private IRecyclerView recyclerView;

    private AccountAdapter adapter;

    /**
     * Saved entry whose userId equals the signed-in user, picked out by refreshAccountList;
     * onResult falls back to it when no switch is pending.
     */
    private AccountDbHelper.AccountInfo currentAccount;

    /**
     * Account the user tapped and is switching to; set just before switchAccount and cleared in
     * onResult on state -65501 or in onResume.
     */
    private AccountDbHelper.AccountInfo pendingAccount ;
    private LoadingProgressDialog loadingDialog;
    /**
     * Self id captured on every onResume; onResult compares the id after login against it, so the
     * success toast appears only when the signed-in user really changed.
     */
    private long originalUserId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_room_change_account_activity);
        // Registration happens before any login can start, because LoginManager results reach this
        // screen only through onResult.
        listenerId = RequestDispatcher.getInstance().register(this);


        title(R.string.kk_change_account);

        recyclerView = findViewById(R.id.recycler_view);
        // The whole list comes from a single getAccounts call, so pull-to-refresh and load-more
        // are switched off.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AccountAdapter(this);
        recyclerView.setIAdapter(adapter);
        adapter.setListener(new AccountAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(int position) {
                AccountDbHelper.AccountInfo info = adapter.getAccount(position);
                // A tap on the already signed-in account does nothing; for any other account the
                // dialog is shown first and then the login starts.
                if (AppSettings.getInstance().getUserId() != info.userId) {

                    showChangingDialog();
                    pendingAccount = info;

                    // switch account
                    switchAccount(pendingAccount);
                }
            }

            @Override
            public void onAccountLongClick(int position) {
                AccountDbHelper.AccountInfo info = adapter.getAccount(position);
                // Removal is offered only for accounts other than the signed-in one; after
                // removeAccount the list is rebuilt, which also recomputes the footer row.
                if (AppSettings.getInstance().getUserId() != info.userId) {
                    new CommonDialog.Builder(ChangeAccountActivity.this)
                            .setMessage(R.string.kk_remove_from_list_sure)
                            .setPositiveButton(R.string.kk_remove,
                                    dialog -> {
                                        OpenPlatformManager.getInstance().removeAccount(info.userId);
                                        refreshAccountList();
                                    })
                            .create()
                            .show();
                }
            }

            @Override
            public void onAddClick() {
                CommonUtil.openLogin(ChangeAccountActivity.this);
            }
        });

        // Fills the list once on creation; later refreshes happen after removal and in onResult.
        refreshAccountList();
    }

    public void showChangingDialog() {
        // Any earlier dialog is dismissed first so that only one is ever on screen; back can
        // cancel this one, but a touch outside cannot.
        dismissLoadingDialog();
        loadingDialog = new LoadingProgressDialog(ChangeAccountActivity.this);
        loadingDialog.setMessage(getString(R.string.kk_account_changing));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 切换到目标账号
     */
    private void switchAccount(AccountDbHelper.AccountInfo account) {
        // CloseUtil.login supplies the stored login data: a negative code goes to loginByAccount
        // with the account name, any other code to loginByToken with token, openId and unionId.
        // The outcome arrives later in onResult, not here.
        CloseUtil.login(account, new CloseUtil.OnCloseLoginListener() {
            @Override
            public void onGetLoginInfo(CloseUtil.OpenloginInfo info) {
                if (info.code < 0) {
                    LoginManager.getInstance().loginByAccount(info.account, info.code);
                } else {
                    LoginManager.getInstance().loginByToken(info.code, info.token, info.openId, info.unionId);
                }
            }
        });
    }


    private void refreshAccountList() {
        // Keeps the first entry whose userId matches AppSettings; if none matches, currentAccount
        // keeps its old value. The same list object goes to the adapter, which appends a footer
        // entry to it.
        ArrayList<AccountDbHelper.AccountInfo> accounts = OpenPlatformManager.getInstance().getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            AccountDbHelper.AccountInfo info = accounts.get(i);
            if (info.userId == AppSettings.getInstance().getUserId()) {
                currentAccount = info;
                break;
            }
        }
        adapter.setAccounts(accounts);
    }


    @Override
    protected void onResume() {
        super.onResume();
        originalUserId = CommonSetting.getInstance().getSelfId();
        // If pendingAccount is still set when the screen resumes, it is cleared and a login for
        // currentAccount is started.
        if (pendingAccount != null) {
            pendingAccount = null;
            switchAccount(currentAccount);
        }
    }

    @Override
    public void onResult(ResponseParser parser) throws Exception {
        // Only ParseResultHolder results are handled; every other parser type is ignored.
        if (parser instanceof ParseResultHolder) {
            if (parser.getState() == -65501) {
                dismissLoadingDialog();
                // On this state the pending account becomes the current one before the list is
                // refreshed and the screen finishes.
                currentAccount = pendingAccount;
                pendingAccount = null;
                refreshAccountList();
                finish();
                long currentUserId = CommonSetting.getInstance().getSelfId();
                if (currentUserId != originalUserId)
                    CommonUtil.showToast(R.string.kk_room_change_account_success);
            } else if (parser.getState() == -65420) {
                dismissLoadingDialog();
                // The -65420 case is acted on only while this activity is the top one; otherwise
                // only the dialog is dismissed.
                if (KKCommonApplication.getInstance().isTopActivity(ChangeAccountActivity.this)) {
                    // Boolean.valueOf returns true only for the string "true" in any letter case,
                    // so a null or other flag means no safety verification.
                    Boolean needSafetyVerify = Boolean.valueOf(((ParseResultHolder) parser).getFlag());
                    if (needSafetyVerify) {
                        RoomUtils.startSafeLogin(this, (AbnormalLoginParam) (((ParseResultHolder) parser).getExtra()));
                    } else {
                        // The failed login belongs to pendingAccount when one is set; otherwise it
                        // belongs to currentAccount.
                        AccountDbHelper.AccountInfo failedAccount = pendingAccount != null ? pendingAccount : currentAccount;
                        Logger.debug("rjt", "last login fail type = " + failedAccount.loginType);
                        refreshAccountList();
                        // No login screen is opened while CommonUtil.isLoginBlackShowing() returns
                        // true.
                        if (!CommonUtil.isLoginBlackShowing()) {
                            // Each loginType picks a CommonUtil opener, and all of them receive
                            // AppEnvironment.cacheTimeout. For example, loginType -5 calls
                            // openPhoneLogin, and -2, -3 and -4 share openKkLogin. Unlisted types
                            // open nothing.
                            switch (failedAccount.loginType) {
                                case -2:
                                case -3:
                                case -4:
                                    CommonUtil.openKkLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                case 1:
                                    CommonUtil.openQqLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                case 2:
                                    CommonUtil.openSinaLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                case 20:
                                    CommonUtil.openWeChatLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                case -5:
                                    CommonUtil.openPhoneLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                case 23:
                                    CommonUtil.openAliLogin(this, AppEnvironment.cacheTimeout);
                                    break;
                                default:

                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so no result reaches a
        // destroyed activity.
        RequestDispatcher.getInstance().unregister(listenerId);
        dismissLoadingDialog();
    }


    /**
     * 账号列表适配器
     */
    public static class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static String TAG = AccountAdapter.class.getSimpleName();

        /**
         * Positions passed to these callbacks are adapter positions; onAccountClick and
         * onAccountLongClick resolve them through getAccount.
         */
        public static interface OnAccountClickListener {
            void onAccountClick(int position);

            void onAccountLongClick(int position);

            void onAddClick();
        }

        private OnAccountClickListener listener;

        public void setListener(OnAccountClickListener listener) {
            this.listener = listener;
        }

        /**
         * 账号列表
         */
        private ArrayList<AccountDbHelper.AccountInfo> accounts;
        /**
         * Used only to inflate row layouts in onCreateViewHolder.
         */
        private Context context;

        public AccountAdapter(Context context) {
            this.context = context;
            this.accounts = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the entry's loginType itself. The footer entries carry the values
            // -7758258 and -7758259, and every other value, whatever the login type, becomes an
            // account row.
            return accounts.get(position).loginType;
        }

        public AccountDbHelper.AccountInfo getAccount(int position) {
            return accounts.get(position);
        }

        /**
         * 目前列表中个数为N, 则N < 10时最后一个是添加, N = 10时有提示未加入
         */
        public void setAccounts(ArrayList<AccountDbHelper.AccountInfo> accounts) {
            this.accounts = accounts;
            // Example: with 4 accounts an add row is appended, giving 5 items; with 10 a limit row
            // is appended, giving 11; with more than 10 nothing is appended. The caller's list is
            // changed in place.
            if (this.accounts.size() < 10) {
                AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
                info.loginType = -7758258;
                this.accounts.add(info);
            } else if (this.accounts.size() == 10) {
                AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
                info.loginType = -7758259;
                this.accounts.add(info);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The add row gets AddViewHolder so that onBindViewHolder can attach the add click.
            if (viewType == -7758258) {
                return new AddViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_add, parent, false));
            } else if (viewType == -7758259) {
                // The limit row uses an anonymous holder, and onBindViewHolder binds nothing to
                // it.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_last, parent, false)) {
                };
            } else {
                return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AccountViewHolder) {
                final AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
                accountViewHolder.stateView.setVisibility(View.GONE);
                final AccountDbHelper.AccountInfo info = accounts.get(position);
                // Glide loads the avatar as a bitmap; sex 1 uses the male placeholder, and any
                // other value uses the female one.
                Glide.with(KKCommonApplication.getInstance()).load(info.avatar)
                        .asBitmap()
                        .placeholder(info.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                        .into(accountViewHolder.avatarView);
                accountViewHolder.nameView.setText(info.userName);
                accountViewHolder.userIdView.setText("ID " + info.userId);
                // The state marker is shown only on the row whose userId equals CommonSetting's
                // self id, and is hidden on recycled rows.
                if (CommonSetting.getInstance().getSelfId() == info.userId) {
                    accountViewHolder.stateView.setVisibility(View.VISIBLE);
                } else {
                    accountViewHolder.stateView.setVisibility(View.GONE);
                }
                // The position is captured at bind time and passed unchanged to the listener.
                accountViewHolder.rootView.setOnClickListener((v) -> {
                    if (listener != null) {
                        listener.onAccountClick(position);
                    }
                });
                accountViewHolder.rootView.setOnLongClickListener((v) -> {
                            // Returns true only when a listener handles the long press, so without
                            // one the event is not consumed.
                            if (listener != null) {
                                listener.onAccountLongClick(position);
                                return true;
                            }
                            return false;
                        }
                );
            } else if (holder instanceof AddViewHolder) {
                final AddViewHolder addViewHolder = (AddViewHolder) holder;
                addViewHolder.rootView.setOnClickListener((v) -> {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although the constructor and setAccounts normally set
            // one.
            return accounts == null ? 0 : accounts.size();
        }

    }

    /**
     * Holder for the trailing add row; only its root view is kept, to receive the click.
     */
    static class AddViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        public AddViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
        }
    }

    /**
     * Holder for one saved account row, with views for avatar, name, id and the signed-in marker.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView stateView;
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView userIdView;

        AccountViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            userIdView = itemView.findViewById(R.id.user_id);
            stateView = itemView.findViewById(R.id.state);
        }
    }

}
