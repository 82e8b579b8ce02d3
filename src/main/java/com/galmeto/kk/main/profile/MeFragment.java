/*
 * Profile tab fragment that keeps one inflated root view across view recreation and builds its
 * header and settings rows once. It registers itself with RequestDispatcher under the key
 * MeFragment from onActivityCreated until onDestroy. onResult sorts incoming parsers by type and
 * getState, copies user, family and account fields into AppSettings, and refreshes the panels.
 * onResume reloads the name card for logged-in users and may prompt for phone binding, gated by a
 * stored first-check time and a configured interval in days.
 */
package com.galmeto.kk.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kk.R;
import com.galmeto.kk.account.AccountManager;
import com.galmeto.kk.retrievepw.ForgotPassWordActivity;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.parser.CheckInParser;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.GoldCheckInParser;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.ViewNameCardReq;
import com.galmeto.meshow.room.struct.UserFamilyInfo;

import java.util.Date;

public class MeFragment extends Fragment implements ResultCallback<ResponseParser> {
    private static final String TAG = MeFragment.class.getSimpleName();
    private LoadingProgressDialog loadingDialog;
    /**
     * Set once a cached root is detached and reused. It is never reset, and while it is true
     * onActivityCreated skips building the panels again.
     */
    private boolean viewReused;
    private View rootView;

    private MeSetPanels setPanels;
    private String requestTag;
    private MyInfoHeader topInfoPanel;

    /**
     * userInfo is refreshed from AppSettings in loadUserProfile, while medal is only ever cleared
     * to null in onResult.
     */
    private CloneableRoomState userInfo;
    private UserMedal medal;


