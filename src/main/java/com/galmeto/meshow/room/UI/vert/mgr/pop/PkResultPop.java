/*
 * Shows the result of a single PK: win, loss or draw art, the rank change, dan badges with a
 * progress bar, a score breakdown, the top contributor and the opponent's name. getBarView
 * inflates and binds the views once, then renders whatever result is stored. setResult stores a
 * new result and renders it at once into those same views. The close button only calls the
 * ActionCallback. The TitleBar getters return pixel sizes derived from 283 dp and 372 dp, plus an
 * animation style and a transparent drawable.
 */
package com.galmeto.meshow.room.UI.vert.mgr.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.SinglePkResult;

public class PkResultPop implements TitleBar {
    /**
     * Full width of the progress bar in pixels, computed once when the class loads.
     */
    private static final int PROGRESS_MAX_WIDTH = CommonUtil.dpToPx(90);
    private Context context;
    private View rootView;
    private ImageView closeButton;

    private ImageView resultImage;
    private TextView scoreAddText;
    private ImageView gameDanImage;
    private TextView maxDanText;
    private LinearLayout progressLine;
    private ImageView progressImage;
    private ImageView nextDanImage;
    private TextView rankIntegralText;
    private TextView resultText;
    private TextView resultScoreText;
    private TextView streakText;
    private TextView streakScoreText;
    private TextView taskScoreText;
    private TextView pkNumText;
    private TextView pkNumScoreText;

    private RelativeLayout mvpLayout;
    private ImageView mvpHead;
    private TextView mvpName;
    private TextView mvpMoney;
    private TextView opponentName;

    private SinglePkResult result;
    private ActionCallback listener;

