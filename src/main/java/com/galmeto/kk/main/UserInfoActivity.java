/*
 * Shows a user's profile card: nickname, ID label, gender, city, signature, actor and wealth level
 * progress, star level for one's own profile, and medals. The profile comes from the "UserProfile"
 * intent extra, or, when that extra is absent, from presenter.refreshUserInfo. The presenter
 * answers through showError, which copies the state and posts message 1 to UserInfoHandler to run
 * bindProfile, and through showMedals for the title medal row. Separately, the RequestDispatcher
 * registration delivers onResult, which patches a few fields into the shared userProfile and
 * rebinds. bindProfile rewrites all profile views each time, so it can run repeatedly.
 */
package com.galmeto.kk.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.main.mynamecard.MyNameCardEdit;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.mvp.PresenterBinding;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@PresenterBinding
public class UserInfoActivity extends BaseMvpActivity<MedalView, MedalPresenter> implements MedalView, ResultCallback<ResponseParser> {

    private int highlightColor = Color.parseColor("#e67200");
    /**
     * Grey used for plain IDs and for lucky-ID types outside the handled cases.
     */
    private int defaultColor = Color.parseColor("#898888");

    private ImageView actorStartImage;
    private ImageView actorEndImage;
    private ImageView richStartImage;
    private ImageView richEndImage;

    private TextView label_tv;

    private LinearLayout medal_ll;

    private String registrationId;
    /**
     * Read from the "userid" extra, with -1 when it is missing. It is compared with the logged-in
     * id to show the edit button and is passed to the presenter for refreshes and medal loads.
     */
    private long userId;
    /**
     * Shared profile state. It is set from the intent, replaced by the copy made in showError, and
     * mutated field by field in onResult before each rebind.
     */
    private CloneableRoomState userProfile;
    private UserInfoHandler handler;
    private LinearLayout honorLayout;
    private LinearLayout honorMedalLayout;
    private RelativeLayout starPosLayout;
    private ImageView starStartImage;
    private TextView starNothingView;
    private ImageView starEndImage;
    private RelativeLayout starLayout;
    private TextView introduction_tv;  // 个性签名
    private TextView starProgressInfo;
    private ProgressBar starProgress;
    private ProgressBar actorProgress;
    private TextView actorProgressInfo;
    private ProgressBar richProgress;
    private TextView richProgressInfo;
    private TextView area_tv;
    private TextView idView;
    private TextView sexView;
    private TextView nameView;
    private final int sourceType = 2;