    public MeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A cached root still attached to an old parent is detached and returned, since a view can
        // have only one parent. A missing root, or one with no parent, leads to a fresh inflation.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
            viewReused = true;
            view = rootView;
        } else {
            rootView = inflater.inflate(R.layout.kk_activity_me, container, false);
            view = rootView;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check stops repeated onActivityCreated calls from registering twice. onDestroy
        // clears the tag so that a later lifecycle registers again.
        if (requestTag == null) {
            requestTag = RequestDispatcher.getInstance().registerForKey(this, "MeFragment");
        }

        // initViews must run before refreshState and onResume, since both use topInfoPanel and
        // setPanels.
        if (!viewReused) {
            initViews();
            refreshState();
            if (RuntimeConfig.refreshApplyOnCreate) {
                LiveApplyHelper.getInstance().refreshNow();
            }
        }
    }

    private void initViews() {
        loadingDialog = new LoadingProgressDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        View topPanelView = rootView.findViewById(R.id.me_topinfo_group);
        topInfoPanel = new MyInfoHeader(getContext(), topPanelView, loadingDialog);
        View setPanelView = rootView.findViewById(R.id.me_set_group);
        setPanels = new MeSetPanels(getContext(), setPanelView);

    }

    // Loads the current user's name card and passes it to the header
    private void loadUserInfo() {
        TaskQueue.getInstance().add(new ViewNameCardReq(getContext(), AppSettings.getInstance().getUserId(), false, new ResultCallback<UserProfileParser>() {
            @Override
            public void onResult(UserProfileParser data) {
                // Failures are ignored, which leaves the header as it was.
                if (data.isSuccess())
                    topInfoPanel.onNameCardLoaded(data);
            }
        }));
    }

    private void refreshState() {
        Logger.info(TAG, "this is Visitor or not ===========" + AppSettings.getInstance().isVisitor());
        topInfoPanel.refresh();
        setPanels.updateVisibility();
        // Visitors get the header and panel refresh but no cached profile copy.
        if (!AppSettings.getInstance().isVisitor()) {
            loadUserProfile();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The binding prompt needs a logged-in, unbound account and CommonUtil.needsPhoneBinding,
        // and then passes isPhoneCheckDue inside showPhoneCheckDialog.
        if (!AppSettings.getInstance().isVisitor()) {
            loadUserInfo();
            if (!AppSettings.getInstance().isPhoneBound()) {
                if (CommonUtil.needsPhoneBinding()) {
                    showPhoneCheckDialog();
                }
            }
        }

        //刷新stealth状态
        topInfoPanel.updateStealthSwitch();
        RemarkReporter.insertNormalPage(getActivity(), "217", "99");
    }

    //绑定手机弹窗
    private void showPhoneCheckDialog() {
        // The check time is updated before the dialog shows, whichever button is then pressed.
        if (isPhoneCheckDue()) {
            AccountManager.getInstance().updateFirstCheckTime();
            new CommonDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.kk_ask_check_phone))
                    .setPositiveButtonRes(R.string.kk_more_count_check, dialog -> {
                        Intent i = new Intent(getActivity(), ForgotPassWordActivity.class);
                        i.putExtra("phoneSmsType", 40000025);
                        startActivity(i);
                    }).setNegativeButtonResNoListener(R.string.kk_next_time).build().show();
        }
    }

    /**
     * Returns true only when a real timestamp is stored and its interval has passed. A stored 0
     * returns false. A stored -1 calls updateFirstCheckTime and returns false. An interval of -1
     * never counts as due.
     */
    private boolean isPhoneCheckDue() {

        long lastFirstCheckTime = AccountManager.getInstance().getFirstCheckTime();
        boolean isFirstCheckTimeDue = false; //第一次验证未到期
        if (lastFirstCheckTime != 0) {
            if (lastFirstCheckTime == -1) {
                AccountManager.getInstance().updateFirstCheckTime();
            } else {
                //本地记录有验证时间 判断是否到期
                int interval = ConfigManager.getInstance().getAppConfig().getPhoneCheckInterval();
                if (interval == -1) {
                    isFirstCheckTimeDue = false;
                } else {
                    // interval is in days. Multiplying by 1000L makes the arithmetic long: 7 days
                    // adds 604,800,000 ms, and 25 days (2,160,000,000 ms) would overflow int. At
                    // the exact due instant before is false, so the check counts as due.
                    Date checkTime = new Date(lastFirstCheckTime + interval * 1000L * 60 * 60 * 24);
                    Date currtentTime = new Date(System.currentTimeMillis());
                    if (currtentTime.before(checkTime)) {
                        isFirstCheckTimeDue = false;
                    } else {
                        isFirstCheckTimeDue = true;
                    }
                }
            }
        }
        return isFirstCheckTimeDue;
    }

    @Override
    public void onPause() {
        super.onPause();
        RemarkReporter.insertNormalPage(getActivity(), "217", "97");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadUserProfile() {
        Logger.verbose(TAG, "setUserInfo");

        userInfo = AppSettings.getInstance().getUserInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and nulling the tag pairs with the null check in onActivityCreated. The
        // dialog is dismissed so that it does not outlive the fragment.
        RequestDispatcher.getInstance().unregister(requestTag);
        requestTag = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }


    @Override
    public void onResult(ResponseParser data) {
        // ParseResultHolder results are switched on state, and every other parser goes through the
        // chain below.
        if (data instanceof ParseResultHolder) {
            switch (data.getState()) {
                case -65516:
                    medal = null;
                    refreshState();
                    topInfoPanel.updateStealthSwitch();
                    break;
                case -65501:
                    refreshState();
                    break;
                case -65450:
                    if (!AppSettings.getInstance().isVisitor()) {
                        refreshState();
                    }
                    break;
                case 10001008:
                    // The extra must be a non-null UserBean. A gender of -1, or an empty account
                    // or empty follow ids, leaves the stored values untouched.
                    UserBean resultHolder = (UserBean) ((ParseResultHolder) data).getExtra();
                    if (resultHolder.getGender() != -1) {
                        AppSettings.getInstance().setGender(resultHolder.getGender());
                    }

                    String fromId = resultHolder.getAccount();
                    if (!TextUtils.isEmpty(fromId)) {
                        AppSettings.getInstance().setAccount(fromId);
                    }

                    if (!TextUtils.isEmpty(resultHolder.getFollowIds())) {
                        AppSettings.getInstance().setFollowIds(resultHolder.getFollowIds());
                    }
                    refreshState();
                    break;
                case 202:
                    ParseResultHolder result = (ParseResultHolder) data;
                    if (result.isSuccess()) {
                        // A successful result's extra must be an ApiResponseData, which is handed
                        // to the header.
                        topInfoPanel.onFileDownloadComplete((ApiResponseData) result.getExtra());
                    }
                    break;
                default:
                    break;
            }

        } else if ((data.getState() != 51010303 || !(data instanceof GoldCheckInParser))
                && (data.getState() != 51010302 || !(data instanceof CheckInParser))) {
            // Parsers with state 51010303 that are GoldCheckInParser, or with state 51010302 that
            // are CheckInParser, skip this whole chain. The same states from other parser types
            // still fall through.
            if (data.getState() == 10005057) {
                // Passes the response code to the header, whether or not it is zero.
                topInfoPanel.onRequestFinished(data.getCode());
            } else if (data.getState() != 20010013 && data.getState() != 10091) {
                if (data.getState() == 10008006) {
                    if (data.isSuccess()) {
                        // Unchecked cast, so this state must come from a
                        // GenericParser<UserFamilyInfo>. memberGrade is copied only when roleType
                        // is 3.
                        UserFamilyInfo familyInfo = ((GenericParser<UserFamilyInfo>) data).getData();
                        if (familyInfo != null) {
                            int familyId = familyInfo.familyId;
                            AppSettings.getInstance().setFamilyId(familyId);
                            AppSettings.getInstance().setFamilyName(familyInfo.familyName);
                            AppSettings.getInstance().setMemberState(familyInfo.memberState);
                            if (AppSettings.getInstance().getRoleType() == 3) {
                                AppSettings.getInstance().setMemberGrade(familyInfo.memberGrade);
                            }
                        }
                    }
                } else if (data.getState() == 10008007) {
                    // A zero code clears medal, and other codes only log.
                    if (data.getCode() == 0) {
                        Logger.info(TAG, "apply quit family >>> ok ");
                        medal = null;
                    } else {
                        Logger.info(TAG, "apply join family >>> error ");
                    }
                } else if (data.getState() == 10008021) {
                    if (data.getCode() == 0) {
                        // A name card reload follows only for code 0 and roleType 3.
                        if (AppSettings.getInstance().getRoleType() == 3) {
                            loadUserInfo();
                        }
                    }
                } else if (data.getState() == 10005002) {
                    // Codes 0 and 30001047 both update gender and follow ids from the profile
                    // extra, but the account is copied only for code 0. Unlike state 10001008,
                    // these checks test for null, not emptiness.
                    if (data.getCode() == 0 || data.getCode() == 30001047) {
                        UserBean user = (UserBean) data.getExtra("profile");
                        if (user != null) {
                            if (user.getGender() != -1) {
                                AppSettings.getInstance().setGender(user.getGender());
                            }
                            if (data.getCode() == 0) {
                                String fromId = user.getAccount();
                                if (fromId != null) {
                                    AppSettings.getInstance().setAccount(fromId);
                                }
                            }
                            if (user.getFollowIds() != null) {
                                AppSettings.getInstance().setFollowIds(user.getFollowIds());
                            }
                            refreshState();
                        }
                    }
                } else if (data.getState() == 10001043) {
                    // Here too the dialog still depends on isPhoneCheckDue.
                    if (data.isSuccess() && CommonUtil.needsPhoneBinding()) {
                        showPhoneCheckDialog();
                    }
                }
            } else {
                Logger.info(TAG, "onMsg->NATIVE_REFRESH_MONEY/HTTP_GET_USER_FIRST_RECHARGE_INFO");
            }
        }
    }


}
