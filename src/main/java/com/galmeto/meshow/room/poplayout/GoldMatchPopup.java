/*
 * Shows a full-screen popup with two pages of guard ranking for one room: this week at pager index
 * 0 and last week at index 1. show() queues one GuardRankRequest per week and builds the views on
 * first use. Each result becomes a Message whose what picks the state (loading, loaded, failed,
 * empty, restore animation) and whose arg2 picks the page; the Handler then switches that page's
 * list, empty layout and retry icon, and the shared loading dialog. Tab taps and swipes both go
 * through the pager, whose page listener slides the cursor and recolors the tab labels. Dismissing
 * reports to the room callback and drops the Handler, after which request results no longer touch
 * the views.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.httpparser.GuardRankParser;
import com.galmeto.meshow.room.sns.req.GuardRankRequest;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.GuardSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * onShow and onPause from StateCallback turn the window animation back on and off. The name-click
 * callback is held until the first dismissal.
 */
public class GoldMatchPopup extends BasePopWindow implements VertRoomCallback.StateCallback {

    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private TextView lastWeekText;
    private TextView thisWeekText;
    private ImageView cursor;
    private View anchorView;
    /**
     * Pager index the cursor currently sits under. onPageSelected compares against it, so
     * selecting the same page again does not replay the slide.
     */
    private int currentPage = 0;
    /**
     * leftOffset and rightOffset are X translations in pixels computed by initCursor. They place
     * the cursor under the this-week tab and the last-week tab.
     */
    private float leftOffset = 0;
    private float rightOffset = 0;
    private ImageView thisWeekRetry;
    private ImageView lastWeekRetry;
    private LoadingProgressDialog loadingDialog;
    private boolean followMode;

    private ListView lastWeekList;
    private LinearLayout lastWeekNoneLayout;
    private TextView lastWeekNoneText;
    private Button lastWeekNoneBtn;
    private ListView thisWeekList;
    private LinearLayout thisWeekNoneLayout;
    private TextView thisWeekNoneText;
    private Button thisWeekNoneBtn;
    private GoldMatchListAdapter lastWeekAdapter;
    private GoldMatchListAdapter thisWeekAdapter;
    private List<View> pages;
    private long anchorId;
    /**
     * Set by dismissSilently just before dismiss and read by the dismiss listener to decide
     * whether onClosePopup is called.
     */
    private boolean skipDismissCallback;

    private RoomCallbacks.NameClickCallback nameClickCallback;
    private Handler handler;