    @Override
    public void showError(CloneableRoomState userProfile) {
        // The presenter's state is copied rather than kept. A null copy shows the no-such-user
        // dialog instead of binding. Otherwise binding is posted through the handler, which was
        // created on the UI thread in onCreate, so the views are touched on that thread.
        this.userProfile = userProfile.copyRoomState();
        if (this.userProfile == null) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
        } else {
            if (null != handler) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void showMedals(ArrayList<UserMedal> medalsList) {
        showHonorMedals(medalsList);
    }

    @Override
    public void onResult(ResponseParser responseParser) throws Exception {
        // Only responses with this state are handled, and only with code 0 or 30001047. The
        // account is copied only for code 0, while gender, city and noble name are copied for both
        // codes before bindProfile redraws everything.
        if (responseParser.getState() == 10005002) {
            long result = responseParser.getCode();
            if (result == 0 || result == 30001047L) {
                UserBean profile = (UserBean) responseParser.getExtra("profile");
                if (profile != null) {
                    if (result == 0) {
                        userProfile.setAccount(profile.getAccount());
                    }
                    userProfile.setGender(profile.getGender());
                    userProfile.setCityId(profile.getCityId());
                    userProfile.setNobleName(profile.getNobleName());
                    bindProfile();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_userinfo);

        // Registers this activity for onResult. onDestroy unregisters it, using the saved id.
        registrationId = RequestDispatcher.getInstance().register(this);

        userId = getIntent().getLongExtra("userid", -1L);
        userProfile = (CloneableRoomState) getIntent().getSerializableExtra("UserProfile");
        // The handler and views must exist before binding starts, because bindProfile writes the
        // views and showError posts to the handler.
        handler = new UserInfoHandler(this);
        // userId must be read before initViews, because initTitleBar compares it with the
        // logged-in user to decide on the edit button.
        initViews();
        if (userProfile == null) {
            presenter.refreshUserInfo(userId);
        } else {
            bindProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registrationId != null) {
            RequestDispatcher.getInstance().unregister(registrationId);
            registrationId = null;
        }
    }

    private void initViews() {
        initTitleBar();
        nameView = (TextView) findViewById(R.id.name);//昵称
        idView = (TextView) findViewById(R.id.id);//ID
        sexView = (TextView) findViewById(R.id.sex);//性别
        area_tv = (TextView) findViewById(R.id.area);//地区
        introduction_tv = (TextView) findViewById(R.id.introduction);//个性签名
        label_tv = (TextView) findViewById(R.id.label);//个性标签

        actorStartImage = (ImageView) findViewById(R.id.actor_image_start);
        actorProgress = (ProgressBar) findViewById(R.id.actor_progress);//主播等级进度条
        actorProgressInfo = (TextView) findViewById(R.id.actor_progress_info);//主播等级提示
        actorEndImage = (ImageView) findViewById(R.id.actor_image_end);

        richStartImage = (ImageView) findViewById(R.id.rich_image_start);
        richProgress = (ProgressBar) findViewById(R.id.rich_progress);//财富等级进度条
        richProgressInfo = (TextView) findViewById(R.id.rich_progress_info);//财富等级提示
        richEndImage = (ImageView) findViewById(R.id.rich_image_end);

        medal_ll = (LinearLayout) findViewById(R.id.medal_ll);//勋章飘窗
        honorLayout = (LinearLayout) findViewById(R.id.honor);//头衔勋章
        honorMedalLayout = (LinearLayout) findViewById(R.id.honor_ll);//头衔勋章飘窗


        starStartImage = (ImageView) findViewById(R.id.star_image_start);//星星等级
        starNothingView = (TextView) findViewById(R.id.star_image_nothing);
        starPosLayout = (RelativeLayout) findViewById(R.id.user_star_pos2);
        starProgress = (ProgressBar) findViewById(R.id.star_progress);//星星等级进度条
        starProgressInfo = (TextView) findViewById(R.id.star_progress_info);//星星等级提示
        starEndImage = (ImageView) findViewById(R.id.star_image_end);
        starLayout = (RelativeLayout) findViewById(R.id.rl_star);

        findViewById(R.id.copy_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.copyToClipboard(idView.getText().toString());//复制
                CommonUtil.showToast(UserInfoActivity.this, R.string.kk_copy_success);
                RemarkReporter.insertNormalPage(UserInfoActivity.this,"133","13302");//复制ID点击
            }
        });

        // The title medal row starts hidden and appears only when showHonorMedals receives a
        // non-empty list.
        honorLayout.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        title(R.string.kk_user_info);
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        findViewById(R.id.right_bt_text).setVisibility(View.GONE);
        // Only the viewer's own card gets the edit button. Editing returns through
        // onActivityResult with request code 2.
        if (userId == AppSettings.getInstance().getUserId()) {
            findViewById(R.id.right_bt_text).setVisibility(View.VISIBLE);
            right(R.string.kk_namecard_edit).rightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, MyNameCardEdit.class);
                    startActivityForResult(intent, 2);
                    RemarkReporter.insertNormalPage(UserInfoActivity.this,"133","13303");//编辑名片
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Uses the same page id "133" that this screen's RemarkReporter events use.
        BaseActivityCallback.pageName = "133";
        super.onResume();
    }

    // 服务器获得头衔勋章信息
    private void showHonorMedals(ArrayList<UserMedal> medals) {
        // A null or empty list hides the row. Otherwise old icons are removed first, so a repeated
        // delivery does not duplicate them. Each medal with a non-empty icon URL gets a 17x14 dp
        // view with a 10 dp left margin; at density 2 that is 34x28 px with a 20 px margin. Glide
        // loads the bitmap at 16 dp.
        if (null == medals || medals.size() == 0) {
            honorLayout.setVisibility(View.GONE);
        } else {
            if (null != honorMedalLayout) {
                honorMedalLayout.removeAllViews();
            }
            honorLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < medals.size(); i++) {
                UserMedal umedal = medals.get(i);
                if (umedal != null && umedal.getIconUrl() != null
                        && !TextUtils.isEmpty(umedal.getIconUrl())) {
                    ImageView medalIcon = new ImageView(this);
                    medalIcon.setBackgroundColor(getResources().getColor(R.color.transparent));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            (int) (17f * AppEnvironment.screenDensity), (int) (14f * AppEnvironment.screenDensity));
                    lp.setMargins((int) (10 * AppEnvironment.screenDensity), 0, 0, 0);
                    medalIcon.setLayoutParams(lp);
                    Glide.with(this).load(umedal.getIconUrl()).asBitmap()
                            .override(CommonUtil.dpToPx(this, 16f), CommonUtil.dpToPx(this, 16f)).into(medalIcon);

                    honorMedalLayout.addView(medalIcon);

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Only result code 15 from the edit screen triggers a reload, and that reload goes
                // back through showError to bindProfile.
                if (resultCode == 15) {
                    presenter.refreshUserInfo(userId);
                }
                break;
        }
    }

    private void bindProfile() {
        if (userProfile == null) {
            return;
        }

        nameView.setText(userProfile.getNickname());
        bindIdLabel();
        int gender = userProfile.getGender();
        // Only 1 shows male; any other value, including 0, shows female.
        if (gender == 1) {
            sexView.setText("男");
        } else {
            sexView.setText("女");
        }
        int cityId = userProfile.getCityId();

        // City id 0 leaves the area blank instead of looking up a name.
        if (cityId != 0) {
            area_tv.setText(CommonUtil.getCityDisplayName(this, cityId, false));
        } else {
            area_tv.setText("");
        }
        if (!(userProfile.getSignature() == null || "".equals(userProfile.getSignature()))) {
            introduction_tv.setText(userProfile.getSignature());
        } else {
            introduction_tv.setText(R.string.kk_none);
        }
        label_tv.setText("无");

        // The next level's icon is shown in greyscale. A missing current or next actor icon hides
        // its view as INVISIBLE, which keeps the layout space, whereas a missing next wealth icon
        // uses GONE.
        int mActorStartIcon = ResourceUtil.getActorLevelIconResId(userProfile.actorLevel);
        int mActorEndIcon = ResourceUtil.getActorLevelIconResId(userProfile.actorLevel + 1);
        if (mActorStartIcon > 0) {
            actorStartImage.setImageResource(mActorStartIcon);
        } else {
            actorStartImage.setVisibility(View.INVISIBLE);
        }

        if (mActorEndIcon > 0) {
            Drawable gray = getResources().getDrawable(mActorEndIcon);
            CommonUtil.toGrayscale(gray);
            actorEndImage.setImageDrawable(gray);
        } else {
            actorEndImage.setVisibility(View.INVISIBLE);
        }

        ResourceUtil.loadRichLevelIcon(userProfile.getRichLevel(), userProfile.getTargetId(), richStartImage);
        int richEndResid = ResourceUtil.getVipIconResId(userProfile.getRichLevel() + 1);
        if (richEndResid > 0) {
            Drawable gray = getResources().getDrawable(richEndResid);
            CommonUtil.toGrayscale(gray);
            richEndImage.setImageDrawable(gray);
        } else {
            richEndImage.setVisibility(View.GONE);
        }

        // Actor progress takes getScore2 as the current value, getUserId as the level start and
        // getRoomId2 as the level end: (current - start) * 100 / (end - start). For example, start
        // 1000, end 3000 and current 2000 give 50, with 1000 shown as remaining. Equal bounds skip
        // the division and leave 0.
        Long userScoreNum1 = userProfile.getScore2();
        Long userScoreNum2 = userProfile.getUserId();
        Long userScoreNum3 = userProfile.getRoomId2();
        int actor_progress = 0;
        if (userScoreNum3 - userScoreNum2 != 0) {
            actor_progress = (int) ((userScoreNum1 - userScoreNum2) * 100 / (userScoreNum3 - userScoreNum2));
        }
        actorProgress.setProgress(actor_progress);
        actorProgressInfo.setText(getString(R.string.kk_me_rich_next, CommonUtil.formatNumber(userScoreNum3 - userScoreNum1)));

        // Wealth progress uses the same formula, with getBonus as current, getCoins as start and
        // getGold as end. When start equals end it copies the actor percentage, but the remaining
        // text is still gold minus bonus.
        Long userRichNum1 = userProfile.getBonus();
        Long userRichNum2 = userProfile.getCoins();
        Long userRichNum3 = userProfile.getGold();
        int rich_progress = 0;
        if (userRichNum3 - userRichNum2 != 0) {
            rich_progress = (int) ((userRichNum1 - userRichNum2) * 100 / (userRichNum3 - userRichNum2));
        } else {
            rich_progress = actor_progress;
        }
        richProgress.setProgress(rich_progress);
        richProgressInfo.setText(getString(R.string.kk_me_rich_next, CommonUtil.formatNumber(userRichNum3 - userRichNum1)));

        // The star section appears only when the card belongs to the logged-in user. Level 9 or
        // higher shows only the top icon. Below 1 it shows the placeholder text and no start icon.
        if (userProfile.getTargetId() == CommonSetting.getInstance().getSelfId()) {
            starLayout.setVisibility(View.VISIBLE);
            long starCurrentValue = userProfile.getStarCurrentValue();
            long starStartValue = userProfile.getStarStartValue();
            long starEndValue = userProfile.getStarEndValue();
            int currentStar = userProfile.getStarLevelValue();
            if (currentStar >= 9) {
                starStartImage.setImageResource(R.drawable.kk_namecard_star_9);
                starNothingView.setVisibility(View.GONE);
                starPosLayout.setVisibility(View.GONE);
                starEndImage.setVisibility(View.GONE);
            } else {
                if (currentStar < 1) {
                    starNothingView.setVisibility(View.VISIBLE);
                    starStartImage.setVisibility(View.GONE);
                } else {
                    starNothingView.setVisibility(View.GONE);
                    starStartImage.setVisibility(View.VISIBLE);
                    starStartImage.setImageDrawable(getResources().getDrawable(ResourceUtil.getStarIconResId(userProfile.getStarLevelValue())));
                }
                int mStarEndIcon = ResourceUtil.getStarIconResId(userProfile.getStarLevelValue() + 1);
                if (mStarEndIcon > 0) {
                    Drawable gray = getResources().getDrawable(mStarEndIcon);
                    CommonUtil.toGrayscale(gray);
                    starEndImage.setImageDrawable(gray);
                } else {
                    starEndImage.setVisibility(View.GONE);
                }
                int star_progress = 0;
                if (starEndValue - starStartValue != 0) {
                    // For example, start 100, end 300 and current 250 give (150 * 100) / 200 =
                    // 75%, with 50 shown as remaining. Equal bounds leave 0.
                    star_progress = (int) ((starCurrentValue - starStartValue) * 100 / (starEndValue - starStartValue));
                }
                starProgress.setProgress(star_progress);
                starProgressInfo.setText(getString(R.string.kk_me_rich_next, CommonUtil.formatNumber(starEndValue - starCurrentValue)));
            }

        } else {
            starLayout.setVisibility(View.GONE);
        }


        // On one's own card, title medals of type 2 are merged into the medal list. Each one is
        // inserted at index 0, so they end up ahead of the others in reverse order: title medals
        // [A, B] and medals [M] become [B, A, M]. When getMedals is null, the first one starts a
        // new list and later ones go to its front.
        ArrayList<UserMedal> medalsList = userProfile.getMedals();

        if (userProfile.getTargetId() == CommonSetting.getInstance().getSelfId()) {
            ArrayList<UserMedal> honoarMedal = userProfile.getHonorMedals();
            if (honoarMedal != null && honoarMedal.size() > 0) {
                for (UserMedal m : honoarMedal) {
                    if (m.getMedalType() == 2) {
                        if (medalsList == null) {
                            medalsList = new ArrayList<>();
                            medalsList.add(m);
                        } else
                            medalsList.add(0, m);
                    }
                }
            }
        }

        // Clearing first keeps repeated binds, from onResult or a refresh, from stacking duplicate
        // icons.
        medal_ll.removeAllViews();
        ImageView imageView;
        if (medalsList == null || medalsList.size() == 0) {
            TextView textView = new TextView(this);
            textView.setText(getString(R.string.kk_namecard_no_medal));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
            textView.setTextColor(getResources().getColor(R.color.kk_text_gray));
            medal_ll.addView(textView);
        } else {
            boolean existMedal = false;
            for (int i = 0; i < medalsList.size(); i++) {
                UserMedal medal = medalsList.get(i);
                if (medal != null && medal.getIconUrl() != null
                        && !TextUtils.isEmpty(medal.getIconUrl())) {
                    // Type 1 medals and entries without an icon URL are skipped. If nothing is
                    // added, the same "no medal" text as for an empty list is shown.
                    if (medal.getMedalType() != 1) {
                        imageView = new ImageView(this);
                        imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                (int) (17f * AppEnvironment.screenDensity), (int) (14f * AppEnvironment.screenDensity));
                        lp.setMargins((int) (10 * AppEnvironment.screenDensity), 0, 0, 0);
                        imageView.setLayoutParams(lp);
                        Glide.with(this).load(medal.getIconUrl()).asBitmap()
                                .override(CommonUtil.dpToPx(this, 16f), CommonUtil.dpToPx(this, 16f)).into(imageView);
                        medal_ll.addView(imageView);
                        existMedal = true;
                    }

                }
            }
            if (!existMedal) {
                TextView textView = new TextView(this);
                textView.setText(getString(R.string.kk_namecard_no_medal));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
                textView.setTextColor(getResources().getColor(R.color.kk_text_gray));
                medal_ll.addView(textView);
            }
        }

        // A load flag of 1 asks the presenter for medals. They come back through showMedals into
        // the separate title row, not into medal_ll.
        if (userProfile.getMedalLoadFlag() == 1) {
            presenter.loadUserMedals(userId);
        }
    }


