/*
 * Shows three tabbed room lists in a swipeable pager: manage rooms on page 0, guarded rooms on
 * page 1 and viewing history on page 2. onCreate builds the pages and the main-thread handler,
 * then does one of three things: shows the guest prompt and loads only history when login is
 * needed, posts a no-network error, or queues all three requests. Every request reports to
 * roomListCallback, which maps the parser state to a tab index, fills that tab's adapter and posts
 * a handler message that switches the tab's views. tabHolders, handler and currentPage are shared
 * by all these paths, and onDestroy nulls tabHolders and handler so late results are dropped.
 */
package com.galmeto.kk.main.myfollow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetRoomMemberRequest;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.parser.LoginParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.ConfirmDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.GetRoomDetailReq;
import com.galmeto.meshow.room.sns.req.KeyRequest;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;
import com.galmeto.kkcommon.KKCommonApplication;

/**
 * 复用布局
 */

public class MyLoveActivity extends BaseActivity implements ResultCallback<ResponseParser>{

    /**
     * Used as the log tag for every Logger call in this activity.
     */
    private final String TAG = MyLoveActivity.class.getSimpleName();

    private PageEnabledViewPager viewPager;
    private List<View> pageViews;
    /**
     * Holds one entry per pager page, so the list index equals the page index (0 manage, 1 guard,
     * 2 history). initTabContents fills it and releaseTabs empties it and sets it to null.
     */
    List<ParseResultHolder> tabHolders;
    private TextView manageTab, guardTab, followTab;
    /**
     * Created in initHandler on the main thread and set to null in onDestroy; most senders check
     * it for null before posting.
     */
    private Handler handler;

    /** 相关的handleMessage msg.what **/
    private final int msgShowLoading = 1;
    /**
     * Messages carry the target tab index in arg2 and, for errors, a string resource in arg1.
     * dispatchMessage routes this code to showList and routes msgShowLoading to hideLoading, which
     * shows the spinner.
     */
    private final int msgHideLoading = 2;
    private final int msgShowError = 3;
    private final int msgNoLogin = 4;
    private final int msgReload = 5;

    /**
     * initialTab comes from the "goTab" intent extra. currentPage is the last selected page; it
     * starts at 0 to match the pager's first item and drives the cursor animation.
     */
    private int initialTab = 0, currentPage, selectedColor, normalColor;

    /**
     * Token returned by RequestDispatcher.register and handed back to unregister in onDestroy.
     */
    private String listenerToken;
    private String userId;
    /**
     * The cursor width in pixels, which is 16dp times the density; at density 3 this is 48px.
     */
    float cursorWidth;
    /**
     * cursorOffset centres the cursor inside the first third of the screen's shorter side.
     * tabWidth and tabWidthDouble are the cursor's shifts for pages 1 and 2; for a 1080px side
     * they are 360 and 720.
     */
    private float cursorOffset = 0, tabWidth = 0, tabWidthDouble = 0;
    private ImageView cursorImage, clearHistoryImage;
    /**
     * Set true when a history load returns rooms and false when history is empty or cleared. It
     * decides whether the clear icon appears on page 2.
     */
    private boolean hasHistory = false;
    /**
     * The history key read from AppSettings and sent with KeyRequest; an empty key means no
     * request is made.
     */
    private String targetId;

    /**
     * Density is read when the object is constructed, before onCreate runs.
     */
    public MyLoveActivity() {
        tabHolders = new ArrayList<ParseResultHolder>();
        // 16dp
        cursorWidth = 16 * AppEnvironment.screenDensity;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.kk_attention);
        // With no "goTab" extra the pager opens on page 0.
        if (getIntent() != null) {
            initialTab = getIntent().getIntExtra("goTab",  0);
        }
        // Views must exist before any load, because loads and handler callbacks index tabHolders.
        initViews();
        // Registration lets login and account results reach onResult(ResponseParser).
        listenerToken = RequestDispatcher.getInstance().register(this);
        // The handler is created after initViews. That order works because initViews posts no
        // messages, and every loader below posts to the handler.
        initHandler();
        // When login is needed, pages 0 and 1 switch to the guest prompt through msgNoLogin.
        if (AppSettings.getInstance().needsLogin()) {
            Message msg = handler.obtainMessage(msgNoLogin);
            msg.arg1 = R.string.kk_me_no_login;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            loadHistoryList();//展示历史纪录都不需要登陆
        } else {
            // Network type 0 puts a retry view on page 0 only (arg2 is 0); pages 1 and 2 keep
            // their initial state.
            if (CommonUtil.getNetworkType(this) == 0) {
                Message msg = handler.obtainMessage(msgShowError);
                msg.arg1 = R.string.kk_error_no_network;
                msg.arg2 = 0;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else {
                // The user id is trimmed and stored here only on the logged-in path.
                userId = AppSettings.getInstance().getUserIdText().trim();
                loadAllLists();
            }
        }
    }

