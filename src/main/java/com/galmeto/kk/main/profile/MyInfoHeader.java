/*
 * Fills in a profile header that lives inside a view hierarchy supplied by the caller, reading all
 * user data from the AppSettings singleton. The constructor looks up the views and sets their
 * visibility from the guest flag. The owner then drives updates through refresh(),
 * onNameCardLoaded(), onFileDownloadComplete() and onRequestFinished(). loadAvatar(),
 * onFileDownloadComplete() and onNameCardLoaded() share one cache path, the avatar cache directory
 * plus the URL's hashCode(). A download queued by loadAvatar() is written to that path, and the
 * completion callback later shows it. The stealth toggle shows the loading dialog and queues an
 * AutoLoginRequest; onRequestFinished() then closes the dialog.
 */
package com.galmeto.kk.main.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.main.mynamecard.MyNameCardEdit;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.AutoLoginRequest;

import java.io.File;

/**
 * Handles clicks for the header's own views and the edit and charge buttons, all registered in
 * initViews().
 */
class MyInfoHeader implements View.OnClickListener {
    private static final String TAG = MyInfoHeader.class.getSimpleName();
    private Context context;
    private View rootView;

    private View baseInfoView;
    private TextView nameView;
    private View headTop;
    private WearAvatarView avatarView;
    private TextView loginRegisterView;
    private ImageView richLevelView;
    private ImageView richImageStart;
    private TextView stealthSwitchView;
    private TextView moneyView;
    /**
     * May be null; showLoadingDialog() and dismissLoadingDialog() check for that before using it.
     */
    private LoadingProgressDialog loadingDialog;

    MyInfoHeader(Context context, View rootView, LoadingProgressDialog loadingDialog) {
        this.context = context;
        this.rootView = rootView;
        this.loadingDialog = loadingDialog;
        // rootView must already contain every id looked up here, because the listeners are
        // attached right after the lookups without null checks.
        initViews();
    }

    private void initViews() {
        baseInfoView = rootView.findViewById(R.id.me_base_info);
        nameView = (TextView) rootView.findViewById(R.id.name_tv);
        headTop = rootView.findViewById(R.id.head_top);
        avatarView = (WearAvatarView) rootView.findViewById(R.id.wav_layout);
        loginRegisterView = (TextView) rootView.findViewById(R.id.me_tv_login_register);
        richLevelView = (ImageView) rootView.findViewById(R.id.rich_or_actor_lv);
        richImageStart = (ImageView) rootView.findViewById(R.id.rich_image_start);
        stealthSwitchView = (TextView) rootView.findViewById(R.id.me_stealth_switch);

        loginRegisterView.setOnClickListener(this);
        stealthSwitchView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        moneyView = (TextView) rootView.findViewById(R.id.money);
        rootView.findViewById(R.id.edit).setOnClickListener(this);
        rootView.findViewById(R.id.charge_btn).setOnClickListener(this);

        // Sets the initial layout before any data arrives; refresh() applies the same call again
        // later.
        updateLoginState(AppSettings.getInstance().isGuest());
    }

