/*
 * Shows a guide popup near the gift button after enough gifts are counted within a one-minute
 * window, and builds it only when the last dismissal was more than 24 hours ago. Room info, or the
 * page being shown before any check has run, calls showGuideIfNeeded. That method reads the stored
 * dismissal time from ConfigMap, puts a new GiftGuidePopup under guideKey in activeGuides, and
 * starts a runnable that resets every active popup's counter each minute. recordGift on the popup
 * returned by getCurrentGuide counts gifts; reaching the threshold shows the popup, and a
 * main-handler message whose what is the guide id dismisses it four seconds later. Dismissal
 * stores the time and removes the guide from activeGuides.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftGuideManager extends BaseManager implements RoomListeners.RoomGiftListener {
    /**
     * Prefix of the ConfigMap key; the stored value is the dismissal time in milliseconds, written
     * as a decimal string.
     */
    public static String guidePrefKeyPrefix = "send_gift_guide_pre_";
    /**
     * the listener of the guide popup
     */
    private final RoomListeners.GiftGuideListener guideListener;
    /**
     * parent view of the popup
     */
    private final View parentView;
    /**
     * Id of the only guide built here; it serves as the activeGuides key, the ConfigMap key suffix
     * and the handler message what that dismisses the popup.
     */
    public static Integer guideKey = 1;
    /**
     * whether the guide check has already run
     */
    private boolean guideShown;

    private final View giftButton;

    private final Context context;
    /**
     * the active popups
     */
    HashMap<Integer, GiftGuidePopup> activeGuides;
    /**
     * Sets each active guide's counter back to its start value, so only gifts within one 60-second
     * window count toward the threshold; it stops rescheduling itself once activeGuides is empty.
     */
    Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            for (Integer integer : activeGuides.keySet()) {
                GiftGuidePopup guide = activeGuides.get(integer);
                guide.resetCounter();
            }
            if (activeGuides.size() > 0) {
                mainHandler.postDelayed(this, 60 * 1000);
            }
        }
    };

    public GiftGuideManager(View parentView, RoomListeners.GiftGuideListener guideListener) {
        super();
        this.parentView = parentView;
        this.context = parentView.getContext();
        giftButton = this.parentView.findViewById(R.id.btn_gift);
        activeGuides = new HashMap<>();
        this.guideListener = guideListener;
    }

    @NonNull
    @Override
    protected Handler createHandler() {
        // Besides normal dispatch, any message whose what matches an active guide id dismisses
        // that popup; onCountdown relies on this for the timed close.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                GiftGuidePopup popup = activeGuides.get(msg.what);
                if (popup != null) {
                    popup.dismissPopup();
                }
            }
        };
    }

    @Nullable
    public GiftGuidePopup getCurrentGuide() {
        // Null while the manager is not shown, and also when no guide is stored under guideKey.
        return isManagerShown() ?
                activeGuides.get(guideKey)
                : null;
    }

    @Override
    public void onRoomState(boolean fromPush, long userId) {

    }


    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // The check reads a view's screen position and creates views, so it runs on the main
        // thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showGuideIfNeeded();
            }
        });
    }

    private void showGuideIfNeeded() {
        final GiftGuidePopup guide;
        int[] loc = new int[2];
        // Position is taken once, when the guide is built; the popup sits 35dp left of and 40dp
        // above the button's screen point.
        giftButton.getLocationOnScreen(loc);
        // Example: a stored time of 1000 ms becomes eligible again once the clock passes
        // 86,401,000 ms; with no stored value the guide is always eligible.
        String value = ConfigMap.getInstance().getValue(guidePrefKeyPrefix + guideKey);
        // not showing if show time in 24 hrs
        if (value == null || System.currentTimeMillis() - Long.parseLong(value) > 86400000l) {
            // An existing guide is kept, so repeated room info does not replace a popup that is
            // counting or on screen.
            if (!activeGuides.containsKey(guideKey)) {
                guide = new GiftGuidePopup(parentView, loc[0] - CommonUtil.dpToPx(35f), loc[1] - CommonUtil.dpToPx(40f));
                guide.setHandler(mainHandler);
                // Starting at 0 with threshold 5, the fifth recordGift in a window shows the
                // popup.
                guide.setTextColor(Color.parseColor("#333333"))
                        .setCountStart(0)
                        .setGiftCountThreshold(5)
                        .setGuideId(guideKey)
                        .setCallback(new GiftGuidePopup.GiftGuideCallback() {
                            @Override
                            public void onPopupClick(View view) {
                                if (guideListener != null) {
                                    guideListener.onGuideClick();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                // Storing the time here makes the 24-hour wait start from
                                // dismissal; removing the guide lets a later check build a new
                                // one.
                                ConfigMap.getInstance().putValue(guidePrefKeyPrefix + guideKey,
                                        System.currentTimeMillis() + "");
                                activeGuides.remove(guideKey);
                            }

                            @Override
                            public void onCountdown(int guideKey) {
                                if (guideListener != null) {
                                    guideListener.onGuideShown();
                                }
                                mainHandler.sendEmptyMessageDelayed(guideKey, 4000);
                            }
                        });
                activeGuides.put(guideKey, guide);
            }
        }
        if (activeGuides.size() > 0) {
            // Removing first keeps a single pending reset and restarts the one-minute window from
            // now.
            mainHandler.removeCallbacks(periodicCheck);
            mainHandler.postDelayed(periodicCheck, 60 * 1000);
        }
        // Set even when nothing is built, so onPageShownGuide does not repeat the check;
        // onRoomInfo still runs it every time.
        guideShown = true;
    }

    public void removeGuide(GiftGuidePopup guide) {
        // isPopupShowing is true from buildPopup until the dismiss listener runs, so a built or
        // visible guide stays until its own dismiss callback removes it.
        if (!guide.isPopupShowing()) {
            activeGuides.remove(guide.getGuideId());
        }
    }

    @Override
    public void onPageShownGuide() {
        if (!guideShown) {
            showGuideIfNeeded();
        }
    }

    @Override
    public void onPageHiddenGuide() {

    }

    /**
     * Counts gifts against a threshold and, when it is reached, builds and shows a clickable text
     * popup at fixed offsets from the anchor view, reporting click, show and dismissal through
     * GiftGuideCallback.
     */
    public static class GiftGuidePopup {
        public int offsetX, offsetY;
        PopupWindow popup;
        private int countStart;
        private Integer guideId;
        private int giftCountThreshold;
        private int layoutMode = 1;
        private int popupGravity = 0;
        private final View anchorView;
        private Handler handler;
        private int textColor = Color.parseColor("#333333");
        /**
         * Atomic so that concurrent increments are not lost; checkThreshold handles calls made off
         * the main thread by posting the show to the handler.
         */
        AtomicInteger giftCounter = new AtomicInteger(0);
        private boolean popupShowing = false;
        private GiftGuideCallback callback;

        public GiftGuidePopup(View anchorView, int offsetX, int offsetY) {
            this.anchorView = anchorView;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public GiftGuidePopup setCountStart(int count) {
            countStart = count;
            giftCounter.set(count);
            return this;
        }

        public GiftGuidePopup setGiftCountThreshold(int threshold) {
            giftCountThreshold = threshold;
            return this;
        }

        public void resetCounter() {
            // Goes back to countStart, not to zero.
            giftCounter.set(countStart);
        }

        public boolean recordGift() {
            // Returns true only on the call that makes the count equal the threshold; with start 0
            // and threshold 5, calls one to four return false, the fifth true, and later calls
            // false until resetCounter.
            giftCounter.incrementAndGet();
            return checkThreshold();
        }

        public GiftGuidePopup setGuideId(Integer guideId) {
            this.guideId = guideId;
            return this;
        }

        public int getGuideId() {
            return guideId;
        }

        public boolean isPopupShowing() {
            return popupShowing;
        }

        public GiftGuidePopup setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public GiftGuidePopup setCallback(GiftGuideCallback callback) {
            this.callback = callback;
            return this;
        }

        public GiftGuidePopup setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        private boolean checkThreshold() {
            Logger.debug("hsw", "one minute 5 gifts " + giftCounter.get() + ">=5");
            // Equality, not at least, so the popup is built once per counting window.
            if (giftCounter.get() == giftCountThreshold) {
                final GiftGuidePopup guide = buildPopup();
                if (CommonUtil.isMainThread()) {
                    guide.showPopup();
                } else {
                    // setHandler must have been called before an off-main-thread count reaches the
                    // threshold.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            guide.showPopup();
                        }
                    });
                }
                return true;
            }
            return false;
        }

        /**
         * Creates a new PopupWindow on every call and marks it showing before display; showPopup
         * and dismissPopup need this to have run, since popup is null until then.
         */
        public GiftGuidePopup buildPopup() {
            final TextView contentView = new TextView(anchorView.getContext());
            contentView.setText(R.string.kk_room_gift_guide_1);
            contentView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (callback != null) {
                                                       callback.onPopupClick(v);
                                                   }
                                               }
                                           }
            );
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentView.setBackgroundResource(R.drawable.kk_room_gift_guide_pop_bg);
            contentView.setLayoutParams(tvParams);
            contentView.setTextSize(16f);
            contentView.setTextColor(textColor);
            contentView.setGravity(Gravity.CENTER);
            // Focusable with a background set below, so the back key or a touch outside dismisses
            // it, which also runs the dismiss listener.
            popup = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            popup.setBackgroundDrawable(ResourceUtil.getDrawableRes(R.drawable.kk_room_gift_guide_pop_bg));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            });
            popupShowing = true;
            return this;
        }

        public void showPopup() {
            // The guard prevents a second show, and a second onCountdown, while the popup is on
            // screen.
            if (!popup.isShowing()) {
                popup.showAtLocation(anchorView, Gravity.TOP, offsetX, offsetY);
                if (callback != null) {
                    callback.onCountdown(guideId);
                }
            }

        }

        public void dismissPopup() {
            popup.dismiss();
        }

        public interface GiftGuideCallback {
            void onPopupClick(View v);

            void onDismissed();

            void onCountdown(int guideId);
        }
    }
}
