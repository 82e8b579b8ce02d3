/*
 * Shows a floating panel that rotates through the avatars of rooms fetched with PairRequest.
 * requestActors() runs only for non-guest users. When the returned list is non-empty, it reports
 * visibility to the listener, shows the view and starts refreshTask on a main-looper handler.
 * refreshTask calls showNextActor() every 5000 ms. That method slides the next avatar in on actor2
 * with a bouncing animation, then copies it to actor1 and hides actor2. onResult moves the panel's
 * bottom margin on one dispatcher state. release() stops the handler and unregisters the panel.
 */
package com.galmeto.kk.main.homeFrag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.PairRequest;

import java.util.ArrayList;

public class HomeMyActorsPanel implements ResultCallback<ResponseParser>{

    /**
     * Total count reported by the last successful response.
     */
    public int total;
    public ArrayList<RoomNode> actors;

    public interface VisibilityListener{
        void onVisibilityChanged(boolean visible);
    }

    private final Context context;
    private final View actorsView;
    private VisibilityListener listener;
    private final TextView line1;
    private final CircleImageView actor1, actor2;
    private final float originX;
    /**
     * Index of the next actor to show, wrapped into range by nextActor.
     */
    public int cursor;
    /**
     * Resting x position of the avatars, captured from actor1 in the constructor.
     */
    float baseX = 0;
    private final Handler handler;


    /**
     * Reposts itself every 5000 ms until hide() or release() removes it from the handler.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showNextActor();
            handler.removeCallbacks(null);
            handler.postDelayed(this, 5000);
        }
    };
    private String subscriptionId;


    public void showNextActor() {
        final RoomNode node = nextActor();
        // Places actor2 one width to the right of baseX before it animates in.
        actor2.setTranslationX(baseX + actor2.getWidth());
        com.bumptech.glide.Glide.with(KKCommonApplication.getInstance())
                .load(node.avatar)
                .asBitmap()
                .into(actor2);
        // The translation is baseX + width - value. With a width of 100 px at density 1, this
        // gives offsets of 100, -4, 8, -2, 4 and 0 px from baseX: actor2 overshoots, bounces and
        // settles on baseX.
        ValueAnimator animator = ValueAnimator.ofInt(0, actor2.getWidth() + CommonUtil.dpToPx(4.0f), actor2.getWidth() - CommonUtil.dpToPx(8.0f), actor2.getWidth() + CommonUtil.dpToPx(2.0f), actor2.getWidth() - 4, actor2.getWidth());
        animator.setDuration(600);
        animator.addUpdateListener(animation -> {
            actor2.setTranslationX(baseX + actor2.getWidth() - (int) animation.getAnimatedValue());
        });
        animator.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                actor2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sex 1 uses the men placeholder, and any other value uses the women placeholder,
                // for both loading and error.
                int resId = node.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
                com.bumptech.glide.Glide.with(context.getApplicationContext())
                        .load(node.avatar)
                        .asBitmap()
                        .placeholder(resId)
                        .error(resId)
                        .into(actor1);
                // actor1 now shows the same avatar, so hiding actor2 completes the swap without a
                // visible jump.
                actor2.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    private RoomNode nextActor() {
        // Requires a non-empty list, because % 0 throws ArithmeticException. With 3 actors and
        // cursor 3, it returns actors[0] and leaves cursor at 1.
        cursor = cursor % actors.size();
        return actors.get(cursor++);
    }

    public void hide() {
        actorsView.setVisibility(View.GONE);
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Despite its name, this is the path taken when actors were found: it shows the view and
     * restarts the rotation immediately. It removes the task before posting so that only one chain
     * runs.
     */
    private void onNoActors() {
        actorsView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public void slideIn() {
        // Moves the panel right from originX by its width plus 10 dp minus its height; slideOut
        // runs the same range in reverse.
        ValueAnimator animator = ValueAnimator.ofFloat(originX, originX + actorsView.getWidth() + CommonUtil.dpToPx(10.0f) - actorsView.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            actorsView.setTranslationX((float) animation.getAnimatedValue());
        });
        animator.start();
    }

    public void slideOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(originX + actorsView.getWidth() + CommonUtil.dpToPx(10.0f) - actorsView.getHeight(), originX);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            actorsView.setTranslationX((float) animation.getAnimatedValue());
        });
        animator.start();
    }

    public HomeMyActorsPanel(Context context, View contentView, VisibilityListener listener, View.OnClickListener clickListener) {
        this.context = context;

        this.listener = listener;

        actorsView = contentView.findViewById(R.id.home_my_actors);

        // originX is read once here, so both slide animations are measured from this value.
        originX = actorsView.getX();

        actorsView.setVisibility(View.GONE);
        actorsView.setOnClickListener(clickListener);
        line1 = (TextView) contentView.findViewById(R.id.line_1);
        actor1 = (CircleImageView) contentView.findViewById(R.id.actor1);
        actor2 = (CircleImageView) contentView.findViewById(R.id.actor2);
        actor1.setVisibility(View.VISIBLE);
        actor2.setVisibility(View.INVISIBLE);
        baseX = actor1.getX();
        subscriptionId = RequestDispatcher.getInstance().register(this);

        // The main looper is used so that refreshTask and its view changes run on the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    public void requestActors() {
        if (!AppSettings.getInstance().isGuest()) {
            TaskQueue.getInstance().add(new PairRequest(context, response -> {
                // On code 0 with a null list, nothing changes. A non-zero code hides the panel.
                if (response.getCode()==0) {
                    ArrayList<RoomNode> list = response.getRoomList();
                    total = response.getTotal();
                    if (list != null) {
                        actors = list;
                        if (actors.size() > 0) {
                            if (listener != null) {
                                listener.onVisibilityChanged(true);
                            }
                            onNoActors();
                        } else {
                            if (listener != null) {
                                listener.onVisibilityChanged(false);
                            }
                            hide();
                        }
                    }
                }else {
                    if (listener != null) {
                        listener.onVisibilityChanged(false);
                    }
                    hide();
                }
            }, 0, 5));
        }else if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    public void release() {
        // Clears every pending callback, including refreshTask, and unregisters at most once,
        // because the id is nulled.
        handler.removeCallbacksAndMessages(null);
        if (subscriptionId != null) {
            RequestDispatcher.getInstance().unregister(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void onResult(ResponseParser response) throws Exception {
        if (response instanceof ParseResultHolder) {
            if (response.getState() == -65464) {
                // Status 1 selects the larger bottom margin.
                setActorsMargin(((ParseResultHolder) response).getStatus() == 1);
            }
        }
    }

    public void setActorsMargin(boolean exists) {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) actorsView.getLayoutParams());
        if (exists) {
            // 104 dp when the condition holds, 72 dp otherwise.
            layoutParams.setMargins(0, 0, 0, CommonUtil.dpToPx(context, 104.0f));
        } else {
            layoutParams.setMargins(0, 0, 0, CommonUtil.dpToPx(context, 72.0f));
        }
        actorsView.setLayoutParams(layoutParams);
    }
}