    /**
     * Index 2 is fixed here: this always resets the history page to its empty image and text and
     * hides the list, guest view and progress bar.
     */
    private void showHistoryEmpty() {
        ParseResultHolder historyHolder = tabHolders.get(2);
        historyHolder.listView.setVisibility(View.GONE);
        historyHolder.adapter.notifyDataSetChanged();
        historyHolder.emptyView.setVisibility(View.VISIBLE);
        historyHolder.emptyImage.setImageResource(R.drawable.kk_kbao_empty_img);
        historyHolder.emptyText.setText(R.string.kk_me_history_empty);
        historyHolder.guestView.setVisibility(View.GONE);
        historyHolder.progressBar.hideAll();
    }

    /**
     * Runs on the handler through msgReload after the user confirms. It wipes the persisted
     * history, then resets page 2 and hides the clear icon.
     */
    private void clearHistory() {
        AppSettings.getInstance().clearHistoryCache();
        showHistoryEmpty();
        hasHistory = false;
        clearHistoryImage.setVisibility(View.GONE);
    }

    private void loadAllLists() {
        loadManageList();
        loadGuardList();
        loadHistoryList();
    }

    /**
     * A non-empty key shows the spinner on page 2 and queues a KeyRequest. An empty key queues
     * nothing and shows the empty state directly.
     */
    private void loadHistoryList() {
        targetId = AppSettings.getInstance().getHistoryKey();
        if (!TextUtils.isEmpty(targetId)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(msgShowLoading);
                msg.arg1 = R.string.kk_loading;
                msg.arg2 = 2;
                handler.sendMessage(msg);
            }
            TaskQueue.getInstance().add(
                new KeyRequest(this, targetId, roomListCallback));
        } else {
            // runOnUiThread runs the block at once when the caller is already on the main thread,
            // as it is in onCreate.
            runOnUiThread(() -> {
                showHistoryEmpty();
                hasHistory = false;
                clearHistoryImage.setVisibility(View.GONE);
            });
        }
    }

    /** 加载管理列表 **/
    private void loadManageList() {
        // Shows the spinner on page 0 before queueing the request, so the result's msgHideLoading
        // later replaces it with the list.
        if (handler != null) {
            Message msg = handler.obtainMessage(msgShowLoading);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 0;
            handler.sendMessage(msg);
        }
        TaskQueue.getInstance().add(
            new GetRoomDetailReq(1, roomListCallback));
    }

    /** 加载守护列表 **/
    private void loadGuardList() {
        // Page 1 spinner. The 10 passed below is the same figure handleRoomList divides the
        // returned count by to get the page total.
        if (handler != null) {
            Message msg = handler.obtainMessage(msgShowLoading);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 1;
            handler.sendMessage(msg);
        }
        TaskQueue.getInstance().add(
            new GetRoomMemberRequest(this, roomListCallback, 0, 10));
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Each adapter is paused before the superclass stops; tabs whose adapter is null are skipped.
     */
    public void onStop() {
        Logger.info(TAG, "==>onStop");
        for (int i = 0; i < tabHolders.size(); i++) {
            ParseResultHolder holder = tabHolders.get(i);
            if (holder.adapter != null) {
                holder.adapter.pause();
            }
        }
        super.onStop();
    }

    /**
     * Unregisters first, then releases the tabs. It drops every pending handler message so no
     * queued message touches released views, and setting handler to null makes later guarded sends
     * do nothing.
     */
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().unregister(listenerToken);
        listenerToken = null;
        releaseTabs();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Detaches and releases each adapter. Afterwards tabHolders is null, which handleRoomList
     * checks so that results arriving after destroy are ignored.
     */
    private void releaseTabs() {
        for (int i = 0; i < tabHolders.size(); i++) {
            ParseResultHolder holder = tabHolders.get(i);
            holder.listView.setAdapter(null);
            holder.listView = null;
            if (holder.adapter != null) {
                holder.adapter.release();
                holder.adapter = null;
            }
        }
        tabHolders.clear();
        tabHolders = null;
    }

    /**
     * Posts a retry view for the given tab, with the message string resource in arg1.
     */
    private void postError(int error, int tab) {
        Message msg = handler.obtainMessage(msgShowError);
        msg.arg1 = error;
        msg.arg2 = tab;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Handler() binds to the looper of the thread that builds it, which is the main thread in
        // onCreate, so every view change below runs on the UI thread.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case msgNoLogin:
                        showNoLogin();
                        break;
                    case msgShowError:
                        showRetry(msg);
                        break;
                    case msgShowLoading:
                        hideLoading(msg);
                        break;
                    case msgHideLoading:
                        showList(msg);
                        break;
                    case msgReload:
                        clearHistory();
                        break;
                    default:
                        Logger.error(TAG, "undefine msg type");
                        break;
                }
            }
        };
    }

    /**
     * Loops over the built tabs and shows the guest prompt on every page except history.
     */
    private void showNoLogin() {
        //2是表示历史tab，忽略
        for (int i = 0; i < tabHolders.size(); i++) {
            if (i != 2) {
                ParseResultHolder holder = tabHolders.get(i);
                holder.listView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.GONE);
                holder.progressBar.hideAll();
                holder.guestView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 显示错误 **/
    private void showRetry(Message msg) {
        // arg2 is the tab index and is 0 when a sender sets only arg1, so such errors land on page
        // 0. Indexes at or past the holder count are ignored.
        if (msg.arg2 < tabHolders.size()) {
            ParseResultHolder holder = tabHolders.get(msg.arg2);
            holder.guestView.setVisibility(View.GONE);
            holder.listView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
            // Shows the retry view with the error text from arg1; the click handler below reloads
            // only this tab.
            holder.progressBar.setRetryView(msg.arg1);
            holder.progressBar.setRetryClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The reload runs only when the tab has an adapter. tabType runs 1 to 3, so
                    // tabType 3 maps to case 2 and reloads history.
                    if (holder.adapter != null) {
                        // tabType 从1开始，对应tab下标0
                        switch (holder.tabType - 1) {
                            case 0: {
                                loadManageList();
                                break;
                            }
                            case 1: {
                                loadGuardList();
                                break;
                            }
                            case 2: {
                                loadHistoryList();
                                break;
                            }
                        }
                    }
                    // The spinner is shown on every retry click, even when no reload was started.
                    holder.progressBar.showLoading();
                }
            });
        }
    }

    /** 显示列表 **/
    private void showList(Message msg) {
        // Reveals the list and hides the progress bar. The empty view's visibility was already set
        // by handleRoomList before this message was sent.
        if (msg.arg2 < tabHolders.size()) {
            ParseResultHolder holder = tabHolders.get(msg.arg2);
            holder.listView.setVisibility(View.VISIBLE);
            holder.progressBar.hideAll();
        }
    }

    /**
     * Shows the spinner on tab arg2 and hides the list, empty view and guest view.
     */
    private void hideLoading(Message msg) {
        if (msg.arg2 < tabHolders.size()) {
            ParseResultHolder holder = tabHolders.get(msg.arg2);
            holder.listView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
            holder.progressBar.showLoading();
            holder.guestView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_me_manager_guard_room);
        ImageView turnRoomListImage = (ImageView) findViewById(R.id.left_bt);
        turnRoomListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).loginPending.set(true);
                MyLoveActivity.this.onBackPressed();
            }
        });
        // INVISIBLE hides the right button but keeps its space in the title bar.
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        followTab = (TextView) findViewById(R.id.follow_attention);
        manageTab = (TextView) findViewById(R.id.manage_attention);
        guardTab = (TextView) findViewById(R.id.guard_attention);

        // Tab clicks only change the page; onPageSelected handles colours, sizes and the cursor.
        manageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        guardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        followTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        selectedColor = getResources().getColor(R.color.kk_ff9a00);
        normalColor = getResources().getColor(R.color.kk_333333);


        // Order matters: initTabContents reads pageViews, which initViewPager creates.
        initCursor();
        initViewPager();
        initTabContents();

        clearHistoryImage = (ImageView)findViewById(R.id.kk_history_clear_image);
        // clearHistoryImage is assigned first because onPageSelected uses it. The listener is
        // already attached, so a non-zero goTab moves the cursor and restyles the tabs.
        viewPager.setCurrentItem(initialTab);
        clearHistoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing takes two steps: this dialog's button opens a second confirmation built
                // by showClearConfirm.
                ConfirmDialog dialog = new ConfirmDialog(MyLoveActivity.this);
                dialog.setPositiveButtonRes(R.string.kk_clear_viewed_history, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClearConfirm(MyLoveActivity.this, R.string.kk_viewed_clear, R.string.kk_clear_viewed_history, R.string.kk_cancel);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /* 删除确认对话框 */
    private void showClearConfirm(Context context, int messageId, int okTextId, int cancelTextId) {
        // The neutral button sends msgReload, so clearHistory runs on the handler. The negative
        // button only dismisses.
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessageRes(messageId)
                .setNeutralButtonRes(okTextId, dialog -> {
                    if (handler != null) {
                        handler.sendEmptyMessage(msgReload);
                    }
                })
                .setNegativeButtonResNoListener(cancelTextId).build().show();
    }

    /**
     * Builds one holder per page; pages 0 to 2 get tabType 1 to 3. All adapters share
     * roomListCallback, so their own requests come back through the same state switch.
     */
    private void initTabContents() {
        for (int index = 0; index < 3; index++) {
            ParseResultHolder holder = new ParseResultHolder();
            View page = pageViews.get(index);
            holder.listView = (ListView) page.findViewById(R.id.list);
            holder.listView.setVisibility(View.GONE);
            holder.progressBar = (AnimProgressBar) page.findViewById(R.id.progress);
            holder.emptyView = page.findViewById(R.id.none_view);
            holder.emptyImage = (ImageView) page.findViewById(R.id.none_img_view);
            holder.emptyText = (TextView) page.findViewById(R.id.none_txt_view);
            holder.guestView = page.findViewById(R.id.guest_view);
            if (index == 0) {
                holder.emptyImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.emptyText.setText(R.string.kk_me_manage_empty);
                holder.tabType = 1;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType, roomListCallback);
            } else if (index == 1) {
                holder.emptyImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.emptyText.setText(R.string.kk_me_guard_empty);
                holder.tabType = 2;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType, roomListCallback);
            } else if (index == 2) {
                holder.emptyImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.emptyText.setText(R.string.kk_me_history_empty);
                // The history page starts with its guest view and progress bar hidden because
                // history needs no login.
                holder.guestView.setVisibility(View.GONE);
                holder.progressBar.hideAll();
                holder.tabType = 3;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType, roomListCallback);
            }
            holder.listView.setAdapter(holder.adapter);
            // Every page's login button opens the login screen.
            page.findViewById(R.id.me_tv_login_register).setOnClickListener(loginClickListener);
            tabHolders.add(holder);
        }
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonUtil.openLogin(MyLoveActivity.this);
        }
    };

    // 初始化动画
    private void initCursor() {
        cursorImage = (ImageView) findViewById(R.id.cursor);
        // This is one third of the shorter side minus the cursor width, halved. For example, (1080
        // / 3 - 48) / 2 = 156px.
        cursorOffset = ((AppEnvironment.screenMinSide / 3 - cursorWidth) / 2);
        Logger.info(TAG, "miXAnimationOffset==" + cursorOffset);
        tabWidth = AppEnvironment.screenMinSide / 3;
        tabWidthDouble = AppEnvironment.screenMinSide / 3 * 2;
        // Animations below move relative to this base offset, so the cursor stays centred under
        // each tab.
        cursorImage.setTranslationX(cursorOffset);
    }

    @SuppressLint("InflateParams")
    private void initViewPager() {
        viewPager = (PageEnabledViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
        pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
        pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
        viewPager.setAdapter(new PageViewAdapter(pageViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        public void onPageScrolled(int position, float offset, int offsetPixel) {

        }

        /**
         * Each tab's cursor position is 0, tabWidth or tabWidthDouble, and the animation runs from
         * the old page's position to the new one's. Moving from page 0 to page 2 goes from 0 to
         * 720px on a 1080px side. The selected tab is drawn at 16sp and the others at 14sp.
         */
        public void onPageSelected(int index) {
            if (index != currentPage) {
                Animation animation = null;
                switch (index) {
                    case 0:
                        if (currentPage == 1) {
                            animation = new TranslateAnimation(tabWidth, 0, 0,
                                    0);
                        } else if (currentPage == 2) {
                            animation = new TranslateAnimation(tabWidthDouble, 0, 0, 0);
                        }
                        manageTab.setTextColor(selectedColor);
                        manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        guardTab.setTextColor(normalColor);
                        guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        followTab.setTextColor(normalColor);
                        followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        clearHistoryImage.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (currentPage == 0) {
                            animation = new TranslateAnimation(0, tabWidth, 0, 0);
                        } else if (currentPage == 2) {
                            animation = new TranslateAnimation(tabWidthDouble, tabWidth, 0, 0);
                        }
                        manageTab.setTextColor(normalColor);
                        manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        guardTab.setTextColor(selectedColor);
                        guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        followTab.setTextColor(normalColor);
                        followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        clearHistoryImage.setVisibility(View.GONE);
                        break;
                    case 2:
                        if (currentPage == 1) {
                            animation = new TranslateAnimation(tabWidth, tabWidthDouble, 0, 0);
                        } else if (currentPage == 0) {
                            animation = new TranslateAnimation(0, tabWidthDouble, 0, 0);
                        }
                        manageTab.setTextColor(normalColor);
                        manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        guardTab.setTextColor(normalColor);
                        guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        followTab.setTextColor(selectedColor);
                        followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        // The clear icon appears only on the history page, and only after history
                        // rooms have loaded.
                        if (hasHistory) {
                            clearHistoryImage.setVisibility(View.VISIBLE);
                        } else {
                            clearHistoryImage.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                // currentPage is updated before the animation starts so the next selection starts
                // from this page.
                currentPage = index;
                // fillAfter keeps the cursor at its end position once the 300ms animation ends.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursorImage.startAnimation(animation);
                // Reports a page view with a fixed code for each page.
                if (index ==  0) {
                    RemarkReporter.insertNormalPage(MyLoveActivity.this, "218", "21801");
                } else if (index == 1) {
                    RemarkReporter.insertNormalPage(MyLoveActivity.this, "218", "21802");
                }else if (index == 2) {
                    RemarkReporter.insertNormalPage(MyLoveActivity.this, "218", "21803");
                }
            }
        }
    }

    /**
     * Writes the same entry source into every node in place and returns the same list. A null or
     * empty list, or an empty source, leaves it unchanged.
     */
    private ArrayList<RoomNode> setEnterFrom(ArrayList<RoomNode> roomList, String from) {
        if (roomList!=null && roomList.size() != 0) {
            if (!TextUtils.isEmpty(from)) {
                int size = roomList.size();
                RoomNode node = null;
                for (int i = 0; i < size; i++) {
                    node = roomList.get(i);
                    node.enterFrom = from;
                }
            }
        }
        return roomList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Views and adapter for one pager page; tabType runs 1 to 3 for pages 0 to 2.
     */
    static class ParseResultHolder {
        MyFollowAdapter adapter;
        ListView listView;
        AnimProgressBar progressBar;
        View emptyView;
        ImageView emptyImage;
        TextView emptyText;
        View guestView;
        int tabType;
    }

    /**
     * Serves the pre-inflated pages. Each page view is its own key, so isViewFromObject compares
     * by identity.
     */
    public class PageViewAdapter extends PagerAdapter {

        public List<View> pages;

        public PageViewAdapter(List<View> page) {
            pages = page;

        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores its input.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Shows the guest prompt on pages 0 and 1 through msgNoLogin.
     */
    private void showNoLoginMessage() {
        Message msg = handler.obtainMessage(msgNoLogin);
        msg.arg1 = R.string.kk_me_no_login;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Called after a successful login: it reloads manage and guard, but not history.
     */
    private void reloadLists() {
        loadManageList();
        loadGuardList();
    }

    //公用的接口 tabIndex 0 管理，1 守护，2 历史
    private void handleRoomList(RoomListParser parser, int tabIndex) {
        // Drops results that arrive after onDestroy, and results for tab indexes outside the
        // holder list.
        if (tabHolders != null && handler != null && tabIndex >= 0 && tabIndex < tabHolders.size()) {
            ParseResultHolder holder = tabHolders.get(tabIndex);
            if (holder != null) {
                if (parser.isSuccess()) {
                    ArrayList<RoomNode> roomList = parser.getRooms();
                    Logger.info(TAG, "get room list size = " + roomList.size());
                    // Only the empty view is set here; the list becomes visible when
                    // msgHideLoading reaches showList.
                    if (roomList.size() == 0) {
                        holder.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        holder.emptyView.setVisibility(View.GONE);
                    }
                    int pageTotal = parser.getPageTotal();
                    // Each tab tags its rooms with its own channel URL as the entry source.
                    if (tabIndex == 2) {
                        //历史
                        if (roomList.size() > 0) {
                            hasHistory = true;
                        }
                        setEnterFrom(roomList, CommonUtil.buildChannelUrl(null, "My.History"));
                    } else if (tabIndex == 1){
                        //守护
                        setEnterFrom(roomList,CommonUtil.buildChannelUrl(null, "My.Guard"));
                        int count = parser.getCount();
                        // Computes the guard page total by rounding the count up in pages of 10: a
                        // count of 25 gives 2 + 1 = 3 pages, and a count of 20 gives 2.
                        pageTotal = (count / 10) + (count % 10 > 0 ? 1 : 0);
                    } else if (tabIndex == 0) {
                        //管理
                        setEnterFrom(roomList,CommonUtil.buildChannelUrl(null,"My.Manage"));
                    }
                    // Manage and history use the page total reported by the parser.
                    holder.adapter.setMaxPage(pageTotal);
                    holder.adapter.setRoomList(roomList);
                    Message msg = handler.obtainMessage(msgHideLoading);
                    // obtainMessage has already set what, so this line stores the same value
                    // again.
                    msg.what = msgHideLoading;
                    msg.arg2 = tabIndex;
                    handler.sendMessage(msg);
                    roomList.clear();
                } else {
                    Logger.error(TAG, "load room list error->" + parser.getCode());
                    // On failure, a tab that already loaded data gets a null list passed to its
                    // adapter. A tab that never loaded shows the retry view instead.
                    if (holder.adapter.hasLoaded()) {
                        holder.adapter.setRoomList((ArrayList<RoomNode>) null);
                    } else {
                        postError(R.string.kk_load_failed, tabIndex);
                    }
                }
            }
        }
    }

    /**
     * On success, page 0 is emptied and the manage list is loaded again. Failures leave the page
     * as it is.
     */
    private void handleManageResult(ResponseParser parser) {
        if (parser.isSuccess()) {
            ParseResultHolder holder = tabHolders.get(0);//管理
            holder.listView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.adapter.clearList();
            loadManageList();
        }
    }

    /**
     * Maps parser states to tab indexes 2, 1 and 0; any other state is ignored.
     */
    private ResultCallback<RoomListParser> roomListCallback = new ResultCallback<RoomListParser>() {
        @Override
        public void onResult(RoomListParser parser) throws Exception {
            switch (parser.getState()) {
                case 10002033:
                    //历史
                    handleRoomList(parser,2);
                    break;
                case 20031010:
                    handleRoomList(parser,1);
                    break;
                case 10003012:
                    //管理
                    handleRoomList(parser,0);
                    break;
            }
        }
    };

    @Override
    public void onResult(ResponseParser result) throws Exception {
        // For the login-related states, code 402101 while this activity is on top opens safe
        // login. Code 0 reloads manage and guard. Any other code posts an error with no arg2, so
        // it lands on page 0.
        switch (result.getState()) {
            case 40000002://登录接口
            case 40000021:
            case 40000022:
            case 40001003:
            case 40001011:
                // The cast target is the ParseResultHolder in kkcommon's parser package, not the
                // nested view holder class.
                com.galmeto.kkcommon.sns.parser.ParseResultHolder holder = (com.galmeto.kkcommon.sns.parser.ParseResultHolder) result;
                if (result.getCode() == 402101L && KKCommonApplication.getInstance().isTopActivity(this)) {
                    RoomUtils.startSafeLogin(this, (AbnormalLoginParam) holder.getExtra());
                    break;
                }
                long code = result.getCode();
                if (code == 0L) {
                    reloadLists();
                } else {
                    Logger.error(TAG, "login failed->" + code);
                    Message msg = handler.obtainMessage(msgShowError);
                    msg.arg1 = R.string.kk_login_not_yet;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
                break;
            // This state shows the guest prompt on pages 0 and 1.
            case -65516:
                showNoLoginMessage();
                break;
            // This state reaches handleManageResult, which refreshes page 0 on success.
            case 10003020:
                handleManageResult(result);
                break;
        }
    }
}
