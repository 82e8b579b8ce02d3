/*
 * Lists the messages of one category chosen by the "msgType" extra. Types 3 and 9 use
 * NewsUserAdapter, 4 NewsNotifyAdapter and 6 NewsBulletinAdapter, each with its own title, divider
 * style and page name. loadFirstPage first obtains a last-read marker, from CommonSetting or else
 * from a LevelRequest, then loadMessages fetches page 1 and replaces the adapter's items. The
 * adapter's load-more callback drives loadMore, which appends later pages. localMsgId (the marker)
 * and lastMsgId (the paging cursor from nextMsgId) are shared by every page request, and the
 * activity also reacts to RequestDispatcher broadcasts in onResult.
 */
package com.galmeto.kk.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kk.main.more.NotifySettingActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;
import com.galmeto.meshow.room.sns.httpparser.PageListParser;
import com.galmeto.meshow.room.sns.req.LevelRequest;
import com.galmeto.meshow.room.sns.req.PageListRequest;
import com.galmeto.meshow.room.struct.BulletinInfo;
import com.galmeto.meshow.room.struct.GiftRecord;
import com.galmeto.meshow.room.struct.NewsUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageNotification extends BaseActivity implements ResultCallback {
    /**
     * Chosen in onCreate by msgType; stays null for unsupported types, in which case initViews
     * never runs.
     */
    private LoadMoreAdapter adapter;
    private PullToRefresh refreshLayout;

    /**
     * Key returned by RequestDispatcher.register; onDestroy needs it to unregister.
     */
    private String listenerKey;

    /**
     * Paging cursor: reset to 0 at each first-page load, replaced by the response's nextMsgId
     * whenever that is above 0, then sent with every loadMore.
     */
    private long lastMsgId = 0;

    /**
     * Last-read marker sent with every page request; taken from CommonSetting, or from the server
     * when the stored value is not above 0.
     */
    private long localMsgId = 0;

    private SimpleDateFormat dateFormat;
    private String lastUpdateText;
    private ListView listView;
    private AnimProgressBar progressBar;
    private View emptyView;
    /**
     * Stays -1 when the extra is missing, which makes onCreate stop before building the list.
     */
    private int msgType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_messages);
        // Registration comes before the msgType checks, so even after an early return onDestroy
        // still unregisters.
        listenerKey = RequestDispatcher.getInstance().register(this);
        msgType = getIntent().getIntExtra("msgType",-1);
        // Zero, negative and unlisted types return early, leaving the bare layout with no adapter,
        // no wired views and no request.
        if(msgType <=0 ){
            return;
        }
        switch (msgType){
            case 3:
                // Types 3 and 9 share NewsUserAdapter, which receives the type itself.
                this.adapter = new NewsUserAdapter(this,msgType);
                break;

            case 4:
                this.adapter = new NewsNotifyAdapter(this);
                break;

            case 9:
                this.adapter = new NewsUserAdapter(this,msgType);
                break;

            case 6:
                this.adapter = new NewsBulletinAdapter(this);
                break;
            default:
                return;
        }
        initViews();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the statistics page name per type on each resume; any other type leaves whatever
        // name was set before.
        switch (msgType){
            case 3:
                BaseActivityCallback.pageName = "141";
                break;

            case 4:
                BaseActivityCallback.pageName = "146";
                break;

            case 9:
                BaseActivityCallback.pageName = "142";
                break;

            case 6:
                BaseActivityCallback.pageName = "143";
                break;
        }
    }

    private void initViews() {
        initTitleBar();
        refreshLayout = findViewById(R.id.pullToRefresh);
        refreshLayout.setUpdateHandle(new PullToRefresh.UpdateHandle() {

            @Override
            public void onRefresh() {
                // A pull refresh restarts from loadFirstPage, so the last-read marker is looked up
                // again before reloading.
                loadFirstPage();
            }

            @Override
            public void onPull() {
            }

            @Override
            public void onReleaseScroll() {
            }
        });

        listView = findViewById(R.id.list);
        // Hidden until the first page succeeds; loadMessages uses this visibility to decide
        // whether to show the loading spinner.
        listView.setVisibility(View.GONE);
        // Only notices (4) and bulletins (6) get an 11 dp divider in kk_f7f7f7; types 3 and 9 keep
        // the layout's divider.
        switch (msgType){
            case 4:
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_f7f7f7)));
                listView.setDividerHeight(CommonUtil.dpToPx(this,11));
                break;
            case 6:
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_f7f7f7)));
                listView.setDividerHeight(CommonUtil.dpToPx(this,11));
                break;
        }

        progressBar = findViewById(R.id.progressBar);
        // A retry after a failed load also starts again from the last-read marker lookup.
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        emptyView = findViewById(R.id.none);

        listView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int total, int pageSize) {
                // The next page number comes from the item count by integer division: after a
                // first page of 10 items, total 10 and pageSize 10 give page 2, and total 15 also
                // gives page 2.
                MessageNotification.this.loadMore((total / pageSize) + 1, pageSize);
            }
        });
    }

    private void initTitleBar() {
        TextView titleText = findViewById(R.id.kk_title_text);
        ImageView leftButton = findViewById(R.id.left_bt);
        // The back button sets loginPending on the activity callback to true, then calls
        // onBackPressed and finish in that order.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).loginPending.set(true);
                MessageNotification.this.onBackPressed();
                MessageNotification.this.finish();
            }
        });

        final ImageView rightButton = findViewById(R.id.right_bt);
        // Gives the right button a 15 dp right margin whatever the type.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.rightMargin = CommonUtil.dpToPx(this,15);
        rightButton.setLayoutParams(layoutParams);
        /* 根据传递的值创建不同样式 */
        switch (msgType) {
            // Types 3 and 9 get a settings button that opens NotifySettingActivity and records a
            // click under that type's page name; types 4 and 6 only set a title and leave the
            // button without a click listener.
            case 3:
                titleText.setText(R.string.kk_message_dynamic_comment);
                rightButton.setImageResource(R.drawable.kk_message_set);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings();
                        RemarkReporter.insertNormalPage(MessageNotification.this,"141","14103");
                    }
                });
                break;

            case 4:
                titleText.setText(R.string.kk_news_sysmsg);
                break;

            case 9:
                titleText.setText(R.string.kk_message_commend);
                rightButton.setImageResource(R.drawable.kk_message_set);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings();
                        RemarkReporter.insertNormalPage(MessageNotification.this,"142","14203");
                    }
                });
                break;

            case 6:
                titleText.setText(R.string.kk_news_bulletin);
                break;

        }

    }

    private void loadFirstPage() {
        // A stored marker above 0 skips the network and goes straight to loadMessages.
        localMsgId = CommonSetting.getInstance().getMessageLastReadTime(msgType);
        if (localMsgId > 0) {
            loadMessages();
        } else {
            //拉取最新的消息读取位置
            TaskQueue.getInstance().add(new LevelRequest(this, msgType, new ResultCallback<LastReadTimeParser>() {
                @Override
                public void onResult(LastReadTimeParser response) {
                    // Code 0 means success here; a marker of 0 from the server is not stored, but
                    // messages still load with localMsgId 0.
                    if (response.getCode() == 0) {
                        localMsgId = response.lastReadTime;
                        if (localMsgId > 0) {
                            CommonSetting.getInstance().setMessageLastRead(response.lastReadTime, msgType);
                        }
                        loadMessages();
                    } else {
                        // On failure the list is hidden and the progress bar turns into a retry
                        // view whose click calls loadFirstPage again.
                        listView.setVisibility(View.GONE);
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }
            }));
        }
    }

    private void loadMessages() {

        // The type check keeps a call from onResult from touching views that onCreate never set up
        // when it stopped on a non-positive type.
        if(msgType > 0){
            // Resetting the cursor makes each first-page load independent of where earlier paging
            // stopped.
            lastMsgId = 0;
            // The spinner only shows when the list is not yet visible, so a pull refresh over a
            // loaded list keeps the list on screen.
            if (listView.getVisibility() != View.VISIBLE) {
                progressBar.showLoading();
                listView.setVisibility(View.GONE);
            }

            // First page: size 10, page 1, with the reset cursor and the current last-read marker.
            TaskQueue.getInstance().add(new PageListRequest(this, 10, 1, msgType,
                    lastMsgId, localMsgId, new ResultCallback<PageListParser>() {
                @Override
                public void onResult(PageListParser response) {
                    // These steps run before the code check, so the refresh indicator is closed
                    // and stamped with the current time as HH:mm, e.g. 14:05, even when loading
                    // failed.
                    emptyView.setVisibility(View.GONE);
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    lastUpdateText = dateFormat.format(System.currentTimeMillis());
                    refreshLayout.finishRefresh(getString(R.string.last_update, lastUpdateText));
                    if (response.getCode() == 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.hideAll();

                        // A lastReadId above 0 replaces the stored marker, so the next
                        // loadFirstPage can skip the LevelRequest.
                        if (response.lastReadId > 0) {
                            CommonSetting.getInstance().setMessageLastRead(response.lastReadId, msgType);
                        }

                        if (response.nextMsgId > 0) {
                            lastMsgId = response.nextMsgId;
                        }
                        switch (msgType) {
                            /* 通知提示 */
                            case 4:
                                // For notices the first record is also broadcast as a MsgSheet,
                                // then all records become NewsItems that are handed to the adapter
                                // with setItems.
                                ArrayList<GiftRecord> gifts = response.gifts;
                                if (gifts != null && gifts.size() > 0) {

                                    /* 替换消息中心列表中的对应的内容 */
                                    if (gifts.get(0) != null) {
                                        // Only the first record is packed; when it is null the
                                        // broadcast is skipped, but every record, null included,
                                        // is still wrapped as a NewsItem below.
                                        GiftRecord record = gifts.get(0);
                                        MsgSheet msgSheet = new MsgSheet();
                                        msgSheet.seqNo = record.userId;
                                        msgSheet.timestamp = record.roomId;
                                        msgSheet.type = 4;
                                        msgSheet.msgId = CommonSetting.getInstance().getSelfId();
                                        msgSheet.name = record.name;
                                        msgSheet.content = record.avatar;
                                        msgSheet.status = record.type;
                                        // The MsgSheet goes out through RequestDispatcher with a
                                        // request code tied to the message type and 16 as the
                                        // first argument.
                                        RequestDispatcher.getInstance()
                                                .sendRequest(2003,
                                                        new Object[]{16, msgSheet});
                                    }

                                    ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                    for (GiftRecord gift : gifts) {
                                        items.add(new NewsItem(gift, 0));
                                    }
                                    adapter.setItems(items, LoadMoreAdapter.maxValue);
                                } else {
                                    // An empty or missing list hides the list view and shows the
                                    // empty view in its place.
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;

                            /* 公告 */
                            case 6:
                                ArrayList<BulletinInfo> bulletins = response.bulletins;
                                if (bulletins != null && bulletins.size() > 0) {

                                    /* 替换消息中心列表中的对应的内容 */
                                    if (bulletins.get(0) != null) {
                                        // The bulletin's id, time, title, content and unread
                                        // state go into the MsgSheet.
                                        BulletinInfo item = bulletins.get(0);
                                        MsgSheet msgSheet = new MsgSheet();
                                        msgSheet.seqNo = item.id;
                                        msgSheet.timestamp = item.time;
                                        msgSheet.type = 6;
                                        msgSheet.msgId = CommonSetting.getInstance().getSelfId();
                                        msgSheet.name = item.title;
                                        msgSheet.content = item.content;
                                        msgSheet.status = item.unread;
                                        // Bulletins send the same kind of broadcast under their
                                        // own request code.
                                        RequestDispatcher.getInstance()
                                                .sendRequest(2123,
                                                        new Object[]{16, msgSheet});
                                    }

                                    ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                    for (BulletinInfo bulletin : bulletins) {
                                        items.add(new NewsItem(bulletin, 0));
                                    }
                                    adapter.setItems(items, LoadMoreAdapter.maxValue);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;

                            /* 评论。动态 */
                            case 3:
                            case 9:

                                // Types 3 and 9 share one branch; the type itself goes into the
                                // MsgSheet and picks the request code, 2006 for type 3 and 12006
                                // for type 9.
                                ArrayList<NewsUserInfo> messages = response.messages;
                                if (messages != null && messages.size() > 0) {

                                    /* 替换消息中心列表中的对应的内容 */
                                    if (messages.get(0) != null) {
                                        NewsUserInfo item = messages.get(0);
                                        MsgSheet msgSheet = new MsgSheet();
                                        msgSheet.seqNo = item.id;
                                        msgSheet.timestamp = item.time;
                                        msgSheet.type = msgType;
                                        msgSheet.msgId = CommonSetting.getInstance().getSelfId();
                                        msgSheet.startTime = item.startTime;
                                        // Content is the nickname and the info joined with
                                        // nothing between them, as NewsUserAdapter builds it.
                                        msgSheet.content = item.nickname + item.info;
                                        msgSheet.status = item.unread;
                                        msgSheet.title = item.title;
                                        int msgCode = (msgType==3)?2006
                                                :12006;
                                        RequestDispatcher.getInstance()
                                                .sendRequest(msgCode,
                                                        new Object[]{16, msgSheet});
                                    }

                                    ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                    for (NewsUserInfo commentMsg : messages) {
                                        items.add(new NewsItem(commentMsg, 0));
                                    }
                                    adapter.setItems(items, LoadMoreAdapter.maxValue);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    } else {
                        // A non-zero code hides the list and shows the retry view, leaving the
                        // adapter's previous contents in place.
                        listView.setVisibility(View.GONE);
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }
            }));
        }
    }

    private void loadMore(int pageIndex, int pageSize) {
        // Same guard as in loadMessages against a non-positive type.
        if(msgType > 0){
            // Later pages use the caller's page index and size with the current cursor and marker;
            // unlike loadMessages this neither stores the last-read marker, broadcasts a MsgSheet
            // nor finishes the pull refresh.
            TaskQueue.getInstance().add(new PageListRequest(this, pageSize, pageIndex, msgType, lastMsgId, localMsgId,
                    new ResultCallback<PageListParser>() {
                        @Override
                        public void onResult(PageListParser response) {
                            emptyView.setVisibility(View.GONE);
                            // A non-zero code leaves the list and adapter unchanged, with no retry
                            // view.
                            if (response.getCode() == 0) {
                                listView.setVisibility(View.VISIBLE);
                                progressBar.hideAll();
                                if (response.nextMsgId > 0) {
                                    lastMsgId = response.nextMsgId;
                                }
                                switch (msgType) {
                                    /* 通知提示 */
                                    case 4:

                                        ArrayList<GiftRecord> gifts = response.gifts;
                                        if (gifts != null && gifts.size() > 0) {
                                            ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                            for (GiftRecord gift : gifts) {
                                                items.add(new NewsItem(gift, 0));
                                            }
                                            adapter.appendItems(items);
                                        } else {
                                            // When a page brings no items, appendItems is still
                                            // called, with null, so the adapter is told about
                                            // every finished load.
                                            adapter.appendItems((List) null);
                                        }
                                        break;

                                    /* 公告 */
                                    case 6:

                                        ArrayList<BulletinInfo> bulletins = response.bulletins;
                                        if (bulletins != null && bulletins.size() > 0) {
                                            ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                            for (BulletinInfo bulletin : bulletins) {
                                                items.add(new NewsItem(bulletin, 0));
                                            }
                                            adapter.appendItems(items);
                                        } else {
                                            adapter.appendItems((List) null);
                                        }
                                        break;

                                    /* 评论。动态 */
                                    case 3:
                                    case 9:

                                        ArrayList<NewsUserInfo> comments = response.messages;
                                        if (comments != null && comments.size() > 0) {
                                            ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                            for (NewsUserInfo commentMsg : comments) {
                                                items.add(new NewsItem(commentMsg, 0));
                                            }
                                            adapter.appendItems(items);
                                        } else {
                                            adapter.appendItems((List) null);
                                        }
                                        break;
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * start news notify settings page
     */
    private void openSettings() {
        Intent intent = new Intent(this, NotifySettingActivity.class);
        this.startActivity(intent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the key saved in onCreate; clearing it afterwards makes this block run at most
        // once.
        if (listenerKey != null) {
            RequestDispatcher.getInstance().unregister(listenerKey);
            listenerKey = null;
        }
    }

    @Override
    public void onResult(ResponseParser parser) {

        // Broadcasts are told apart by getState(); the first two act only on a code of 0 and only
        // for types 3 and 9, where the adapter is a NewsUserAdapter.
        if (parser.getState() == 20006003) {
            if (parser.getCode() == 0) {
                // The newsId extra is unboxed to long, so a missing extra would throw
                // NullPointerException; matching entries are removed by room id.
                long roomId = (long) parser.getExtra("newsId");
                if((msgType == 3) || (msgType == 9)){
                    if(adapter != null && adapter instanceof NewsUserAdapter){
                        ((NewsUserAdapter) adapter).removeByRoomId(roomId);
                    }
                }

            }
        } else if (parser.getState() == 20006006) {
            if (parser.getCode() == 0) {
                // The instanceof check also rejects a null extra; the record's userId selects the
                // entries to remove by anchor id.
                if (parser.getExtra("NewsComment") instanceof RecordInfo) {
                    RecordInfo records = (RecordInfo) parser.getExtra("NewsComment");
                    //update view
                    if((msgType == 3) || (msgType == 9)){
                        if(adapter != null && adapter instanceof  NewsUserAdapter){
                            ((NewsUserAdapter) adapter).removeByAnchorId(records.userId);
                        }
                    }
                }
            }
        }
        else if (parser.getState() == -65501) {
            // This state reloads page 1 with the current marker, without the LevelRequest lookup
            // that loadFirstPage may do.
            loadMessages();
        }
    }
}
