/*
 * Runs a looping banner pager in a room, with a WebView panel that slides over it. setBannerItems
 * builds one ImageView per item that has a picture, and refreshBanners binds these views to the
 * pager and the indicator. Each page change calls onBannerSelected, which loads a type-0 item's
 * link into the WebView. BannerClickListener reads the shared flags hidden, animating and hasUrl
 * to toggle the panel through showWithAnimation and hideWithAnimation, which stop and restart
 * auto-scroll. BannerInterface exposes user, room and navigation calls to page scripts, and
 * onResult adds the charge banner to the front of the list or removes it.
 */
package com.galmeto.meshow.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.Callback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.ErrorInfo;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.galmeto.kkcommon.util.ResourceUtil;

public class RoomBannerWebManager implements Callback<Boolean> {
    private static final String TAG = RoomBannerWebManager.class.getSimpleName();
    Context context;
    /**
     * BannerClickListener reads these flags; animating is true from the start of a slide until
     * that slide's end callback.
     */
    boolean hidden, animating, hasUrl;
    /** 是否正在显示h5活动页 */
    private boolean shown, pendingShow, paused;
    /**
     * Must be true for goToActivityWeb, startCustomActivity and type-1 banner clicks to navigate.
     */
    boolean allowNavigation;
    OnStringListener clickHandler;
    private List<View> bannerViews;
    private JSONObject userInfoJson;
    private JSONObject roomInfoJson;
    /**
     * bannerItems stays index-aligned with bannerViews, so a pager index maps to its item;
     * defaultItems holds the list from before the charge banner was added to the front, and is
     * null while no charge banner is shown.
     */
    private ArrayList<ErrorInfo> bannerItems, defaultItems;
    private RoomPopup shareInfo;
    /**
     * currentPosition is the unbounded pager position reduced modulo the banner count.
     */
    private int pageCount, currentPosition;
    private long roomId, familyId;
    private float slideDistance, bounceDistance;
    private RelativeLayout bannerLayout, contentLayout;
    private CustomViewPager viewPager;
    private BannerPagerAdapter bannerAdapter;
    private WebView webView;
    /** The banner link that the web view was given last. */
    private String pageUrl;
    private CustomIndicator indicator;
    private View container;
    private View.OnClickListener clickListener;

    /**
     * Does nothing while paused, or with one banner or none, since there is nothing to scroll.
     */
    public void startAutoScroll() {
        if (paused) {
            return;
        }
        if (viewPager != null && bannerViews != null && bannerViews.size() > 1) {
            viewPager.start();
            viewPager.setPageEnabled(true);
        }
    }

