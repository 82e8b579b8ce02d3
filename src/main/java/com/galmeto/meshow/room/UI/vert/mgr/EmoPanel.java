/*
 * Builds and drives a room's emoticon panel. It inflates the panel from the root view, puts a
 * plain tab, plus a VIP tab and an activity tab when their lists are non-empty, into a horizontal
 * scroll strip, and hands paging and grid display to EmoScroller. A tab click or selectTab call
 * recolors the tabs, toggles the open-VIP and activity overlays, and scrollToTab moves the
 * ViewPager to that tab's first page. resetTabs rebuilds the strip on the main thread from
 * CommonSetting's recommend list and the list given to setActivityEmoList. currentIndex and
 * hasVipEmo are shared by every step: the activity tab sits at position 2 when VIP emoticons exist
 * and at 1 otherwise.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.EmoScroller;
import com.galmeto.meshow.room.sns.req.ExpressionCheckRequest;
import com.galmeto.meshow.room.struct.ActivityEmoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板封装
 */

public class EmoPanel {
    protected static final String TAG = EmoPanel.class.getSimpleName();
    protected Context context;
    protected LinearLayout emoLayout;
    protected HorizontalScrollView tabLayout;
    protected View emoTabView, vipTabView, activityTabView;
    protected LinearLayout tabContainer;
    protected TextView emoTabText;
    protected TextView vipTabText;
    protected TextView activityTabText;
    private View rootView;
    private EmoScroller emoScroller;
    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private ProgressBar loadingProgress;

