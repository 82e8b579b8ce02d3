/*
 * Drives the floating first-recommendation card on the home screen. It fetches one room, fills the
 * card with that room's name, audience count and avatar, and slides the card away when it is
 * closed or there is nothing to show. checkAndLoad decides from AppSettings whether to fetch, and
 * the request callback stores the list and shows the card two seconds later on the main-thread
 * handler. The constructor registers with RequestDispatcher so that a broadcast can adjust the
 * card's bottom margin. release must be called to unregister and to drop a pending show.
 */
package com.galmeto.kk.main.homeFrag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.NearByParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.LocationHelper;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.RoomMessageReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class RecommendFloatingView implements ResultCallback<ResponseParser> {

    public static final String TAG = RecommendFloatingView.class.getSimpleName();

    private static int defaultWidth = 886;
    private Context context;

    private final float originX;
    private View parentView;
    /**
     * The last fetched rooms. Only element 0 is shown or opened.
     */
    public ArrayList<RoomNode> recommendList;
    private View recommendView;
    private String requestKey;
    private final Handler handler;
    private ImageView avatarView;
    private TextView nameView;
    private TextView audienceView;
    private ImageView closeButton;
    private OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * rootView must contain home_my_recommend with the child ids used in bindViews. The card
     * starts hidden.
     */
    public RecommendFloatingView(Context context, View rootView,final OnCloseListener closeListener) {
        this.context = context;
        this.closeListener = closeListener;
        parentView = rootView;
        recommendView = parentView.findViewById(R.id.home_my_recommend);
        originX = recommendView.getX();
        handler = new Handler(context.getMainLooper());
        requestKey = RequestDispatcher.getInstance().register(this);
        bindViews();
    }

    private void bindViews() {
        avatarView = (ImageView) recommendView.findViewById(R.id.actor);
        nameView = (TextView) recommendView.findViewById(R.id.actor_tv);
        audienceView = (TextView) recommendView.findViewById(R.id.audience_tv);
        closeButton = (ImageView) recommendView.findViewById(R.id.close_btn);

        // Closing slides the card away, notifies the listener, and logs the close event.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }

                RemarkReporter.insertNormalPageLogged("75", "7501");
            }
        });

        recommendView.setVisibility(View.GONE);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a non-empty list has arrived. Otherwise the first room is tagged
                // with its entry source and then opened.
                if (recommendList == null || recommendList.size() <= 0) {
                    return;
                }
                recommendList.get(0).enterFrom = CommonUtil.buildChannelUrl(null, "Home.Floating.FirstRecommend");
                CommonUtil.openRoom(context, recommendList.get(0));
                RemarkReporter.insertNormalPageLogged("75", "7502");
            }
        });
    }

    /**
     * Runs from the delayed post. Resetting the translation undoes a previous hide's slide, so the
     * card reappears in place.
     */
    private void onRecommendShown() {
        RoomNode node = recommendList.get(0);
        nameView.setText(node.roomName);
        audienceView.setText(String.format(Locale.US, context.getString(R.string.online_count_num), node.curMembers + ""));
        com.bumptech.glide.Glide.with(context.getApplicationContext()).load(node.avatar).into(avatarView);
        recommendView.setTranslationX(0);
        recommendView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a 104 dp bottom margin when the daily item is visible, and 72 dp otherwise.
     */
    public void adjustBottomMargin(boolean dailyVisible) {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams)recommendView.getLayoutParams();
        if (dailyVisible) {
            parms.setMargins(0, 0, 0, CommonUtil.dpToPx(context,104f));
        } else {
            parms.setMargins(0, 0, 0, CommonUtil.dpToPx(context,72f));
        }
        recommendView.setLayoutParams(parms);
    }

    /**
     * Slides the card right from 0 to the screen's short side over 400 ms, and sets it GONE only
     * when the animation ends. A card that is already GONE is left as it is.
     */
    public void hide() {
        if (recommendView.getVisibility() == View.GONE)
            return;

        ValueAnimator animator = ValueAnimator.ofFloat(0, AppEnvironment.screenMinSide);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recommendView.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recommendView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }



    /**
     * The key is nulled after unregistering, so calling this twice unregisters only once. Delayed
     * shows still pending are dropped.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);

        if (requestKey != null) {
            RequestDispatcher.getInstance().unregister(requestKey);
            requestKey = null;
        }
    }

    private void dismiss() {
        hide();;
    }

    /**
     * Fetches only when the guide setting is on and no first-recommend room is stored. Otherwise
     * it hides the card.
     */
    public void checkAndLoad() {
        String recommend = AppSettings.getInstance().getFirstRecommendRoom();
        boolean show = AppSettings.getInstance().getShowFirstRecommendGuide() && recommend == null;
        if (show) {
            requestRecommend();
        } else {
            dismiss();
        }
    }

    /**
     * 请求第一个推荐数据
     */
    public void requestRecommend() {
        // The location is sent as its toString, or as an empty string when it is unknown.
        LocationHelper.LocationResult locationInfo = KKCommonApplication.getInstance().locationInfo;
        String locationStr = "";
        if (locationInfo != null) {
            locationStr = locationInfo.toString();
        }

        TaskQueue.getInstance().add(new RoomMessageReq(new ResultCallback<NearByParser>() {
            @Override
            public void onResult(final NearByParser r) throws Exception {
                // A non-zero code or an empty list hides the card. A null list changes nothing.
                if (r.getCode() == 0) {
                    ArrayList<RoomNode> roomNodes = r.getRoomList();
                    if (roomNodes != null) {
                        if (roomNodes.size() > 0) {
                            // 首个推荐房间与上次不同时才更新
                            if (recommendList==null || roomNodes.get(0).roomId != recommendList.get(0).roomId) {
                                // The whole list is stored, though only element 0 is used. The
                                // card is shown 2000 ms later on the main handler.
                                recommendList = roomNodes;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRecommendShown();
                                    }
                                }, 2000);
                            }
                        } else {
                            dismiss();
                        }
                    }
                } else {
                    dismiss();
                }
            }
        }, locationStr, SourceInfo.SourceType.API, 0, 1));
    }


    @Override
    public void onResult(ResponseParser resultHolder) throws Exception {
        // Broadcast state -65464 with status 1 selects the larger bottom margin, and any other
        // status selects the smaller one.
        if (resultHolder instanceof ParseResultHolder) {
            switch (resultHolder.getState()) {
                case -65464:
                    boolean hasNews = ((ParseResultHolder) resultHolder).getStatus() == 1;
                    adjustBottomMargin(hasNews);
                    break;
            }
        }
    }
}