    /**
     * Also disables manual paging, so the banner stays put while the web panel is showing.
     */
    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stop();
            viewPager.setPageEnabled(false);
        }
    }
    /**
     * Picks the MIME subtype from the lowercased URL ending, so "clip.MP4" becomes "video/mp4";
     * any other ending leaves the subtype empty. If the view intent cannot be started, for example
     * because no app handles it, a toast is shown instead of an exception being thrown.
     */
    public void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "";
        if (url.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
            type = "mp4";
        } else if (url.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
            type = "3gp";
        } else if (url.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
            type = "mov";
        } else if (url.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
            type = "wmv";
        } else if (url.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
            type = "m3u8";
        }
        intent.setDataAndType(Uri.parse(url), "video/" + type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CommonUtil.showToast(R.string.kk_room_audio_play_failed);
        }
    }

    private class BannerInterface {

        @JavascriptInterface
        public String getUserInfo() {
            if (CommonSetting.getInstance().needsLogin()) {
                return "";
            }
            userInfoJson = new JSONObject();
            try {
                // userId is added only when a positive own user id exists, though the value
                // written comes from CommonSetting.
                if (AppSettings.getInstance().getOwnUserId() > 0) {
                    userInfoJson.put("userId", CommonSetting.getInstance().getSelfId());
                }
                if (RuntimeConfig.forceToken || (!TextUtils.isEmpty(AppSettings.getInstance().getToken()) && shouldSendToken())) {
                    userInfoJson.put("token", AppSettings.getInstance().getToken());
                }
                userInfoJson.put("sex", String.valueOf(AppSettings.getInstance().getSex()));
                if (!TextUtils.isEmpty(AppSettings.getInstance().getAvatarUrl())) {
                    userInfoJson.put("avatarUrl",
                            AppSettings.getInstance().getAvatarUrl());
                }
                userInfoJson.put("currentMoney",
                        String.valueOf(AppSettings.getInstance()
                                .getMoney()));
                if (!TextUtils.isEmpty(AppSettings.getInstance().getNickName())) {
                    userInfoJson.put("nickName", AppSettings.getInstance().getNickName());
                }
                if (!TextUtils.isEmpty(AppSettings.getInstance().getPhone())) {
                    userInfoJson.put("phoneNumber", AppSettings.getInstance().getPhone());
                }
                userInfoJson.put("richLv", String.valueOf(AppSettings.getInstance().getRichLevel()));
                userInfoJson.put("vipType", String.valueOf(AppSettings.getInstance().getVipType()));
                userInfoJson.put("isActor", String.valueOf(AppSettings.getInstance().getActorFlag()));
                userInfoJson.put("appId",String.valueOf(RuntimeConfig.appId));
                userInfoJson.put("isStealth",String.valueOf(CommonSetting.getInstance().isStealth()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userInfoJson.toString();
        }

        @JavascriptInterface
        public String getRoomInfo() {
            roomInfoJson = new JSONObject();
            try {
                roomInfoJson.put("roomId", roomId);
                roomInfoJson.put("familyId", familyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return roomInfoJson.toString();
        }

        @JavascriptInterface
        public void goToActivityWeb(String title, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (allowNavigation)
                    new JumpBuilder().setContext(context).setUrl(url).setTitle(TextUtils.isEmpty(title) ? context.getString(R.string.activity_notify) : title).setShareContent(title).start();
            }
        }

        @JavascriptInterface
        @SuppressLint("DefaultLocale")
        public void startVideo(String url) {
            if (url != null) {
                playVideo(url);
            }
        }



        @JavascriptInterface
        public void openHardware() {
            // setLayerType exists only from API level 11 on.
            if (Build.VERSION.SDK_INT >= 11) {
	            if (webView != null) {
                    // the bridge runs on its own thread; the view is touched on the UI thread
                    webView.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
	            }
            }
        }

        @JavascriptInterface
        public void startCustomActivity(String name, String[] keys, String[] values) {
            if (allowNavigation && ServerUrl.isOwnHost(pageUrl)) {
                Intent intent;
                try {
                    intent = new Intent(context, Class.forName(name));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                
                // With no keys or no values, the activity starts without extras.
                if (keys == null || keys.length <= 0 || values == null) {
                    context.startActivity(intent);
                    return;
                }
                // Each pair with a non-empty key and value becomes an extra: a long when the value
                // parses, a string otherwise. Keys past the end of values are skipped. For keys
                // {"roomId","from"} and values {"42","home"}, the extras are roomId=42L and
                // from="home".
                for (int i = 0; i < keys.length; i++) {
                    if (i < values.length && !TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        try {
                            intent.putExtra(keys[i], Long.valueOf(values[i]));
                        } catch (Exception e) {
                            intent.putExtra(keys[i], values[i]);
                        }
                    }
                }
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void sharePage(String title, String pageUrl, String desc, String imageUrl) {
            // pageUrl here is the parameter, which shadows the field holding the last banner link
            // loaded.
            if (!TextUtils.isEmpty(pageUrl)) {
                RoomUtils.reportEvent(context, shareInfo, title, pageUrl, desc, imageUrl);
            }
        }

        @JavascriptInterface
        public void onTicketPurchased(int amount) {
            // Negative amounts are stored as 0.
            AppSettings.getInstance().setBalance(Math.max(amount, 0));
        }

        @JavascriptInterface
        public void inviteFriendRegister(String code) {
            CommonUtil.copyToClipboard(code);
        }
        
        @JavascriptInterface
        public void showNativeToast(String text) {
            CommonUtil.showLongToast(text);
        }
    }

    /**
     * pageUrl changes only in onBannerSelected for type-0 banners, so this check follows the last
     * such link.
     */
    private boolean shouldSendToken() {
        return ServerUrl.isOwnHost(pageUrl);
    }

    /**
     * Indexes outside bannerItems and null items are ignored. Any non-empty link sets hasUrl,
     * which lets a click toggle the panel. Only a type-0 item is loaded into the web view and
     * recorded in pageUrl; other types leave both unchanged.
     */
    private void onBannerSelected(int index) {
        ErrorInfo item;
        if (bannerItems == null || bannerItems.size() <= 0 || index < 0
                || index >= bannerItems.size()
                || (item = bannerItems.get(index)) == null) {
            return;
        }
        if (TextUtils.isEmpty(item.linkUrl)) {
            hasUrl = false;
        } else {
            hasUrl = true;
	        if (webView != null && !TextUtils.isEmpty(item.linkUrl) && item.type == 0) {
                // Every selection reloads the link, after first loading an empty URL.
                webView.loadUrl("");
                webView.loadUrl(item.linkUrl);
                pageUrl = item.linkUrl;
	        }
        }
    }

    /**
     * Does nothing without banner views. The adapter is created once and reused, and the
     * page-change listener is replaced on each refresh.
     */
    private void refreshBanners() {
        if (bannerViews == null || bannerViews.size() <= 0) {
            return;
        }
        pageCount = bannerViews.size();
        if (bannerAdapter == null) {
            bannerAdapter = new BannerPagerAdapter();
        }
        bannerAdapter.setPageCount(pageCount);
        bannerAdapter.setViews(bannerViews);
        if (indicator != null) { indicator.setCount(pageCount); }
        if (viewPager != null) {
            viewPager.setDuration(5000);
            viewPager.setAdapter(bannerAdapter);
            // The indicator is kept as the pager's tag, so the page-change listener can read the
            // banner count from it.
            viewPager.setTag(indicator);
            viewPager.setCustomPageChangeListener(new CustomViewPager.OnCustomPageChangeListener() {

                @Override
                public void onPageChanged(CustomViewPager view, int position) {
                    if (view.getTag() != null && ((CustomIndicator) view.getTag()).getCount() != 0) {
                        // Maps the unbounded position back to a banner: with 3 banners, position
                        // 301 gives index 1.
                        currentPosition = position % ((CustomIndicator) view.getTag()).getCount();
                        ((CustomIndicator) view.getTag()).setCurrentPosition(currentPosition);
                        onBannerSelected(currentPosition);
                    }
                }
            });
            // start in the middle so the pager can be scrolled both ways
            viewPager.setCurrentItem(100 * pageCount);
            viewPager.setViewCount(pageCount);
            // With one banner the indicator is hidden and index 0 is selected here directly, which
            // sets hasUrl and loads a type-0 link.
            if (pageCount > 1) {
                indicator.setVisibility(View.VISIBLE);
                startAutoScroll();
            } else {
                indicator.setVisibility(View.GONE);
                onBannerSelected(0);
            }
        }
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        // A showBanner request stays pending, so every later refresh makes the container visible
        // again if it is gone.
        if (pendingShow) {
            showBanner();
        }
    }

    /**
     * Null or empty input leaves the current banners untouched. Items without a picture URL are
     * dropped from both lists, so the indexes stay aligned, and each kept view carries its item as
     * its tag for BannerClickListener.
     */
    protected void setBannerItems(List<ErrorInfo> items) {
        if (items != null && items.size() > 0) {
            if (bannerViews == null) {
                bannerViews = new ArrayList<View>();
            } else {
                bannerViews.clear();
            }
            if (bannerItems == null) {
                bannerItems = new ArrayList<ErrorInfo>();
            } else {
                bannerItems.clear();
            }
            for (int i = 0; i < items.size(); i++) {
                ErrorInfo item = items.get(i);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                imageView.setContentDescription(ResourceUtil.getStringRes(R.string.kk_des_activity));
                String image = item.picUrl;
                if (!TextUtils.isEmpty(image)) {
                    Glide.with(context.getApplicationContext()).load(image).asBitmap().into(imageView);
                    imageView.setTag(item);
                    // Uses whatever clickListener holds at this moment; views built earlier keep
                    // the listener they were given.
                    imageView.setOnClickListener(clickListener);
                    bannerItems.add(item);
                    bannerViews.add(imageView);
                }
            }
            refreshBanners();
        }
    }

    @Override
    public void onResult(Boolean available) {
        ErrorInfo currentBanner = ChargeBannerManager.getBannerExtra();
        if (currentBanner == null || bannerItems == null) {
            return;
        }
        if (available) {
            if (defaultItems == null) {
                defaultItems = new ArrayList<ErrorInfo>(this.bannerItems);
                // This local list shadows the bannerItems field.
                List<ErrorInfo> bannerItems = new ArrayList<ErrorInfo>();
                bannerItems.add(currentBanner);
                if (defaultItems != null) {
                    bannerItems.addAll(defaultItems);
                }
                setBannerItems(bannerItems);
            }
        } else {
            if (defaultItems != null) {
                setBannerItems(defaultItems);
                defaultItems = null;
            }
        }
    }

    /**
     * Shows the same banner views at every page, picking one by position modulo count; destroyItem
     * leaves the views in place.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private List<View> views;
        private int count;

        public void setPageCount(int count) {
            this.count = count;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (count == 0) {
                return null;
            }
            if (count > 0) {
                position = position % count;
            } else {
                position = 0;
            }
            if (views == null) {
                return null;
            }
            try {
                // A view appears at many positions, so it is detached before being added, because
                // adding a view that still has a parent throws IllegalStateException.
                container.removeView(views.get(position));
                container.addView((ImageView) views.get(position), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return views.get(position);
        }

        // more than one banner: report an unbounded page count for endless looping
        @Override
        public int getCount() {
            return count == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows the web view and content, slides the web view from slideDistance to 0 in 300 ms, then
     * plays a 600 ms bounce; with bounceDistance 30 the bounce steps are -30, 0, 15, 0, -10, 0.
     * Auto-scroll stops at once, while shown, hidden and animating change only when the whole set
     * ends.
     */
    void showWithAnimation() {
        animating = true;
        
        if (webView!= null){
            webView.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        ObjectAnimator translationDown = ObjectAnimator.ofFloat(webView,
                "translationY", slideDistance, 0).setDuration(300);
        ObjectAnimator bounce = ObjectAnimator
                .ofFloat(
                        webView,
                        "translationY",
                        -bounceDistance, 0,
                        bounceDistance / 2,0,-bounceDistance/3,0).setDuration(600);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationDown).before(bounce);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shown = true;
                syncPlaybackState();
                hidden = false;
                animating = false;
            }
        });
        stopAutoScroll();
    }

    /**
     * Publishes shown to CommonSetting as its pending flag.
     */
    public void syncPlaybackState() {
        CommonSetting.getInstance().setPendingFlag(shown);
    }

    /**
     * Slides the web view down by slideDistance in 300 ms and calls markHidden at the end, so
     * animating stays true, and clicks are ignored, until then.
     */
    public void hideWithAnimation() {
        animating = true;
        ObjectAnimator translationDown = ObjectAnimator.ofFloat(webView, "translationY",
                 0 , slideDistance).setDuration(300);
        translationDown.start();
        translationDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                markHidden();
            }
        });

    }

    /**
     * Can also be called directly to hide the panel without animation. Auto-scroll restarts only
     * if not paused and there are several banners.
     */
    public void markHidden() {
        hidden = true;
        animating = false;
        shown = false;
        syncPlaybackState();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        startAutoScroll();
    }

    /**
     * Marks the show as pending so refreshBanners repeats it, and makes the container visible only
     * if it is GONE, leaving an INVISIBLE container as it is.
     */
    public void showBanner() {
        pendingShow = true;
        if (container != null && container.getVisibility() == View.GONE) {
            container.setVisibility(View.VISIBLE);
        }
    }
}
