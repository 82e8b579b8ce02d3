/*
 * Queues nobility animations and plays them one at a time in a popup anchored at the given view.
 * enqueueBean starts a bean right away when nothing is playing; otherwise it inserts it by level,
 * highest first, and advances the queue once more than 8 s have passed since the last start.
 * playCurrent shows a static image for 2 s, plays a downloaded APNG to its end, or hands a video
 * to the callback, and these paths end in playNext, which clears currentBean when the queue is
 * empty. currentBean, pendingBeans and lastShowTime are the state these steps share, and
 * NobilityAniView supplies the popup content.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.download.ApngLoader;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.animation.AnimatedDrawable;
import com.galmeto.kkcommon.util.animation.AnimationLoader;
import com.galmeto.kkcommon.util.animation.listener.LoadListener;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.AniPopup;
import com.galmeto.meshow.struct.NobilityAniBean;

import java.util.ArrayList;

public class NobilityAniController extends BaseManager {
    /**
     * Time playCurrent last started a bean, read by the 8 s check in enqueueBean.
     */
    long lastShowTime;
    NobilityAniBean currentBean;
    /**
     * Kept sorted by level from high to low; equal levels keep arrival order.
     */
    ArrayList<NobilityAniBean> pendingBeans = new ArrayList<>();
    NobilityAniView aniView;
    /**
     * Room user id from the last onRoomInfo; 0 means none has been seen yet.
     */
    long currentUserId;
    private ApngLoader apngLoader;
    private final AniPopup aniPopup;
    private final View anchorView;
    RoomCallbacks.NobilityVideoCallback playCallback;

    public NobilityAniController(View anchorView) {
        aniPopup = new AniPopup(anchorView);
        this.anchorView = anchorView;
    }

    public NobilityAniController(View anchorView, RoomCallbacks.NobilityVideoCallback playCallback) {
        this(anchorView);
        this.playCallback = playCallback;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // When the room's user changes, queued beans are dropped, but the bean already playing is
        // left alone.
        if (currentUserId != 0 && currentUserId != roomInfo.getUserId()) {
            if (pendingBeans != null) {
                pendingBeans.clear();
            }
        }
        currentUserId = roomInfo.getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentBean != null && apngLoader != null) {
            apngLoader.cancel(currentBean.animationUrl);
        }
        if (aniPopup != null) {
            aniPopup.dismissPopup();
            aniPopup.release();
        }
        if (aniView != null) {
            aniView.release();
        }
    }

    /**
     * Takes the animation on screen away and shows none until show(); the queue keeps moving.
     */
    public void hide() {
        aniPopup.setHidden(true);
        aniPopup.dismissPopup();
    }

    /**
     * Lets the animations that start from now on show again.
     */
    public void show() {
        aniPopup.setHidden(false);
    }

    public void enqueueBean(NobilityAniBean bean) {
        // A non-null currentBean means something is playing, so the new bean waits in the queue.
        if (currentBean != null) {
            boolean end = false;
            for (int i = 0; i < pendingBeans.size(); i++) {
                // Inserted before the first lower level, e.g. queued levels [5, 3] plus a level 4
                // give [5, 4, 3]; a new 5 passes the existing 5 and also lands at index 1.
                if (bean.level > pendingBeans.get(i).level) {
                    pendingBeans.add(i, bean);
                    end = true;
                    break;
                }
            }
            if (!end) {
                pendingBeans.add(bean);
            }
        } else {
            currentBean = bean;
            playCurrent();
            return;
        }
        // More than 8000 ms after the last start the queue moves on even if the current animation
        // has not finished; the playingBean checks in playCurrent keep the old bean's callbacks
        // from advancing it again.
        if (System.currentTimeMillis() - lastShowTime > 8000) {
            playNext();
        }
    }

    private void playNext() {
        if (pendingBeans.size() > 0) {
            currentBean = pendingBeans.remove(0);
            playCurrent();
        } else {
            // Null marks the controller idle, so the next enqueueBean plays its bean at once.
            currentBean = null;
        }
    }

    private void playCurrent() {
        // The view and loader are created on first play and reused afterwards.
        if (aniView == null) {
            aniView = new NobilityAniView(anchorView.getContext(), aniPopup);
            aniView.ensureView();
        }
        if (apngLoader == null) {
            apngLoader = new ApngLoader();
        }
        lastShowTime = System.currentTimeMillis();
        // The bean this call plays: once the 8 s check has moved the queue on, its callbacks
        // leave the bean playing now alone.
        final NobilityAniBean playingBean = currentBean;
        // A bean whose type is neither 1 nor 2 starts nothing here; currentBean stays set until an
        // enqueueBean call more than 8 s after this start moves the queue on.
        if (currentBean.type == 1) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(KKCommonApplication.getInstance())
                            .load(currentBean.animationUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (playingBean == currentBean) {
                                playNext();
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Logger.debug("NobilityAni", "nobility ready " + CommonUtil.isMainThread());
                            aniView.showInfo(currentBean.nickname);
                            aniView.aniImageView.setImageBitmap(resource);
                            // A static image stays up for 2 s before the view hides and the next
                            // bean plays.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playingBean == currentBean) {
                                        aniView.hide();
                                        playNext();
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            });
        } else if (currentBean.type == 2) {
            // playType 0 plays a downloaded APNG; any other playType goes to the video callback.
            if (currentBean.playType == 0) {
                apngLoader.load(currentBean.animationUrl, 3, new ApngLoader.ApngCallback() {
                                    @Override
                                    public void onLoaded(String path) {
                                        Logger.debug("NobilityAni", "apng path = " + path);
                                        // Level picks the image type: at or above HIGH_LEVEL gives
                                        // 3, exactly MIDDLE_LEVEL gives 2, and anything else 1.
                                        int imageType = 1;
                                        if (currentBean.level >= BasicLibUtils.NobilityLevel.HIGH_LEVEL) {
                                            imageType = 3;
                                        } else if (currentBean.level == BasicLibUtils.NobilityLevel.MIDDLE_LEVEL) {
                                            imageType = 2;
                                        }
                                        final int finalType = imageType;
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnimationLoader.getInstance().load("file://" + path, aniView.aniImageView,
                                                        new AnimationLoader.Options(finalType, true, false), new LoadListener() {
                                                            @Override
                                                            public void onAnimationStart(AnimatedDrawable result) {
                                                                super.onAnimationStart(result);
                                                                aniView.showInfo(currentBean.nickname);
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(AnimatedDrawable result) {
                                                                super.onAnimationEnd(result);
                                                                if (playingBean == currentBean) {
                                                                    aniView.hide();
                                                                    playNext();
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed() {
                                        if (playingBean == currentBean) {
                                            playNext();
                                        }
                                    }
                                }
                );
            } else {
                if (playCallback != null) {
                    playCallback.playNobilityVideo(currentBean.getAnimationType(),currentBean.playVideo,currentBean.price);
                }
                // The queue moves on right away, without waiting for the video to end.
                playNext();
            }
        }
    }

    /**
     * Popup content for the animation, handed to RoomPopup.attachHost; getBarView supplies the
     * inflated layout and inflates it again after release.
     */
    static class NobilityAniView implements TitleBar {
        private final Context context;
        private View contentView;
        ImageView aniImageView;
        TextView infoText;
        View infoLayout;
        private final RoomPopup popupManager;

        public NobilityAniView(Context context, RoomPopup popupManager) {
            this.context = context;
            this.popupManager = popupManager;
            ensureView();
        }

        public void show() {
            // Attaches this view as host each time, so the popup shows the current content at the
            // top without taking focus.
            popupManager.attachHost(this);
            popupManager.disableFocus();
            popupManager.showWithGravity(Gravity.TOP);
        }

        public void showInfo(String nickname) {
            infoText.setText(nickname);
            infoLayout.setVisibility(View.VISIBLE);
            show();
        }

        /**
         * Hides the nickname row before dismissing, so the next showInfo makes it visible again.
         */
        public void hide() {
            infoLayout.setVisibility(View.GONE);
            popupManager.dismissPopup();
        }

        @Override
        public View getBarView() {
            ensureView();
            return contentView;
        }

        /**
         * Inflates only while contentView is null, so the call from the constructor and later ones
         * reuse the same views.
         */
        private void ensureView() {
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.kk_nobility_ani_layout, null);
                infoLayout = contentView.findViewById(R.id.become_nobility_ani_layout);
                aniImageView = (ImageView) contentView.findViewById(R.id.become_nobility_ani);
                infoText = (TextView) contentView.findViewById(R.id.become_nobility_ani_info);
            }
        }

        @Override
        public void recycle() {

        }

        /**
         * Clearing contentView makes the next getBarView inflate a fresh layout.
         */
        public void release() {
            if (popupManager.isShowing()) {
                popupManager.dismissPopup();
            }
            contentView = null;
        }

        @Override
        public int getLeftIconRes() {
            return 0;
        }

        @Override
        public int getRightIconRes() {
            return CommonUtil.dpToPx(83);
        }

        @Override
        public int getTitleColor() {
            return AppEnvironment.screenMinSide;
        }

        @Override
        public int getRightTextColor() {
            return CommonUtil.dpToPx(388);
        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public Drawable getBackgroundDrawable() {
            return ResourceUtil.getDrawableRes(R.drawable.kk_bg_transparent);
        }

        @Override
        public boolean isTitleVisible() {
            return false;
        }
    }
}
