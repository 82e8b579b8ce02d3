/*
 * Shows a non-cancelable guide dialog with a poster and a button that counts down from 10 seconds.
 * When the count ends or the button is tapped, it either opens the bound live room or sends a
 * follow request for the bound actor. bind must come before show, because the button label, every
 * tick and the finish step all read the bound info. show starts per-second ticks on a Handler, and
 * dismissing clears pending ticks and the bound info.
 */
package com.galmeto.kk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galmeto.kk.R;
import com.galmeto.kk.struct.StoryBindInfo;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * kk故事的引导弹窗，倒计时结束后自动进入房间或关注
 */

public class StoryGuideDialog extends Dialog {

    private Context context;
    private Handler handler;
    private ImageView posterView;
    private Button okButton;
    private int countdown;
    private StoryBindInfo bindInfo;

    public StoryGuideDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.kk_story_guide_pop, null);
        setContentView(rootView);
        // The back key and outside taps can't close it; only the close button, the ok button or
        // the end of the countdown do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The view is not attached yet, so this may be null; startCountdown creates a Handler when
        // it is.
        handler = rootView.getHandler();
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.btn_close).setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(context, "42", "4224");
            dismiss();
        });

        // Clearing callbacks and nulling the handler stops the countdown, since a tick reposts
        // itself only while the handler is non-null.
        setOnDismissListener(dialogInterface -> {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            bindInfo = null;
        });

        posterView = (ImageView) rootView.findViewById(R.id.img_view);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(view -> finishGuide(false));
    }

    /**
     * 绑定数据
     */
    public StoryGuideDialog bind(StoryBindInfo bindInfo) {
        this.bindInfo = bindInfo;
        if (this.bindInfo != null) {
            //设置图片封面
            ImageLoader.loadImage(context, CommonUtil.dpToPx(288.0F), CommonUtil.dpToPx(445.0F), this.bindInfo.poster, posterView);
            // The label starts at the full 10 s count, with the enter-room text for live entries
            // and the follow text otherwise.
            okButton.setText(ResourceUtil.getFormattedString(this .bindInfo.isLive == 1 ? R.string.kk_story_guide_in : R.string.kk_story_guide_follow, new Object[] {KK_STORY_COUNTDOWN}));
        }
        // Returns this so bind can be chained before show.
        return this;
    }

    @Override
    public void show() {
        super.show();
        startCountdown();
    }

    private static final int KK_STORY_COUNTDOWN = 10;

    private Runnable countdownTask;
    private void startCountdown() {
        countdown = KK_STORY_COUNTDOWN;
        if (countdownTask == null) {
            // Built once and reused. Each tick takes one off the count and relabels the button;
            // starting at 10, the tenth tick, about 10 s in, reaches 0 and finishes with timeout
            // true.
            countdownTask = () -> {
                countdown --;
                if (countdown <= 0) {
                    finishGuide(true);
                }
                else {
                    okButton.setText(ResourceUtil.getFormattedString(bindInfo.isLive == 1 ? R.string.kk_story_guide_in : R.string.kk_story_guide_follow, new Object[] {countdown}));
                    if (handler != null) {
                        handler.postDelayed(countdownTask, 1000);
                    }
                }
            };
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(countdownTask, 1000);
    }

    private void finishGuide(boolean timeout) {
        // Pending ticks are dropped first, so a late tick can't finish a second time after a tap.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bindInfo.isLive == 1) {
            RemarkReporter.insert2RoomRemark(context, "42", timeout ? "4225" : "4222", bindInfo.actorId,  "", "");
            CommonUtil.openRoomWithFrom(context, bindInfo.actorId, bindInfo.actorId, bindInfo.roomSource, bindInfo.screenType, CommonUtil.buildChannelUrl(null, "kktv.story"));
            dismiss();
        }
        else {
            // A timeout logs a different event code than a tap. In this branch the dialog stays
            // open until the follow request answers, then closes whether or not it succeeded.
            RemarkReporter.insertNormalRemarkPairs("42", timeout ? "4226" : "4223",
                    new String[] {"roomId", bindInfo.actorId + ""});
            //发请求关注主播
            TaskQueue.getInstance().add(new FollowReq(context, bindInfo.actorId, 0L, new ResultCallback<FollowFansParser>() {
                @Override
                public void onResult(FollowFansParser follower) throws Exception {
                    if(follower.isSuccess()){
                        CommonUtil.showToast(R.string.kk_follow_success);
                    }

                    //无论结果如何，都将引导关闭
                    StoryGuideDialog.this.dismiss();
                }
            }));
        }
    }
}