    /**
     * In guest mode it hides the profile block and the stealth switch, and shows the login entry
     * with a default avatar. Logged-in mode shows the profile block but leaves the stealth switch
     * to updateStealthSwitch().
     */
    private void updateLoginState(boolean isGuest) {
        if (isGuest) {
            // 游客模式,显示登陆入口
            baseInfoView.setVisibility(View.GONE);
            loginRegisterView.setVisibility(View.VISIBLE);
            stealthSwitchView.setVisibility(View.GONE);
            headTop.setVisibility(View.VISIBLE);
            avatarView.getAvatarView().setImageResource(R.drawable.kk_head_avatar_nosex_w);
            // Clears the decoration layer drawn over the avatar, so no earlier user's frame stays
            // on screen.
            avatarView.updateAvatarLayout(false).setImageResource(R.color.transparent);
        } else {
            baseInfoView.setVisibility(View.VISIBLE);
            loginRegisterView.setVisibility(View.GONE);
            headTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.charge_btn: // 充值
                // The tag is stored before the payment screen opens, so code that reads it from
                // CommonSetting sees it during this payment flow.
                CommonSetting.getInstance().setTagP("100");
                CommonUtil.openPaymentMethods(context);
                RemarkReporter.insertNormalPage(context, "217", "21705");
                break;

            case R.id.edit: {// 点击编辑名片
                Intent cardEdit = new Intent(context, MyNameCardEdit.class);
                context.startActivity(cardEdit);
            }
                break;

            case R.id.me_stealth_switch:
                showLoadingDialog(R.string.kk_stealth_switch);
                // Only the dialog is shown here; it is closed in onRequestFinished(), which the
                // owner must call when this request finishes.
                TaskQueue.getInstance().add(new AutoLoginRequest(context));
                break;

            case R.id.me_tv_login_register:// 注册登陆
                context.startActivity(new Intent(context, UserLogin.class));
                break;

            case R.id.name_tv:
            case R.id.wav_layout:
                // 游客模式点击头像或者名称为登陆
                if (AppSettings.getInstance().isGuest()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                } else {
                    // 点击自己的头像
                    CommonUtil.handleAuthEvent(context,
                            AppSettings.getInstance().getUserId(), false, false,
                            AppSettings.getInstance().getAvatarUrl(),
                            AppSettings.getInstance().isUserReady());

                    // Both views share this branch, so the report code is chosen by the clicked
                    // id: 21701 for the name, 21702 for the avatar.
                    if (v.getId() == R.id.name_tv) {
                        RemarkReporter.insertNormalPage(context, "217", "21701");
                    } else {
                        RemarkReporter.insertNormalPage(context, "217", "21702");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showLoadingDialog(int messageId) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(context.getString(messageId));
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Meant to be called by the owner whenever the stored user data may have changed; the money
     * text updates for guests too.
     */
    void refresh() {
        moneyView.setText(CommonUtil.formatNumber(AppSettings.getInstance().getMoney()));

        updateLoginState(AppSettings.getInstance().isGuest());

        // user info
        if (!AppSettings.getInstance().isGuest()) {
            loadAvatar();
        }
    }

    /**
     * Picks a cached file, then a queued download, then a default drawable. Example: a non-empty
     * URL with mounted storage maps to avatarCacheDir + url.hashCode(). If that file exists it is
     * shown at once. Otherwise the download goes to the same path and the no-sex default is shown
     * until onFileDownloadComplete() swaps it.
     */
    private void loadAvatar() {
        String url = AppSettings.getInstance().getAvatarUrl();
        UserBean userBean = AppSettings.getInstance().getUserBean();

        if (!TextUtils.isEmpty(url) && CommonUtil.isSdCardMounted()) {
            String targetFile = AppEnvironment.avatarCacheDir + url.hashCode();
            File file = new File(targetFile);
            if (file.exists()) {
                avatarView.getAvatarView().setImageURI(Uri.parse(targetFile));
            } else {
                // 下载头像,期间使用默认头像
                ApiResponseData response = new ApiResponseData(url, file.getAbsolutePath());
                ThirdPartyAuth.getInstance().addTask(response);
                avatarView.getAvatarView().setImageResource(R.drawable.kk_head_avatar_nosex_w);
            }
        } else {
            // Fallback when the URL is empty or storage is not mounted: sex 1 picks the men
            // drawable and any other value the women drawable.
            if (null != userBean) {
                if (userBean.getSex() == 1) {
                    avatarView.getAvatarView().setImageResource(R.drawable.kk_head_avatar_men);
                } else {
                    avatarView.getAvatarView().setImageResource(R.drawable.kk_head_avatar_women);
                }
            } else {
                avatarView.getAvatarView().setImageResource(R.drawable.kk_head_avatar_nosex_w);
            }
        }
        loginRegisterView.setVisibility(View.GONE);
        if (userBean != null) {
            nameView.setText(userBean.getNickName());
        }
        // updateLevelIcons() dereferences its argument right away, so it expects a non-null bean.
        updateLevelIcons(userBean);
    }

    /**
     * With a badge, the badge icon takes richLevelView and the rich level moves to richImageStart.
     * Without one, the rich level uses richLevelView and richImageStart is hidden.
     */
    private void updateLevelIcons(UserBean userBean) {
        if (userBean.hasLevelBadge()) {
            int ghostLevel = ResourceUtil.getActorLevelIconResId(userBean.levelBadgeId);
            // A lookup result of -1 means no resource was found for the badge id, so the view is
            // hidden instead of being given an invalid resource.
            if (ghostLevel != -1) {
                richLevelView.setVisibility(View.VISIBLE);
                richLevelView.setImageResource(ghostLevel);
            } else {
                richLevelView.setVisibility(View.GONE);
            }
            ResourceUtil.loadRichLevelIcon(userBean.getRichLevel(), userBean.getUserId(), richImageStart);
        } else {
            ResourceUtil.loadRichLevelIcon(userBean.getRichLevel(), userBean.getUserId(), richLevelView);
            richImageStart.setVisibility(View.GONE);
        }
    }

    void onFileDownloadComplete(ApiResponseData respData) {
        Logger.verbose(TAG, "onMsg->FILE_DOWNLOAD_COMPLETE");
        String avatar = AppSettings.getInstance().getAvatarUrl();

        // Acts only when the finished URL equals the current avatar URL, so downloads of other
        // files and of an avatar that has since changed are ignored.
        if (!AppSettings.getInstance().isGuest() && !TextUtils.isEmpty(avatar)
                && avatar.equals(respData.getUrl())) {
            String targetFile = AppEnvironment.avatarCacheDir + avatar.hashCode();
            File file = new File(targetFile);

            if (file.exists() && avatarView != null && avatarView.getAvatarView() != null) {
                Logger.verbose(TAG, "FILE_DOWNLOAD_COMPLETE---setImageURI----" + targetFile);
                avatarView.getAvatarView().setImageURI(Uri.parse(targetFile));
            }

        }
    }

    void onNameCardLoaded(UserProfileParser retObj) {
        // Only a card whose user id equals the logged-in id is applied, since this header shows
        // the user's own profile.
        if (retObj.user != null) {
            CloneableRoomState userCard = retObj.user;

            if (userCard != null && userCard.getUserId() == AppSettings.getInstance().getUserId()) {
                String avatar = userCard.getAvatarUrl();

                Logger.verbose(TAG, "avatar---" + avatar);
                if (!AppSettings.getInstance().isGuest() && !TextUtils.isEmpty(avatar)) {
                    String targetFile = AppEnvironment.avatarCacheDir + avatar.hashCode();
                    File file = new File(targetFile);
                    if (file.exists() && avatarView != null && avatarView.getAvatarView() != null) {
                        Logger.verbose(TAG, "HTTP_VIEW_NAMECARD---setImageURI---" + targetFile);
                        avatarView.getAvatarView().setImageURI(Uri.parse(targetFile));
                    }
                }
                // Copies the card's avatar value into the shared user bean in AppSettings, so
                // later reads of that bean see the value from this card.
                AppSettings.getInstance().getUserBean().setAvatar(userCard.getAvatar());
                avatarView.updateAvatarLayout(false).setImageResource(R.color.transparent);
                // The card object is passed where a UserBean is expected, so the same badge and
                // rich-level layout rules apply to it.
                updateLevelIcons(userCard);
                updateStealthSwitch();
            }
        }
    }

    /**
     * The switch is shown only in stealth mode; the stealth-hidden flag then picks which of the
     * two labels it shows.
     */
    void updateStealthSwitch() {
        if (stealthSwitchView == null || stealthSwitchView == null) {
            return;
        }

        if (AppSettings.getInstance().isStealthMode()) {
            stealthSwitchView.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance().isStealthHidden()) {
                stealthSwitchView.setText(context.getString(R.string.kk_me_uninvisible));
            } else {
                stealthSwitchView.setText(context.getString(R.string.kk_me_invisible));
            }
        } else {
            stealthSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is closed for any result code; only code 0 refreshes the switch, so on failure it
     * keeps its previous state.
     */
    void onRequestFinished(long resultCode) {
        dismissLoadingDialog();
        if (resultCode == 0) {
            //更新界面
            updateStealthSwitch();
        }
    }

}