    /**
     * Only window flags and the back key are wired here; child views are looked up later in
     * getView. The root view must be focusable in touch mode for its key listener to receive the
     * back key. context is assigned by the four-argument constructor after this call returns, and
     * the listener reads it only when a key arrives.
     */
    public GoldMatchPopup(Context context, View rootView) {
        super(rootView);
        setTouchable(true);
        setOutsideTouchable(false);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    RemarkReporter.insertNormalPage(GoldMatchPopup.this.context, "306", "97");
                    return true;
                }
                return false;
            }
        });
        this.rootView = rootView;
    }

    public void setFollowMode(boolean mode) {
        followMode = mode;
    }

    /**
     * Inflates the gold-match layout and passes it to the two-argument constructor as the popup
     * content. anchorId is both the room whose ranks are requested and the id compared with the
     * signed-in user to choose the empty-list text.
     */
    public GoldMatchPopup(Context context, long anchorId,View anchorView, RoomCallbacks.NameClickCallback callback) {
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_gold_match, null));
        this.context = context;
        this.anchorId = anchorId;
        this.anchorView = anchorView;
        this.nameClickCallback = callback;
    }

    @SuppressLint("InflateParams")
    public View getView() {
        // A non-null pager marks the views as already built, so later calls skip all setup and
        // return early. Only the first call returns the root view.
        if (viewPager != null) {
            return viewPager;
        }
        Logger.info("RoomGoldMatchPop", "getView init");
        rootView.setPadding(0, AppEnvironment.statusBarHeight, 0, 0);
        View backBtn = rootView.findViewById(R.id.left_bt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RemarkReporter.insertNormalPage(GoldMatchPopup.this.context, "306", "98");
            }
        });
        // onPopupDestroyed(2) is always reported; onClosePopup is skipped when dismissSilently asked
        // for it. The callback is nulled, so a second dismiss reports nothing, and releaseHandler
        // drops queued messages and the loading dialog.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (nameClickCallback != null) {
                    nameClickCallback.onPopupDestroyed(2);
                    if(!skipDismissCallback) {
                        nameClickCallback.onClosePopup();
                    }
                    nameClickCallback = null;
                }
                releaseHandler();
            }
        });
        TextView title = (TextView)rootView.findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_room_info_gold_match);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        lastWeekText = (TextView) rootView.findViewById(R.id.last_week);
        thisWeekText = (TextView) rootView.findViewById(R.id.this_week);
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        // Tab indexes match pager positions: last week is page 1 and this week is page 0.
        lastWeekText.setOnClickListener(new TabClickListener(1));
        thisWeekText.setOnClickListener(new TabClickListener(0));
        // Order matters here: initPager creates the page views that both init*Page methods look
        // up, and initHandler runs after the lists, retry icons and empty layouts its messages
        // touch exist.
        initCursor();
        initPager();
        initLastWeekPage();
        initThisWeekPage();
        initHandler();
        if(followMode) {
            applyFollowPadding();
        }
        return rootView;
    }

    /**
     * Requests type 1 and marks arg2 2 as loading. Request type and arg2 run opposite: this week
     * is type 1 but arg2 2, and last week is type 2 but arg2 1.
     */
    private void loadThisWeek() {
        loadRankList(anchorId, 1);
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as loadThisWeek for last week: type 2 goes with arg2 1.
     */
    private void loadLastWeek() {
        loadRankList(anchorId, 2);
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 1;
            handler.sendMessage(msg);
        }
    }

    public void show() {
        // Both requests are queued before getView builds the views and the handler. On the first
        // show the handler is still null, so the loading messages are skipped, and the showLoading
        // call after showAtBottom puts up the dialog instead.
        loadThisWeek();
        loadLastWeek();
        getView();
        setAnimationStyle(R.style.AnimationRightFade);
        update();
        showAtBottom(anchorView);
        showLoading(0);
        RemarkReporter.insertNormalPage(context, "306", "99");
    }

    /**
     * Removing a pending restore first leaves at most one queued. If onShow fires several times
     * within 400 ms, the animation is restored once, 400 ms after the last call.
     */
    @Override
    public void onShow() {
        if (handler != null) {
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 400);
        }
    }

    /**
     * Setting style 0 and applying it with update() makes window changes happen without animation
     * while paused. onShow puts the style back.
     */
    @Override
    public void onPause() {
        setAnimationStyle(0);
        update();
    }

    /**
     * The flag must be set before dismiss(), because PopupWindow calls the dismiss listener from
     * within dismiss.
     */
    public void dismissSilently(boolean skip) {
        skipDismissCallback = skip;
        this.dismiss();
    }

    //init pager
    private void initPager() {
        // Both pages inflate the same layout. Index 0 becomes this week and index 1 last week,
        // matching the tab indexes. The cast requires the context to be an Activity.
        pages = new ArrayList<>();
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        pages.add(inflater.inflate(R.layout.kk_gold_match_list, null));
        pages.add(inflater.inflate(R.layout.kk_gold_match_list, null));
        viewPager.setAdapter(new PagerPageAdapter(pages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void applyFollowPadding() {
        View followView = rootView.findViewById(R.id.follow_follows_attention);
        // Example: on a 1920 by 1080 screen where 20 dp is 60 px, each side gets (1920 - 1080) / 2
        // + 60 = 480 px. The content is then 960 px wide, which is the short side minus 40 dp.
        int horiPadding = (AppEnvironment.screenMaxSide - AppEnvironment.screenMinSide) / 2 + CommonUtil.dpToPx(20.0F);
        followView.setPadding(horiPadding, 0, horiPadding, 0);
        viewPager.setPadding(horiPadding, 0, horiPadding, 0);
    }

    private void initCursor() {
        float widthTab = 33 * AppEnvironment.screenDensity;
        float leftMargin = 50 * AppEnvironment.screenDensity;
        // Example: density 3 and a 1080 px short side give tab width 99, margin 150 and padding
        // (1080 - 300) / 2 = 390. So leftOffset = 150 + 195 - 49.5 = 295.5 and rightOffset = 295.5
        // + 390 = 685.5 px.
        float padding = (AppEnvironment.screenMinSide - 100 * AppEnvironment.screenDensity) / 2;
        leftOffset = leftMargin + padding / 2 - widthTab * 1f / 2;
        Logger.info("RoomGoldMatchPop", "miXAnimationOffset==" + leftOffset);
        rightOffset = leftOffset + padding;
        // 动画
        Animation animation = new TranslateAnimation(0, leftOffset, 0, 0);
        // A TranslateAnimation does not move the view itself. Fill-after keeps the cursor drawn at
        // leftOffset after the 200 ms slide instead of snapping back to its layout position.
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursor.startAnimation(animation);
    }

    private void initLastWeekPage() {
        View lastWeekPage = pages.get(1);
        lastWeekList = (ListView) lastWeekPage.findViewById(R.id.list);
        // The list stays hidden until a message 2 with arg2 1 shows it.
        lastWeekList.setVisibility(View.GONE);
        lastWeekAdapter = new GoldMatchListAdapter(lastWeekList, context);
        lastWeekList.setAdapter(lastWeekAdapter);
        // The adapter keeps its own reference to the callback, taken at build time.
        lastWeekAdapter.setNameClickCallback(nameClickCallback);
        lastWeekRetry = (ImageView) lastWeekPage.findViewById(R.id.retry);
        lastWeekRetry.setImageResource(ResourceUtil.getDrawableResId("kk_loading_retry_selector"));
        lastWeekRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests last week again and opens the dialog directly rather than through
                // message 1.
                loadRankList(anchorId, 2);
                lastWeekRetry.setVisibility(View.GONE);
                showLoading(0);
            }
        });
        lastWeekNoneLayout = (LinearLayout) lastWeekPage.findViewById(R.id.none_layout);
        lastWeekNoneText = (TextView) lastWeekPage.findViewById(R.id.none_tv);
        // Message 4 always hides last week's none button.
        lastWeekNoneBtn = (Button) lastWeekPage.findViewById(R.id.none_btn);
    }

    private void initThisWeekPage() {
        View thisWeekPage = pages.get(0);
        thisWeekList = (ListView)thisWeekPage.findViewById(R.id.list);
        // The list stays hidden until a message 2 with arg2 2 shows it.
        thisWeekList.setVisibility(View.GONE);
        thisWeekAdapter = new GoldMatchListAdapter(thisWeekList, context);
        thisWeekList.setAdapter(thisWeekAdapter);
        thisWeekAdapter.setNameClickCallback(nameClickCallback);
        thisWeekRetry = (ImageView) thisWeekPage.findViewById(R.id.retry);
        thisWeekRetry.setImageResource(ResourceUtil.getDrawableResId("kk_loading_retry_selector"));
        thisWeekRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests this week again and opens the dialog directly rather than through
                // message 1.
                loadRankList(anchorId, 1);
                thisWeekRetry.setVisibility(View.GONE);
                showLoading(0);
            }
        });
        thisWeekNoneLayout = (LinearLayout) thisWeekPage.findViewById(R.id.none_layout);
        thisWeekNoneText = (TextView) thisWeekPage.findViewById(R.id.none_tv);
        thisWeekNoneBtn = (Button) thisWeekPage.findViewById(R.id.none_btn);
        thisWeekNoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemarkReporter.insertNormalPage(context, "306", "30603");
                // Acts only while the popup still holds the callback, which the dismiss listener
                // clears. The window animation is switched off before the room takes over.
                if (nameClickCallback != null) {
                    setAnimationStyle(0);
                    update();
                    nameClickCallback.onNoneButtonClick();
                }
            }
        });
    }

    // type 1 fills this week's page, type 2 last week's page
    private void loadRankList(long roomId, final int type) {
        // The callback captures type to route the result. It checks handler and adapter for null,
        // because it can run after the popup was dismissed or before its views were built.
        TaskQueue.getInstance().add(new GuardRankRequest(context, roomId, type, new ResultCallback<GuardRankParser>() {
            @Override
            public void onResult(GuardRankParser parser) throws Exception {
                long code = parser.getCode();
                if (code == 0) {
                    ArrayList<GuardSettings> guardInfos = parser.guardRanks;
                    if (type == 1) {
                        // An empty list is queued with sendMessage, while a filled list is
                        // dispatched at once with dispatchMessage. In the filled case, the view
                        // changes run on whatever thread calls onResult.
                        if (guardInfos.size() == 0 && handler != null) {
                            Message msg = handler.obtainMessage(4);
                            msg.arg2 = 2;
                            handler.sendMessage(msg);
                        } else if (thisWeekAdapter != null && handler != null) {
                            // updateItems copies the elements into the adapter's own list, so
                            // clearing the parser's list afterwards leaves the rows intact.
                            thisWeekAdapter.updateItems(guardInfos);
                            Message msg = handler.obtainMessage(2);
                            msg.what = 2;
                            msg.arg2 = 2;
                            handler.dispatchMessage(msg);
                            guardInfos.clear();
                        }
                    } else {
                        if (guardInfos.size() == 0 && handler != null) {
                            Message msg = handler.obtainMessage(4);
                            msg.arg2 = 1;
                            handler.sendMessage(msg);
                        } else if (lastWeekAdapter != null && handler != null) {
                            lastWeekAdapter.updateItems(guardInfos);
                            Message msg = handler.obtainMessage(2);
                            msg.what = 2;
                            msg.arg2 = 1;
                            handler.dispatchMessage(msg);
                            guardInfos.clear();
                        }
                    }
                } else {
                    // Any non-zero code shows the page's retry icon through message 3. Type 1 maps
                    // to arg2 2 and type 2 to arg2 1.
                    Logger.error("RoomGoldMatchPop", "load room list error->" + code);
                    if (type == 1) {
                        showErrorState(R.string.kk_load_failed, 2);
                    } else {
                        showErrorState(R.string.kk_load_failed, 1);
                    }
                }
            }
        }));
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Tab taps call setCurrentItem, which also lands here, so this method alone moves the
            // cursor and recolors the labels.
            if (arg0 == currentPage) {
                return;
            }
            Animation animation = null;
            // The adapter holds two pages, so the pager selects only positions 0 and 1.
            switch (arg0) {
                case 0:
                    animation = new TranslateAnimation(rightOffset, leftOffset, 0, 0);
                    thisWeekText.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                    lastWeekText.setTextColor(context.getResources().getColor(R.color.kk_EDEDED));
                    break;
                case 1:
                    animation = new TranslateAnimation(leftOffset, rightOffset, 0, 0);
                    thisWeekText.setTextColor(context.getResources().getColor(R.color.kk_EDEDED));
                    lastWeekText.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                    break;
            }
            // currentPage is updated before the slide starts, so the next selection animates from
            // the new position.
            currentPage = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Selecting a page runs onPageSelected, which slides the cursor. The report id depends
            // only on the tapped tab: 30601 for this week, 30602 for last week.
            viewPager.setCurrentItem(tabIndex);
            RemarkReporter.insertNormalPage(context, "306", tabIndex==0?"30601":"30602");
        }
    }

    /**
     * Serves a fixed list of page views. Each view is its own key object, so isViewFromObject is
     * an identity check.
     */
    public class PagerPageAdapter extends PagerAdapter {

        public List<View> pages;

        public PagerPageAdapter(List<View> pages) {
            this.pages = pages;
        }

        /**
         * The page is removed from the pager but stays in the list. instantiateItem can add the
         * same view back later with its lists and state.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }


        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Inserts the stored view into the container and returns it as the key that
         * isViewFromObject matches.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    // arg2 selects the page: 1 last week, 2 this week
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Overriding dispatchMessage instead of handleMessage sends both queued messages and
        // direct dispatchMessage calls through this one switch. The no-argument Handler binds to
        // the looper of the thread that runs getView.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 1: // loading
                        if (msg.arg2 == 2) {
                            thisWeekList.setVisibility(View.GONE);
                            thisWeekNoneLayout.setVisibility(View.GONE);
                            // showLoading builds a dialog only when none is showing, so both pages
                            // loading at once share one dialog.
                            showLoading(0);
                        }
                        if (msg.arg2 == 1) {
                            lastWeekList.setVisibility(View.GONE);
                            lastWeekNoneLayout.setVisibility(View.GONE);
                            showLoading(0);
                        }
                        break;
                    case 2: // list loaded
                        if (msg.arg2 == 1) {
                            lastWeekList.setVisibility(View.VISIBLE);
                            lastWeekNoneLayout.setVisibility(View.GONE);
                            // The shared dialog closes as soon as either page loads, even if the
                            // other page is still pending.
                            dismissLoading();
                        } else if (msg.arg2 == 2) {
                            thisWeekList.setVisibility(View.VISIBLE);
                            thisWeekNoneLayout.setVisibility(View.GONE);
                            dismissLoading();
                        }
                        break;
                    case 3: // load failed, show retry
                        // The list and empty layout are hidden so that only the retry icon shows.
                        // Its click requests that page again.
                        if (msg.arg2 == 2) {
                            thisWeekList.setVisibility(View.GONE);
                            thisWeekNoneLayout.setVisibility(View.GONE);
                            thisWeekRetry.setVisibility(View.VISIBLE);
                        }
                        if (msg.arg2 == 1) {
                            lastWeekList.setVisibility(View.GONE);
                            lastWeekNoneLayout.setVisibility(View.GONE);
                            lastWeekRetry.setVisibility(View.VISIBLE);
                        }
                        dismissLoading();
                        break;
                    case 4: // empty list
                        if (msg.arg2 == 1) {
                            lastWeekList.setVisibility(View.GONE);
                            lastWeekNoneLayout.setVisibility(View.VISIBLE);
                            lastWeekNoneText.setVisibility(View.VISIBLE);
                            // When anchorId equals the signed-in user's id, the own-room text
                            // replaces the generic last-week text.
                            if (anchorId == AppSettings.getInstance().getUserId()) {
                                lastWeekNoneText.setText(R.string.kk_room_guard_my_none);

                            } else {
                                lastWeekNoneText.setText(context.getResources().getString(R.string.kk_room_info_gold_match_last_none));
                            }
                            lastWeekNoneBtn.setVisibility(View.GONE);
                            dismissLoading();
                        }
                        if (msg.arg2 == 2) {
                            thisWeekList.setVisibility(View.GONE);
                            thisWeekNoneLayout.setVisibility(View.VISIBLE);
                            thisWeekNoneText.setVisibility(View.VISIBLE);
                            // On this week's page, the none button shows only for rooms whose
                            // anchorId differs from the signed-in user's id.
                            if(anchorId == AppSettings.getInstance().getUserId()){
                                thisWeekNoneText.setText(R.string.kk_room_guard_my_none);
                                thisWeekNoneBtn.setVisibility(View.GONE);
                            } else {
                                thisWeekNoneText.setText(context.getResources().getString(R.string.kk_room_info_gold_match_this_none));
                                thisWeekNoneBtn.setVisibility(View.VISIBLE);
                            }
                            dismissLoading();
                        }
                        break;
                    case 5: // restore popup animation
                        // Undoes the style-0 setting from onPause or the none button. update()
                        // applies it to the window that is already showing.
                        setAnimationStyle(R.style.AnimationRightFade);
                        update();
                        break;
                    default:
                        Logger.error("RoomGoldMatchPop", "undefine msg type");
                }
            }
        };
    }

    /**
     * Called from the dismiss listener. removeCallbacksAndMessages(null) drops every pending
     * message, including a delayed restore from onShow. Nulling the field makes later results skip
     * all view updates.
     */
    public void releaseHandler() {
        dismissLoading();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * way uses the arg2 numbering: 1 for last week, 2 for this week. The message is dispatched
     * synchronously on the caller's thread, as in the filled-list case.
     */
    private void showErrorState(int id, int way) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(3);
        msg.arg1 = id;
        msg.arg2 = way;
        handler.dispatchMessage(msg);
    }

    private void showLoading(int id) {
        // A new dialog is built only when none is showing. id 0 selects the default loading text;
        // any other value is used as a string resource. Back can cancel the dialog, but touching
        // outside cannot.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingProgressDialog(context);
            if (id == 0) {
                loadingDialog.setMessage(context.getString(R.string.kk_loading));
            } else {
                loadingDialog.setMessage(context.getString(id));
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // always builds a fresh one.
        loadingDialog = null;
    }

    /**
     * Static, so it holds no reference to the popup; it receives the callback through
     * setNameClickCallback.
     */
    public static class GoldMatchListAdapter extends BaseAdapter implements AdapterFooterListener {

        class ViewHolder {
            ImageView avatar;
            ImageView guardIcon;
            ImageView yearIcon;
            TextView nameText;
            TextView moneyText;
        }

        private ArrayList<GuardSettings> list;
        protected Context context;
        private RoomCallbacks.NameClickCallback nameClickCallback;
        protected boolean footerShown;
        protected int state;

        public GoldMatchListAdapter(ListView listView, Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        protected void setNameClickCallback(RoomCallbacks.NameClickCallback callback) {
            this.nameClickCallback = callback;
        }

        /**
         * Contents are replaced rather than keeping the caller's list object, so callers may clear
         * their list afterwards.
         */
        protected void updateItems(ArrayList<GuardSettings> items) {
            this.list.clear();
            this.list.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child lookups happen once per inflated row. Recycled rows take them back from the
            // tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_info_gold_match_list_item, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                holder.guardIcon = (ImageView) convertView.findViewById(R.id.guard_icon);
                holder.yearIcon = (ImageView) convertView.findViewById(R.id.year);
                holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final GuardSettings guard = list.get(position);
            // A null entry is only logged, and the row is returned without binding.
            if (guard == null) {
                Logger.error("RoomGoldMatchPop", "GuardInfoAdapter " + position + "->UserGuardInfo null");
            } else {
                // The listener is set again on every bind, so a recycled row reports the guard it
                // now shows. Clicks do nothing once the callback is null.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nameClickCallback != null) {
                            nameClickCallback.onNameClick(guard.getRoomId(), guard.getNickname());
                            RemarkReporter.insertProfileRemark(context, "306", "30604", guard.getRoomId());
                        }
                    }
                });
                // Level 1 picks the men's default head; any other level picks the women's. The
                // same resource is the fallback when there is no avatar URL and Glide's
                // placeholder while loading.
                int headRes = guard.getLevel() == 1 ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil.getDrawableResId("kk_head_avatar_women");
                if (TextUtils.isEmpty(guard.getAvatar())) {
                    holder.avatar.setImageResource(headRes);
                } else {
                    Glide.with(context.getApplicationContext())
                            .load(guard.getAvatar())
                            .asBitmap()
                            .placeholder(headRes)
                            .into(holder.avatar);
                }
                holder.nameText.setText(guard.getNickname() == null ? "" : guard.getNickname());
                // Resetting to transparent first keeps a recycled row from showing the previous
                // guard's icon when this guard has neither icon URL.
                holder.guardIcon.setImageResource(R.drawable.kk_bg_transparent);
                GuardInfo info = guard.getGuardInfo();
                // Only visibility is set, based on whether the year icon URL is non-empty.
                if(info != null && !TextUtils.isEmpty(info.getGuardYearPhoneIcon())) {
                    holder.yearIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.yearIcon.setVisibility(View.GONE);
                }
                if (info == null) {
                    holder.moneyText.setText("");
                } else {
                    // When both icons are set, the gold-guard icon wins over the regular guard
                    // icon.
                    if(!TextUtils.isEmpty(info.getGoldGuardPhoneIcon())) {
                        Glide.with(context.getApplicationContext())
                                .load(info.getGoldGuardPhoneIcon())
                                .asBitmap()
                                .placeholder(R.drawable.kk_bg_transparent)
                                .into(holder.guardIcon);
                    } else if(!TextUtils.isEmpty(info.getGuardPhoneIcon())) {
                        Glide.with(context.getApplicationContext())
                                .load(info.getGuardPhoneIcon())
                                .asBitmap()
                                .placeholder(R.drawable.kk_bg_transparent)
                                .into(holder.guardIcon);
                    }
                    // The amount shows the formatted consume count, and is empty when the guard
                    // has no GuardInfo.
                    holder.moneyText.setText("" + CommonUtil.formatNumber(info.getConsumeCount()));
                }
            }
            return convertView;
        }

        @Override
        public void hideFooter() {
            footerShown = false;
            notifyDataSetChanged();
        }

        @Override
        public void showFooter() {
            footerShown = true;
            notifyDataSetChanged();
        }

        @Override
        public void release() {
            // list and context become null here, so the adapter cannot be displayed or bound again
            // after release.
            footerShown = true;
            if (list != null) {
                list.clear();
            }
            list = null;
            state = 0;
            this.context = null;
        }
    }
}