    private boolean hasVipEmo;
    private boolean activityAuthed;
    private long roomId;
    /**
     * Replaced on each resetTabs by CommonSetting's recommend list, so it can become null; only a
     * non-empty list creates the VIP tab.
     */
    private ArrayList<ShareContent> vipEmoList = new ArrayList<>();
    private List<ShareContent> activityEmoList;
    private RelativeLayout openVipView;
    private RelativeLayout openActivityView;
    private TextView openButton;
    private TextView activitySubtitle;
    private TextView activityDes;
    private ActivityEmoInfo activityInfo;
    /**
     * -1 means no tab is selected, so the first selectTab call after construction or resetTabs is
     * never skipped by its early return.
     */
    protected int currentIndex = -1;
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set when the tabs are built: 0 for the plain tab, 1 for VIP and 2 for the
            // activity tab.
            int index = (int) v.getTag();
            // The auth request is sent only when switching to the activity tab, not when it is
            // clicked again while already selected.
            if (currentIndex != index && index == 2)
                checkActivityAuth();
            // Without a VIP tab the activity tab is at position 1, and selectTab and scrollToTab
            // work by position, so tag 2 becomes 1; e.g. with no VIP list a click on the activity
            // tab selects index 1, which selectTab treats as the activity tab because (hasVipEmo ?
            // 2 : 1) is 1.
            if (index == 2 && !hasVipEmo)
                index = 1;
            selectTab(index);
            scrollToTab(index);
            // Index 1 means the VIP tab only when hasVipEmo is true; otherwise it is the activity
            // tab and nothing is reported.
            if (index == 1 && hasVipEmo)
                RemarkReporter.insertNormalPage(context, "9", "902");
        }
    };
    private final Handler mainHandler;

    public EmoPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Bound to the main looper so resetTabs can post view work from other threads; release
        // clears whatever is still queued.
        mainHandler = new Handler(context.getMainLooper());
        initViews();
    }

    public void setEmoClickListener(RoomCallbacks.EmoClickListener emoClickListener) {
        this.emoScroller.setEmoClickListener(emoClickListener);
    }

    public void setScrollerHeight(int height) {
        if (emoScroller != null) {
            //减去tab的高度
            height = (int) (height - 40 * AppEnvironment.screenDensity);
            emoScroller.setEmoScrollerHeight(height);
        }
    }

    /**
     * 选中指定的Tab
     */

    public void selectTab(int index) {
        // A repeated selection is only logged, so the colors, overlays and the VIP report below
        // run once per actual switch.
        if (currentIndex == index) {
            Logger.info(TAG, "currentIndex=" + currentIndex);
            return;
        }

        if (emoTabView != null) {
            emoTabView.setBackgroundColor(context.getResources().getColor(index == 0 ? R.color.kk_background_white : R.color.kk_f6f7f6));
        }
        if (emoTabText != null) {
            emoTabText.setTextColor(context.getResources().getColor(index == 0 ? R.color.kk_ffd630 : R.color.kk_818181));
        }
        if (vipTabView != null) {
            vipTabView.setBackgroundColor(context.getResources().getColor(index == 1 ? R.color.kk_background_white : R.color.kk_f6f7f6));
        }
        if (vipTabText != null) {
            vipTabText.setTextColor(context.getResources().getColor(index == 1 ? R.color.kk_ffd630 : R.color.kk_818181));
        }
        if (activityTabView != null) {
            // The activity tab's position depends on whether the VIP tab exists, the same mapping
            // the click listener uses.
            activityTabView.setBackgroundColor(context.getResources().getColor(index == (hasVipEmo ? 2 : 1) ? R.color.kk_background_white : R.color.kk_f6f7f6));
        }
        if (activityTabText != null) {
            activityTabText.setTextColor(context.getResources().getColor(index == (hasVipEmo ? 2 : 1) ? R.color.kk_ffd630 : R.color.kk_818181));
        }
        if (openActivityView != null) {
            // The activity overlay shows only on the activity tab and only while activityAuthed is
            // false.
            openActivityView.setVisibility(index == (hasVipEmo ? 2 : 1) && !activityAuthed ? View.VISIBLE : View.GONE);
        }
        if (openVipView != null) {
            // The open-VIP overlay shows only on the VIP tab and only when CommonSetting's fans
            // count differs from 100004; updateVipView applies the same rule later.
            openVipView.setVisibility(index == 1 && hasVipEmo && CommonSetting.getInstance().getFansCount() != 100004 ? View.VISIBLE : View.GONE);
        }
        if (index == 1 && hasVipEmo)
            RemarkReporter.insertNormalPage(context, "308", "30803");

        currentIndex = index;
    }

    public void updateVipView() {
        // Acts only while the VIP tab is selected, so calling it on another tab leaves the overlay
        // untouched.
        if (currentIndex == 1 && hasVipEmo && openVipView != null) {
            if (CommonSetting.getInstance().getFansCount() == 100004)
                openVipView.setVisibility(View.GONE);
            else
                openVipView.setVisibility(View.VISIBLE);
        }

    }

    private void initViews() {
        try {
            // A ViewStub replaces itself on its first inflate, so later lookups return null and
            // inflation runs at most once; any exception here is dropped and the lookups below
            // still run.
            ViewStub emoLayoutVS = ((ViewStub) rootView.findViewById(R.id.muc_emo_layout_vs));
            if (emoLayoutVS != null) {
                emoLayoutVS.inflate();
            }
        } catch (Exception e) {
        }
        emoLayout = (LinearLayout) rootView.findViewById(R.id.muc_emo_layout);
        emoScroller = (EmoScroller) rootView.findViewById(R.id.giftscroller);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        openVipView = (RelativeLayout) rootView.findViewById(R.id.open_vip_view);
        openActivityView = (RelativeLayout) rootView.findViewById(R.id.open_activity_view);
        activitySubtitle = (TextView) rootView.findViewById(R.id.activity_subtitle);
        activityDes = (TextView) rootView.findViewById(R.id.activity_des);
        openButton = (TextView) rootView.findViewById(R.id.open);
        openButton.setOnClickListener(v -> {
            // Opens the VIP shop page with the room id both in the URL query and as the "roomId"
            // intent extra.
            new JumpBuilder().setContext(context).setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId)
                    .setTitle(context.getString(R.string.kk_kktv_shop_title))
                    .setIntentBuilder(intent -> {
                        intent.putExtra("roomId", roomId);
                        return null;
                    })
                    .launch(1);
            RemarkReporter.insertNormalPage(context, "9", "903");
        });
        indexLayout = (LinearLayout) rootView.findViewById(R.id.idx_layout);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        tabLayout = (HorizontalScrollView) rootView.findViewById(R.id.tab_layout);
        initTabs();
        // Runs after initTabs, and emoScroller is used without a null check, so the layout must
        // contain the giftscroller view.
        emoScroller.init(this, context, viewPager, indexLayout, loadingProgress);
    }

    public void showEmo() {
        if (emoLayout != null) {
            // Only switches between VISIBLE and INVISIBLE: a GONE layout stays GONE, and an
            // INVISIBLE one keeps its space in the layout.
            if (emoLayout.getVisibility() == View.INVISIBLE) {
                emoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideEmo() {
        if (emoLayout != null) {
            if (emoLayout.getVisibility() == View.VISIBLE) {
                emoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initTabs() {
        // The container and the plain tab view are created once and reused by every resetTabs,
        // while the VIP and activity tab views are inflated anew on each rebuild.
        tabContainer = new LinearLayout(context);
        emoTabView = LinearLayout.inflate(context, R.layout.kk_room_muc_emo_tab_item, null);
        resetTabs();
    }

    @SuppressLint("CutPasteId")
    protected void resetTabs() {
        Logger.info(TAG, "resetTabs");
        // All view work sits in one Runnable so it can run right away on the main thread or be
        // posted to it.
        Runnable run = () -> {
            // Cleared so the selectTab that follows a rebuild is not skipped; hasVipEmo is worked
            // out again below.
            currentIndex = -1;
            hasVipEmo = false;
            tabContainer.removeAllViews();
            tabLayout.removeAllViews();
            emoTabText = (TextView) emoTabView.findViewById(R.id.emo_tv);
            emoTabText.setText(context.getString(R.string.kk_room_emo_static));
            emoTabText.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
            emoTabView.setBackgroundColor(context.getResources().getColor(R.color.kk_background_ap_white));
            // A view can have only one parent and addView throws for a view that already has one,
            // so the reused plain tab is detached from any earlier container first.
            if (emoTabView.getParent() != null && emoTabView.getParent() instanceof LinearLayout) {
                ((LinearLayout) emoTabView.getParent()).removeAllViews();
            }
            if (tabContainer.findViewWithTag(0) == null)
                try {
                    tabContainer.addView(emoTabView);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            emoTabView.setTag(0);
            emoTabView.setOnClickListener(tabClickListener);

            // A null or empty list adds no VIP tab and leaves hasVipEmo false, which moves the
            // activity tab to position 1.
            vipEmoList = (ArrayList<ShareContent>) CommonSetting.getInstance().getRecommendList();
            if (vipEmoList != null && vipEmoList.size() > 0) {
                vipTabView = LinearLayout.inflate(context, R.layout.kk_room_muc_emo_tab_item, null);
                vipTabView.setBackgroundColor(context.getResources().getColor(R.color.kk_f6f7f6));

                vipTabText = (TextView) vipTabView.findViewById(R.id.emo_tv);
                vipTabText.setText(context.getString(R.string.kk_room_emo_vip));
                vipTabText.setTextColor(context.getResources().getColor(R.color.kk_818181));
                if (tabContainer.findViewWithTag(1) == null)
                    try {
                        tabContainer.addView(vipTabView);
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                vipTabView.setTag(1);
                vipTabView.setOnClickListener(tabClickListener);
                hasVipEmo = true;
            }

            addActivityTab();

            // A HorizontalScrollView holds a single direct child, so it is emptied before the
            // container is added.
            if (tabLayout.getChildCount() != 0)
                tabLayout.removeAllViews();
            try {
                tabLayout.addView(tabContainer);
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            }
        };
        if (CommonUtil.isMainThread())
            run.run();
        else
            mainHandler.post(run);
    }

    private void addActivityTab() {
        // With a null or empty activity list no activity tab is built and activityTabView keeps
        // its earlier value.
        if (activityEmoList != null && activityEmoList.size() > 0) {
            activityTabView = LinearLayout.inflate(context, R.layout.kk_room_muc_emo_tab_item, null);
            activityTabView.setBackgroundColor(context.getResources().getColor(R.color.kk_f6f7f6));
            activityTabText = (TextView) activityTabView.findViewById(R.id.emo_tv);
            // Falls back to the built-in string when no info or no tab name was supplied.
            if (activityInfo != null && !TextUtils.isEmpty(activityInfo.tabName))
                activityTabText.setText(activityInfo.tabName);
            else
                activityTabText.setText(R.string.kk_des_activity);
            activityTabText.setTextColor(context.getResources().getColor(R.color.kk_818181));
            // The subtitle and description fill the activity overlay; empty values leave the text
            // shown before.
            if (activityInfo != null && !TextUtils.isEmpty(activityInfo.subtitle))
                activitySubtitle.setText(activityInfo.subtitle);
            if (activityInfo != null && !TextUtils.isEmpty(activityInfo.description))
                activityDes.setText(activityInfo.description);
            if (tabContainer.findViewWithTag(2) == null)
                try {
                    tabContainer.addView(activityTabView);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            activityTabView.setTag(2);
            activityTabView.setOnClickListener(tabClickListener);
        }
    }

    public void setActivityEmoList(List<ShareContent> activityEmoList, ActivityEmoInfo info) {
        // Null or empty input is ignored, keeping the current list, info and auth state.
        if (activityEmoList != null && !activityEmoList.isEmpty()) {
            this.activityInfo = info;
            // A null info counts as not authorized; otherwise auth is granted up front unless the
            // info asks for it.
            this.activityAuthed = activityInfo != null && !activityInfo.needAuth;
            if (this.activityEmoList == null)
                this.activityEmoList = new ArrayList<>();
            // Elements are copied into the panel's own list, so later changes to the caller's list
            // do not reach the scroller.
            this.activityEmoList.clear();
            this.activityEmoList.addAll(activityEmoList);
            // When called off the main thread, resetTabs is posted, while the scroller updates
            // below run at once.
            resetTabs();
            emoScroller.setActivityEmoList(this.activityEmoList);
            emoScroller.setActivityEmoAuthed(this.activityAuthed);
            emoScroller.refresh();
        }
    }

    private void checkActivityAuth() {
        // The request is sent only when the activity info requires auth; otherwise activityAuthed
        // is left as it is.
        if (activityInfo != null && activityInfo.needAuth)
            TaskQueue.getInstance().add(new ExpressionCheckRequest(context, new ResultCallback<SingleObjectParser<Boolean>>() {
                @Override
                public void onResult(SingleObjectParser<Boolean> result) {
                    // Only a changed answer is applied, and the overlay is recomputed for
                    // whichever tab is selected when the reply arrives.
                    if (activityAuthed != (boolean) result.getData()) {
                        activityAuthed = result.getData();
                        if (emoScroller != null)
                            emoScroller.setActivityEmoAuthed(activityAuthed);
                        if (openActivityView != null)
                            openActivityView.setVisibility(currentIndex == (hasVipEmo ? 2 : 1) && !activityAuthed ? View.VISIBLE : View.GONE);
                    }
                }
            }));
    }

    public void release() {
        if (emoScroller != null) {
            emoScroller.release();
        }
        if (mainHandler != null) {
            // Drops posted resetTabs runnables that have not run yet.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 滚动到指定的Tab项
     */

    public void scrollToTab(int index) {
        // An index at or past the list size leaves the pager where it is.
        ArrayList<EmoScroller.EmoCountInfo> emoCountList = emoScroller.getEmoCountList();
        if (emoCountList.size() > index) {
            int count = emoCountList.get(index).getCount();
            if (index == 0) {
                viewPager.setCurrentItem(0, false);
            } else {
                // This reduces to the previous entry's count; e.g. with counts [3, 5, 8], index 1
                // gives 5 - (5 - 3) = 3 and, since 3 < 8, page 3; index 2 gives page 5.
                count = count - (count - emoCountList.get(index - 1).getCount());
                if (count < emoCountList.get(emoCountList.size() - 1).getCount())
                    viewPager.setCurrentItem(count, false);
            }
        }
    }

    public void reset() {
        // When resetTabs runs synchronously it sets currentIndex to -1, so selectTab(0) is applied
        // rather than skipped.
        resetTabs();
        selectTab(0);
        scrollEmoToTab(0);
        emoScroller.refresh();
        if (viewPager != null)
            viewPager.setCurrentItem(0);
    }

    private void scrollEmoToTab(int index) {
        ArrayList<EmoScroller.EmoCountInfo> emoCountList = emoScroller.getEmoCountList();
        if (emoCountList != null && emoCountList.size() > 0 && index < emoCountList.size()) {
            // With counts [3, 5, 8], index 0 scrolls to 3 and index 1 to 5 - 3 = 2.
            if (index == 0) {
                emoScroller.scrollToPosition(emoCountList.get(0).getCount(), 0);
            } else {
                int startIndex = emoCountList.get(index - 1).getCount();
                emoScroller.scrollToPosition(emoCountList.get(index).getCount() - startIndex, 0);
            }
        }
    }
}