    public PkResultPop(Context context, ActionCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * render writes into views that getBarView binds.
     */
    public void  setResult(SinglePkResult result) {
        this.result = result;
        this.render();
    }

    private void render() {
        if (this.result == null) {
            return;
        }
        // The MVP row is shown only for a win; loss and draw hide it.
        if (result.isWin()) {
            ImageLoader.loadResourceImage(resultImage, R.drawable.kk_single_pk_win_icon,
                    (b) -> ImageLoader.scaleRequest(b, 424, 163));
            resultText.setText(R.string.kk_single_win);
            mvpLayout.setVisibility(View.VISIBLE);
        } else if (result.isFail()) {
            ImageLoader.loadResourceImage(resultImage, R.drawable.kk_single_pk_fail_icon,
                    (b) -> ImageLoader.scaleRequest(b, 424, 163));
            resultText.setText(R.string.kk_single_fail);
            mvpLayout.setVisibility(View.GONE);
        } else {
            ImageLoader.loadResourceImage(resultImage, R.drawable.kk_single_pk_draw_icon,
                    (b) -> ImageLoader.scaleRequest(b, 424, 163));
            resultText.setText(R.string.kk_single_pk_equ);
            mvpLayout.setVisibility(View.GONE);
        }
        // A plus sign is added for zero or positive values, so 0 shows as +0 and -5 as -5; every
        // score line below uses the same rule.
        scoreAddText.setText(context.getString(R.string.kk_pk_rank_integral,
                (result.getScoreChange() >= 0 ? "+" : "") + String.valueOf(result.getScoreChange())));
        // A dan of 6 or above shows the max-dan text instead of the progress line and the next
        // badge. A dan of zero or less shows the level 1 badge and leaves the visibility of those
        // views as it was.
        if(result.getGameDan()>0){
            gameDanImage.setBackgroundResource(CommonUtil.getRankIconRes(result.getGameDan(), 1));
            if(result.getGameDan()>=6){
                maxDanText.setVisibility(View.VISIBLE);
                progressLine.setVisibility(View.GONE);
                nextDanImage.setVisibility(View.GONE);
            }else{
                maxDanText.setVisibility(View.GONE);
                progressLine.setVisibility(View.VISIBLE);
                nextDanImage.setVisibility(View.VISIBLE);
                nextDanImage.setBackgroundResource(CommonUtil.getRankIconRes(result.getNextLevelGameDan(), 1));
            }
        }else {
            gameDanImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
        }
        // Shown as score/next, for example 30/120.
        rankIntegralText.setText(String.valueOf(result.getScore()) + "/" + String.valueOf(result.getNextScore()));
        // The bar is resized only when nextScore is positive, which also avoids dividing by zero;
        // otherwise it keeps its last width. The width is clamped to between 0 and the full width.
        // For example, score 30, nextScore 120 and a 270 px bar give 67 px.
        if(result.getNextScore()>0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressImage.getLayoutParams();
            if (result.getScore() >= result.getNextScore()) {
                layoutParams.width = PROGRESS_MAX_WIDTH;
            } else if (result.getScore() < 0) {
                layoutParams.width = 0;
            } else {
                layoutParams.width = (int) (result.getScore() * 1f / result.getNextScore() * PROGRESS_MAX_WIDTH);
            }
            progressImage.setLayoutParams(layoutParams);
        }
        resultScoreText.setText((result.getResultScore() >= 0 ? "+" : "")
                + String.valueOf(result.getResultScore()));
        // The numbered streak text is used only for a win against a rival whose streak count is
        // positive.
        if (result.getRivalWinningStreakAmount() > 0 && result.isWin()) {
            streakText.setText(context.getString(R.string.kk_end_num_streak, String.valueOf(result.getRivalWinningStreakAmount())));
        } else {
            streakText.setText(R.string.kk_end_streak);
        }
        streakScoreText.setText((result.getWinningStreakScore() >= 0 ? "+" : "")
                + String.valueOf(result.getWinningStreakScore()));
        taskScoreText.setText((result.getTaskScore() >= 0 ? "+" : "")
                + String.valueOf(result.getTaskScore()));
        pkNumText.setText(context.getString(R.string.kk_session, String.valueOf(result.getPkNum())));
        pkNumScoreText.setText((result.getPkNumScore() >= 0 ? "+" : "")
                + String.valueOf(result.getPkNumScore()));
        // MVP fields are cleared first so a result without contributors does not keep the previous
        // MVP.
        mvpHead.setImageDrawable(null);
        mvpName.setText("");
        mvpMoney.setText("");
        if (result.getFansList() != null && result.getFansList().size() > 0) {
            // Only the first entry of the fans list is shown.
            SinglePkResult.FansListBean fansListBean = result.getFansList().get(0);
            if (fansListBean != null) {
                // An isXman value of 1 shows the fixed stealth avatar instead of loading the
                // portrait.
                if (fansListBean.getIsXman() == 1) {
                    mvpHead.setImageResource(R.drawable.kk_room_stealth_head);
                } else {
                    ImageLoader.loadAvatar(context,
                            fansListBean.getGender(), CommonUtil.dpToPx(48), fansListBean.getPortrait(), mvpHead);
                }
                if (!TextUtils.isEmpty(fansListBean.getNickname())) {
                    mvpName.setText(fansListBean.getNickname());
                }
                // Contribution is cast to long before formatting.
                mvpMoney.setText(CommonUtil.formatWanYi((long) fansListBean.getContribution()));
            }
        }
        // An empty rival nickname leaves the previous opponent text in place.
        if (!TextUtils.isEmpty(result.getRivalActorNickname())) {
            opponentName.setText(context.getString(R.string.kk_pk_opponent_name, result.getRivalActorNickname()));
        }
    }

    @Override
    public View getBarView() {
        // Views are looked up only once; later calls just re-render.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_single_pk_result_pop, null);
            closeButton = rootView.findViewById(R.id.close_btn);
            // Closing is left to the callback; the popup itself does nothing else on click.
            closeButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.perform();
                }
            });
            resultImage = rootView.findViewById(R.id.pk_result_iv);
            scoreAddText = rootView.findViewById(R.id.score_add_tv);
            gameDanImage = rootView.findViewById(R.id.game_dan_current_iv);
            maxDanText = rootView.findViewById(R.id.max_dan_tv);
            progressLine = rootView.findViewById(R.id.progress_line_ll);
            progressImage = rootView.findViewById(R.id.progress_line_iv);
            nextDanImage = rootView.findViewById(R.id.game_dan_next_tv);
            rankIntegralText = rootView.findViewById(R.id.rank_current_integral_tv);
            resultText = rootView.findViewById(R.id.result_tv);
            resultScoreText = rootView.findViewById(R.id.result_score_tv);
            streakText = rootView.findViewById(R.id.continuous_win_tv);
            streakScoreText = rootView.findViewById(R.id.continuous_win_score_tv);
            taskScoreText = rootView.findViewById(R.id.task_score_tv);
            pkNumText = rootView.findViewById(R.id.pk_num_tv);
            pkNumScoreText = rootView.findViewById(R.id.pk_num_score_tv);
            mvpLayout = rootView.findViewById(R.id.mvp_rl);
            mvpHead = rootView.findViewById(R.id.mvp_head_img);
            mvpName = rootView.findViewById(R.id.mvp_name_tv);
            mvpMoney = rootView.findViewById(R.id.mvp_money_tv);
            opponentName = rootView.findViewById(R.id.opponent_name_tv);
        }
        render();
        return rootView;
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getLeftIconRes() {
        // Half of the short side left after 283 dp; for example, (1080 - 849) / 2 = 115 px at
        // density 3.
        return (AppEnvironment.screenMinSide - CommonUtil.dpToPx(283)) / 2;
    }

    @Override
    public int getRightIconRes() {
        // Half of the long side left after 372 dp; for example, (2340 - 1116) / 2 = 612 px at
        // density 3.
        return (AppEnvironment.screenMaxSide - CommonUtil.dpToPx(372)) / 2;
    }

    @Override
    public int getTitleColor() {
        // Returns 283 dp in pixels, the amount subtracted in getLeftIconRes.
        return CommonUtil.dpToPx(283);
    }

    @Override
    public int getRightTextColor() {
        // Returns 372 dp in pixels, the amount subtracted in getRightIconRes.
        return CommonUtil.dpToPx(372);
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    /**
     * Logs a page view with fixed codes through RemarkReporter.
     */
    public void reportShow() {
        RemarkReporter.insertNormalPageLogged("691", "69101");
    }
}
