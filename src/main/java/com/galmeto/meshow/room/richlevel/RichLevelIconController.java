/*
 * Drives a floating icon, inflated from a ViewStub on first use, that shows how many beans are
 * pending. As an observer of RichLevelBeanObservable it records each added bean in showMap. A
 * removed bean either plays a one-shot SVGA opening animation or refreshes the icon, and
 * remove-all resets everything. animRunning keeps checkAndShowIcon from touching the views while
 * the animation plays, and the animation's onFinished calls checkAndShowIcon to settle the final
 * state. Vertical placement follows the content height given to onContentSizeChanged.
 */
package com.galmeto.meshow.room.richlevel;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPanel;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class RichLevelIconController extends BaseRoomPanel implements Observer {

    private static final String TAG = RichLevelIconController.class.getSimpleName();
    private View parentView;

    /**
     * Keyed by userLevelHistId, with the value true when the bean's showMoney is not -1. A
     * repeated id overwrites its entry, so it is counted once, and the map size is the badge
     * count.
     */
    private HashMap<Long, Boolean> showMap = new HashMap<>();

    private IconListener listener;
    private boolean isDate;

    private boolean animRunning;
    /**
     * When false, startPkgAnim returns without doing anything, and remove events fall through to
     * checkAndShowIcon.
     */
    private boolean animLoaded;

    private View iconRoot;
    private SVGAImageView pkgAnimView;
    private ImageView pkgImage;
    private TextView countText;
    private ImageView labelImage;

    /**
     * Zero until onContentSizeChanged runs, so any earlier positioning uses only the dp offsets.
     */
    private int screenHeight;

    /**
     * parentView holds the stub that the icon is inflated from on first use.
     */
    public RichLevelIconController(View parentView) {
        this.parentView = parentView;
    }

    private void initIconView() {
        // iconRoot being non-null marks that inflation is done, which matters because a ViewStub
        // can be inflated only once and a second inflate throws.
        if (null == iconRoot) {
            ((ViewStub) parentView.findViewById(R.id.stub_rich_level_update_icon)).inflate();
            iconRoot = parentView.findViewById(R.id.ly_celebrate_top_right_icon_root);
            pkgAnimView = (SVGAImageView) iconRoot.findViewById(R.id.img_open_pkg);
            pkgImage = (ImageView) iconRoot.findViewById(R.id.img_celebrate_pkg);
            countText = (TextView) iconRoot.findViewById(R.id.tv_celebrate_count);
            labelImage = (ImageView) iconRoot.findViewById(R.id.img_celebrate_label);
            // The click is forwarded and the page event reported only when a listener is attached.
            iconRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onIconClick();
                        RemarkReporter.insertNormalPageLogged("300", "30042");
                    }
                }
            });
        }
    }

    private void startPkgAnim() {
        Logger.info(TAG, "startPkgAnim mIsAnimLoaded = " + animLoaded);
        // 领取动画播放完之后再显示icon
        if (animLoaded) {
            if (null == iconRoot) {
                initIconView();
            }
            // Stops a running animation before restarting it, so only one playback is active.
            if (animRunning) {
                stopPkgAnim();
            }
            // Set before playback starts so that any checkAndShowIcon run during the animation
            // skips its view updates.
            animRunning = true;
            iconRoot.setVisibility(View.VISIBLE);
            refreshIconRootLocation();
            if (null != listener) {
                listener.onIconShow();
            }
            pkgImage.setVisibility(View.GONE);
            pkgAnimView.setVisibility(View.VISIBLE);
            // A single loop lets onFinished fire once playback ends, and clearing after stop
            // leaves no last frame over the static image.
            pkgAnimView.setLoops(1);
            pkgAnimView.setClearsAfterStop(true);
            pkgAnimView.setCallback(new SVGACallback() {
                @Override
                public void onFinished() {
                    Logger.info(TAG, "startPkgAnim onFinished");
                    // Must be cleared before checkAndShowIcon, which does nothing while the flag
                    // is set.
                    animRunning = false;
                    checkAndShowIcon();
                }

                @Override
                public void onRepeat() {
                    Logger.info(TAG, "startPkgAnim onRepeat");
                }

                @Override
                public void onStep(int i, double v) {
                    Logger.info(TAG, "startPkgAnim onStep i = " + i + " v = " + v);

                }
            });

            pkgAnimView.startAnimation();

        }

    }

    public void stopPkgAnim() {
        Logger.info(TAG, "startPkgAnim");
        // Does nothing before the view is inflated or when no playback is running.
        if (null != pkgAnimView && animRunning) {
            pkgAnimView.stopAnimation();
            animRunning = false;
        }
    }

    @Override
    public void beforeNewRoom() {
        super.beforeNewRoom();
        // Clears the previous room's entries and hides the icon before the new room loads.
        resetIcon();
    }

    @Override
    public void update(Observable o, Object arg) {
        Logger.info(TAG, "update o = " + o + " arg = " + arg);
        // The cast of arg assumes the observable only ever sends UpdateEvent objects.
        if (null != o && null != arg && o instanceof RichLevelBeanObservable) {
            RichLevelBeanObservable.UpdateEvent event = (RichLevelBeanObservable.UpdateEvent) arg;
            if (null != event) {
                final UserUpdateShowPanelBean.UpdatePanelBean bean = (UserUpdateShowPanelBean.UpdatePanelBean) event.data;
                // Events without a bean are handled only for remove-all.
                if (null != bean) {
                    Logger.info(TAG, "update cmd = " + event + " bean = " + bean.toString());
                    switch (event.cmd) {
                        case ON_ADD_BEAN:
                            showMap.put(bean.getUserLevelHistId(), bean.getShowMoney() != -1L);
                            checkAndShowIcon();
                            break;
                        case ON_REMOVE_BEAN:
                            // Ids that were never added are ignored, so no animation plays for
                            // them.
                            if (showMap.containsKey(bean.getUserLevelHistId())) {
                                showMap.remove(bean.getUserLevelHistId());
                                // For example, removing a bean whose showMoney is 100 with the
                                // animation loaded plays the animation, and its onFinished then
                                // redraws the icon from the already reduced map.
                                if (bean.getShowMoney() != -1L && animLoaded) {
                                    startPkgAnim();
                                } else {
                                    checkAndShowIcon();
                                }
                            }
                            break;
                        case ON_REMOVE_ALL_BEANS:
                            resetIcon();
                            break;
                    }
                } else if (null != event.cmd) {
                    switch (event.cmd) {
                        case ON_REMOVE_ALL_BEANS:
                            resetIcon();
                            break;
                    }
                }
            }
        }

    }

    private void checkAndShowIcon() {
        Logger.info(TAG, "checkAndshowIcon");
        // The count is taken on the calling thread before posting, while isShowPkg reads the map
        // later, when the Runnable runs.
        final int count = showMap.size();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 播放礼物动画的情况下不进行icon信息更新，也不显示
                if (!animRunning) {
                    if (null == iconRoot) {
                        initIconView();
                    }
                    // 如果没有展示的数据，直接隐藏icon
                    if (count == 0) {
                        hideIcon();
                    } else {
                        iconRoot.setVisibility(View.VISIBLE);
                        refreshIconRootLocation();
                        if (null != listener) {
                            listener.onIconShow();
                        }
                        pkgAnimView.setVisibility(View.GONE);
                        // True when at least one pending bean carries a showMoney other than -1.
                        boolean isShowPkg = isShowPkg();
                        pkgImage.setVisibility(isShowPkg() ? View.VISIBLE : View.GONE);
                        // The number badge appears only for two or more beans. For example, three
                        // entries show "3".
                        if (count <= 1) {
                            countText.setVisibility(View.GONE);
                        } else {
                            RelativeLayout.LayoutParams pkgParam = (RelativeLayout.LayoutParams) countText.getLayoutParams();
                            // With the package image hidden, the badge is pushed down by 20dp
                            // instead of sitting at the top.
                            pkgParam.topMargin = isShowPkg ? 0 : CommonUtil.dpToPx(20.0F);
                            countText.setLayoutParams(pkgParam);
                            countText.setText(String.valueOf(count));
                            countText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void hideIcon() {
        Logger.info(TAG, "hideIcon");
        // Stops any playback first. onIconHide fires only once the icon exists, and it fires even
        // if the icon was already hidden.
        stopPkgAnim();
        if (null != iconRoot) {
            iconRoot.setVisibility(View.GONE);
            if (null != listener) {
                listener.onIconHide();
            }
        }
    }

    /**
     * Returns false for an empty map, and true as soon as any stored value is true.
     */
    private boolean isShowPkg() {
        boolean isShow = false;
        if (null != showMap && showMap.size() > 0) {
            ArrayList<Boolean> showList = new ArrayList<>();
            showList.addAll(showMap.values());
            for (int i = 0; i < showList.size(); i++) {
                if (showList.get(i)) {
                    isShow = true;
                }
            }
        }
        Logger.info(TAG, "checkIsShowPkg isShow = " + isShow);
        return isShow;
    }

    private void resetIcon() {
        // Runs on the main thread because hideIcon changes view visibility.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                clearShowMap();
                hideIcon();
            }
        });

    }

    @Override
    public void onContentSizeChanged(int conW, int conH) {
        super.onContentSizeChanged(conW, conH);
        // The height is stored before repositioning, since refreshIconRootLocation reads it.
        this.screenHeight = conH;
        refreshIconRootLocation();
    }

    @Override
    public void onRoomInfo(GiftListInfo giftInfo) {

    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears state and drops the listener so later animation or timer callbacks report to no
        // one. The view itself is not hidden here.
        clearShowMap();
        stopPkgAnim();
        listener = null;
    }

    private void refreshIconRootLocation() {
        Logger.info(TAG, "refreshIconRootLoc mIsDate = " + isDate);
        if (null != iconRoot) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconRoot.getLayoutParams();
            // Offset is half the content height plus 83dp, minus 20dp and the status bar. For
            // example, with a height of 1920, 83dp at 249px, 20dp at 60px and a 72px status bar:
            // 960 + 249 − 60 − 72 = 1077.
            params.topMargin = (screenHeight / 2) + CommonUtil.dpToPx(83.0F) - CommonUtil.dpToPx(20.0F) - AppEnvironment.statusBarHeight;
            iconRoot.setLayoutParams(params);
            iconRoot.requestLayout();
        }
    }

    /**
     * Public so callers can drop all entries without triggering a hide or redraw.
     */
    public void clearShowMap() {
        showMap.clear();
    }

    /**
     * onIconShow is called every time the icon is made visible, even if it was already showing.
     */
    public interface IconListener {
        void onIconClick();

        void onIconShow();

        void onIconHide();
    }

}