    private void bindIdLabel() {
        // An ID above 0 is a lucky ID, styled by its type. Types 1, 3 and 4 pick a colour and
        // badge from the new-type value (1 black, 2 purple, 3 red, 4 or anything else orange).
        // Types 40 to 45 use red with their own badge. Any other type gets the default grey and no
        // badge. An ID of 0 or less shows the target id instead, unstyled.
        int id = userProfile.getLuckyId();

        if (id > 0) {
            Drawable left = null;
            int labelColor = highlightColor;
            switch (userProfile.getLuckyIdType()) {
                case 1:
                case 3:
                case 4:
                    labelColor = getResources().getColor(R.color.kk_ff9600);
                    left = getResources().getDrawable(R.drawable.kk_lucky_id_orange);// 默认
                    if (userProfile.getLuckyNewIdType() == 1) {
                        labelColor = getResources().getColor(R.color.kk_343434);
                        left = getResources().getDrawable(R.drawable.kk_lucky_id_black);
                    } else if (userProfile.getLuckyNewIdType() == 2) {
                        labelColor = getResources().getColor(R.color.kk_9d12ff);
                        left = getResources().getDrawable(R.drawable.kk_lucky_id_purple);
                    } else if (userProfile.getLuckyNewIdType() == 3) {
                        labelColor = getResources().getColor(R.color.kk_ff2424);
                        left = getResources().getDrawable(R.drawable.kk_lucky_id_red);
                    } else if (userProfile.getLuckyNewIdType() == 4) {
                        labelColor = getResources().getColor(R.color.kk_ff9600);
                        left = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                    }
                    // setCompoundDrawables draws a drawable using its own bounds, so the badge
                    // needs bounds set to its intrinsic minimum size before it is attached.
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    break;
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                    labelColor = Color.RED;
                    left = getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    break;
                default:
                    labelColor = defaultColor;
                    break;
            }

            idView.setCompoundDrawables(left, null, null, null);// 位置不动
            idView.setTextColor(labelColor);// 位置不动
            // The leading space separates the digits from the badge drawn to their left.
            idView.setText(" " + id);

        } else {
            idView.setCompoundDrawables(null, null, null, null);// 位置不动
            idView.setText("" + userProfile.getTargetId());
            idView.setTextColor(defaultColor);// 位置不动
        }
    }


    /**
     * Being static and holding only a WeakReference, the handler does not keep a finished activity
     * alive through queued messages. Messages that arrive after the activity is collected are
     * dropped.
     */
    private static class UserInfoHandler extends Handler {
        private WeakReference<UserInfoActivity> activityRef;

        public UserInfoHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final UserInfoActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 1:
                        activity.bindProfile();
                        break;
                }
            }
        }
    }

}
