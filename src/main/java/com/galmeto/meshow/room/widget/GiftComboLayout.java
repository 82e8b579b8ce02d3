/*
 * Shows queued gift chat messages one at a time in a banner that slides in, counts combos, then
 * fades out. Callers add messages with enqueue; higher-priority messages go ahead in the queue,
 * and a message that combos with the current one bumps the combo counter instead of replaying the
 * slide-in. A main-thread Handler drives timing: message 1 starts the fade 1600 ms after the last
 * show or combo, and message 2 hands the current message to the listener and keeps draining the
 * queue. The phase in state (none, startShow, endShow, startHide) is changed under lock by
 * showNextMessage and the animator callbacks. Only the AttributeSet constructor inflates the
 * children and creates the handler, and a listener must be set before messages arrive.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.chat.GiftChatMessage;

import java.util.LinkedList;

public class GiftComboLayout extends FrameLayout {
    /**
     * Message currently bound to the views; incoming messages are tested against it for combos and
     * priority. It is null until the first message is shown.
     */
    private ChatMessage curMsg;
    private ObjectAnimator hideAnimator;
    /**
     * Current phase; none means the banner is free to start a new slide-in.
     */
    GiftComboState state = GiftComboState.none;

    private AnimatorSet comboAnimSet;

    private TextView content;
    public GiftWinXLayout win;
    private ComboNumberLayout comboNumber;
    private ImageView bg;

    private GiftComboListener listener;

    /**
     * Pending messages, highest priority first as placed by insertMessage; the head is the next
     * one shown.
     */
    LinkedList<ChatMessage> msgQueue = new LinkedList<>();
    /**
     * Built once on first use and reused for every message binding.
     */
    ChatMessage.GiftComboViews giftViews;
    Handler handler;
    /**
     * Guards state and the queue head between showNextMessage and the animator callbacks.
     */
    Object lock = new Object();

    /**
     * Starts at -1 so the first message whose level differs from it loads a background.
     */
    private int bgLevel = -1;

    public GiftComboLayout(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;

    /**
     * Read from the layout attribute, default true, and passed on to the combo number view.
     */
    boolean showAni;

    public GiftComboLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GiftComboLayout);
        showAni = a.getBoolean(R.styleable.GiftComboLayout_showAni, true);
        Logger.info("GiftCombo", "combo ani get from layout " + showAni);
        a.recycle();

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_room_chat_combo_gift, this);
        content = (TextView) findViewById(R.id.content);
        win = (GiftWinXLayout) findViewById(R.id.win);
        bg = (ImageView) findViewById(R.id.combo_layout_bg);

        findViewById(R.id.level_up_ani).setVisibility(INVISIBLE);
        comboNumber = (ComboNumberLayout) findViewById(R.id.combo_number);

        comboNumber.setCanShowAni(showAni);

        findViewById(R.id.combo_number_ani).setVisibility(INVISIBLE);

        // Bound to the main looper so the animators and listener calls below run on the UI thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // hideAnimator exists by now, because getHideAnimator both creates it and
                    // schedules this message.
                    case 1: //start hide
                        hideAnimator.start();
                        break;

                    // Sent right after the slide-in ends, and 250 ms after each combo increment.
                    case 2:
                        //里面的处理交给使用者
                        listener.onMessageReady(GiftComboLayout.this, curMsg);
                        if (msgQueue.size() > 0) {
                            showNextMessage();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Shows the multiplier badge and starts its delayed fade.
     */
    public void setWin(int win) {
        this.win.showCount(win)
                .fadeOut();
    }

    public void setListener(GiftComboListener listener) {
        this.listener = listener;
    }

    public boolean isIdle() {
        return GiftComboState.none.equals(this.state);
    }

    /**
     * Checks the current message first, then each queued message, using matches.
     */
    public boolean containsMsg(String userId, int giftId, int count) {
        if (curMsg != null && curMsg.matches(userId, giftId, count)) {
            return true;
        } else {
            for (int i = 0; i < msgQueue.size(); i++) {
                if (msgQueue.get(i).matches(userId, giftId, count)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Peeks at the queue head and acts by phase. During startShow or startHide it does nothing,
     * and the message stays queued. The show end posts message 2 and the hide end calls this
     * method again, so it is retried later. In endShow, a combo message is consumed and the
     * counter grows; a non-combo message waits in the queue until the fade finishes. In none, the
     * head becomes curMsg and the slide-in starts.
     */
    public void showNextMessage() {
        if (msgQueue.size() == 0) {
            return;
        }
        setVisibility(VISIBLE);

        synchronized (lock) {
            ChatMessage msg = msgQueue.peek();
            if (msg != null) {
                boolean isCombo = false;
                Logger.info("GiftCombo", "97===  isCombo " + msg.isComboWith(curMsg));
                if (msg.isComboWith(curMsg)) {
                    isCombo = true;
                }

                // Skips while an animation is running; nothing is removed from the queue.
                if (!state.equals(GiftComboState.startHide) && !state.equals(GiftComboState.startShow)) {
                    // In endShow a non-combo head must not replace curMsg, because the banner
                    // still shows the old gift.
                    if (isCombo || state.equals(GiftComboState.none)) {
                        curMsg = msg;
                    }

                    Logger.info("GiftCombo", "isGiftWin mCurMsg=" + ((GiftChatMessage) curMsg).giftWin);
                    if (state.equals(GiftComboState.endShow)) {
                        //连击
                        if (isCombo && curMsg != null) {
                            if (giftViews == null) {
                                giftViews = createGiftViews();
                            }
                            curMsg.bindComboViews(giftViews);
                            // Example: A is shown in endShow and the head is another A that combos
                            // with it. The counter increments, the head is dropped, the next item
                            // is processed after 250 ms, and the fade is pushed back to 1600 ms
                            // from now.
                            comboNumber.addCombo();
                            onComboShown();
                            setBackgroundByLevelUp(curMsg);
                            Logger.info("GiftCombo", "97=== combo number");
                            msgQueue.remove(msg);
                            handler.sendEmptyMessageDelayed(2, 250);
                            // Cancels the pending fade so that each combo restarts the 1600 ms
                            // hold.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 1600);

                        }
                    } else if (state.equals(GiftComboState.none)) {
                        //切换消息
                        state = GiftComboState.startShow;
                        if (giftViews == null) {
                            giftViews = createGiftViews();
                        }
                        curMsg.bindComboViews(giftViews);
                        Logger.info("GiftCombo", "97=== start show");
                        msgQueue.remove(msg);
                        // Hidden here; the show animator plays the combo number animation
                        // alongside the bounce.
                        comboNumber.setVisibility(View.GONE);
                        setBackgroundByLevelUp(curMsg);
                        getShowAnimator().start();
                    }
                } else {
                    Logger.info("GiftCombo", "97=== wait ani done");
                }
            }
        }
    }

    private void onComboShown(){

    }

    // background level is capped at 5
    private void setBackgroundByLevelUp(ChatMessage newMsg) {
        // Example: level 7 is capped to 5, loads kk_combo_layout_bg_5 at 300x40, and is skipped if
        // 5 was already loaded.
        int newLevel = newMsg.getLevel();
        if (newLevel > 5) {
            newLevel = 5;
        }

        if (bgLevel != newLevel) {
            bgLevel = newLevel;
            Glide.with(KKCommonApplication.getInstance())
                    .load(Integer.valueOf(ResourceUtil.getDrawableResId("kk_combo_layout_bg_" + bgLevel)))
                    .override(300, 40)
                    .into(bg);
        }
    }

    /**
     * Gathers the child views a ChatMessage binds its data into.
     */
    private ChatMessage.GiftComboViews createGiftViews() {
        ChatMessage.GiftComboViews giftViews = new ChatMessage.GiftComboViews();
        giftViews.nameText = ((TextView) findViewById(R.id.name));
        giftViews.contentText = ((TextView) findViewById(R.id.content));
        giftViews.giftImage = ((ImageView) findViewById(R.id.gift));
        giftViews.avatarView = ((WearAvatarView) findViewById(R.id.wav_layout));
        giftViews.comboNumber = ((ComboNumberLayout) findViewById(R.id.combo_number));
        giftViews.winLayout = ((GiftWinXLayout) findViewById(R.id.win));
        giftViews.userIdentify1 = ((ImageView) findViewById(R.id.user_identify_1));
        giftViews.userIdentify2 = ((ImageView) findViewById(R.id.user_identify_2));
        giftViews.userIdentify3 = ((ImageView) findViewById(R.id.user_identify_3));
        giftViews.userIdentify4 = ((ImageView) findViewById(R.id.user_identify_4));

        return giftViews;
    }

    @NonNull
    private AnimatorSet getShowAnimator() {
        content.clearAnimation();

        // Restores opacity left at 0 by the previous fade-out.
        setAlpha(1.0f);

        if (comboAnimSet == null) {
            comboAnimSet = new AnimatorSet();
            ObjectAnimator aniIn = ObjectAnimator.ofFloat(this, "translationX", -AppEnvironment.screenWidth, 10);
            aniIn.setDuration(600);

            ObjectAnimator aniInEnd = ObjectAnimator.ofFloat(this, "translationX", 10, 0);
            aniInEnd.setInterpolator(new BounceInterpolator());
            aniInEnd.setDuration(300);
            comboAnimSet.addListener(new CancelAwareAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    synchronized (lock) {
                        state = GiftComboState.startShow;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    synchronized (lock) {
                        // After release cancels the set, Android still calls onAnimationEnd; the
                        // flag stops the state from advancing then.
                        if (!cancelled) {
                            onComboShown();
                            state = GiftComboState.endShow;
                            handler.sendEmptyMessage(2);
                            // Called for its side effect: it creates the fade animator and
                            // schedules message 1 in 1600 ms.
                            getHideAnimator();
                        }
                    }
                }
            });

            comboAnimSet.play(comboNumber.getAnimator()).with(aniInEnd).after(aniIn);
        }
        return comboAnimSet;
    }

    /**
     * Creates the fade-out on first call, then always reschedules the fade 1600 ms ahead. When the
     * fade ends, the views are reset, state returns to none, the next queued message is shown and
     * the listener is told.
     */
    private ValueAnimator getHideAnimator() {
        setAlpha(1.0f);
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            hideAnimator.setDuration(300);
            hideAnimator.addListener(new CancelAwareAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    synchronized (lock) {
                        state = GiftComboState.startHide;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    synchronized (lock) {
                        if (!cancelled) {
                            Logger.info("GiftCombo", "===719combo hideEnd");

                            state = GiftComboState.none;
                            giftViews.avatarView.setOnClickListener(null);
                            giftViews.nameText.setOnClickListener(null);
                            comboNumber.setVisibility(View.GONE);
                            giftViews.avatarView.setVisibility(View.GONE);
                            giftViews.nameText.setVisibility(View.GONE);
                            // State is already none here, so a queued message starts a fresh
                            // slide-in right after the fade.
                            showNextMessage();
                            listener.onComboHidden(GiftComboLayout.this);
                        }
                    }
                }
            });
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1600);
        return hideAnimator;
    }

    /**
     * Walks the queue and puts msg before the first entry with strictly lower priority. For
     * example, a priority 2 message into [3, 1] gives [3, 2, 1]. With an empty queue it goes to
     * the head only if it outranks curMsg. Otherwise it is accepted at the tail only if curMsg
     * combos with it. Returns false when not accepted or on any exception.
     */
    public boolean insertMessage(ChatMessage msg) {
        try {
            if (msgQueue.size() > 0) {
                for (int i = 0; i < msgQueue.size(); i++) {
                    if (msg.priority > msgQueue.get(i).priority) {
                        msgQueue.add(i, msg);
                        showNextMessage();
                        return true;
                    }
                }
            } else {
                if (msg.priority > curMsg.priority) {
                    msgQueue.add(0, msg);
                    showNextMessage();
                    return true;
                }
            }
            if (curMsg.isComboWith(msg)) {
                msgQueue.add(msg);
                showNextMessage();
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forces idle and hides the view; queued messages and running animators are left as they are.
     */
    public void hide() {
        state = GiftComboState.none;
        setVisibility(GONE);
    }

    /**
     * When nothing is shown, or the banner is idle, msg is appended and shown at once; otherwise
     * the priority and combo rules of insertMessage decide. Returns whether the message was taken.
     */
    public boolean enqueue(ChatMessage msg) {
        try {
            if (curMsg == null || state.equals(GiftComboState.none)) {
                msgQueue.add(msg);
                showNextMessage();
                return true;
            } else if (insertMessage(msg)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Drops pending fade and ready messages, empties the queue and cancels both animators, whose
     * cancel flags keep their end callbacks from advancing the state.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        msgQueue.clear();
        if (comboAnimSet != null) {
            comboAnimSet.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
        }
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so subclasses read cancelled in
     * onAnimationEnd to tell a cancel from a real finish. The flag is cleared again when the
     * animation restarts.
     */
    static abstract class CancelAwareAnimatorListener implements Animator.AnimatorListener {
        boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }
    }

    /**
     * Cycle is none, startShow, endShow, startHide, then back to none; combos are only taken in
     * endShow.
     */
    public enum GiftComboState {
        none, startShow, endShow, startHide
    }

    public interface GiftComboListener {
        /**
         * 消息准备好了,外面可以对数据进行处理
         */
        boolean onMessageReady(GiftComboLayout sender, ChatMessage msg);

        /**
         * 隐藏结束时调用
         */
        void onComboHidden(GiftComboLayout sender);
    }

}
