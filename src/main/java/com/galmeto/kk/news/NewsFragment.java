/*
 * An Activity that lists stored message sheets together with private-chat conversations in a
 * NewsAdapter. On creation it registers a RequestDispatcher listener for refresh results, shows
 * the progress bar, loads the latest entries from the local database and lists the current
 * conversations. Pull-to-refresh asks the adapter to refresh. A MessageListParser result with code
 * 0 is saved to the message database and appended, while any other code only ends the refresh.
 * showState hides the progress bar, finishes the pull and switches between the list and the empty
 * view. onDestroy removes the observer and dispatcher listener and cancels the adapter's query.
 */
package com.galmeto.kk.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.frame.core.observer.MessageObserver;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.kk.R;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.message.MessageDatabase;
import com.galmeto.kkcommon.message.MessageDbHelper;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.MsgSheetBase;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.sns.httpparser.MessageListParser;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 消息页：列出本地保存的消息与私信会话（NewsAdapter），下拉从服务器刷新，点击会话进入私信。
 */
public class NewsFragment extends BaseActivity implements MessageDatabase.LoadCallback {

    private NewsAdapter adapter;
    private PullToRefresh refreshLayout;
    private ListView listView;
    private AnimProgressBar progressBar;
    private View emptyView;
    private MessageObserver messageObserver;
    private String listenerKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_messages);
        adapter = new NewsAdapter(this, this);
        initViews();
        // 下拉刷新（NewsAdapter.refresh）的结果由 RequestDispatcher 分发
        listenerKey = RequestDispatcher.getInstance().register(parser -> {
            // Results of other parser types are ignored here.
            if (parser instanceof MessageListParser) {
                onNewsLoaded((MessageListParser) parser);
            }
        });
        // Stays visible until the first showState call.
        progressBar.setVisibility(View.VISIBLE);
        adapter.loadFromDbLatest();
        showConversations();
        // 私信有变化（收到、发出、已读）时重新列出会话，在 RefreshManager 重建会话之后
        messageObserver = new MessageObserver(null) {
            @Override
            public void update(Observable observable, Object data) {
                // Posting through listView moves the rebuild onto the main thread, whatever thread
                // delivers the update.
                listView.post(NewsFragment.this::showConversations);
            }
        };
    }

    /**
     * 列出私信会话，取得对方资料后逐个刷新
     */
    private void showConversations() {
        ArrayList<Conversation> conversations = new ArrayList<>();
        RefreshManager.getInstance().forEachConversation(conversations::add);
        // Conversations are gathered into a list first, appended in one call and then refreshed
        // one by one.
        adapter.appendImMessages(conversations);
        for (Conversation conversation : conversations) {
            adapter.updateImMessage(conversation);
        }
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_im_msg);
        ImageView leftButton = findViewById(R.id.left_bt);
        leftButton.setOnClickListener(v -> finish());

        refreshLayout = findViewById(R.id.pullToRefresh);
        refreshLayout.setUpdateHandle(new PullToRefresh.UpdateHandle() {
            @Override
            public void onRefresh() {
                adapter.setRefreshing(true);
                adapter.refresh();
            }

            @Override
            public void onPull() {
            }

            @Override
            public void onReleaseScroll() {
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Retry repeats the initial database load.
        progressBar.setRetryClickListener(v -> adapter.loadFromDbLatest());
        emptyView = findViewById(R.id.none);

        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(v -> {
            // Only rows tagged with a ChatSheet open a chat; other rows do nothing on click.
            Object item = v.getTag(R.string.kk_news_idx_tag);
            if (item instanceof ChatSheet) {
                MeshowIMDetailActivity.startChat(this, ((ChatSheet) item).identity,
                        BaseImDetailView.DisplayMode.NEWS, false);
            }
        });
        // Hopped to the UI thread because showState touches views; the merged argument is not
        // used.
        adapter.setOnLoadListener(merged -> runOnUiThread(this::showState));
    }

    private void showState() {
        // A late load result after finish is dropped instead of updating views.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        refreshLayout.finishRefresh(null);
        // The empty view and the list are shown one at a time, decided by the adapter's count.
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * 服务器的消息单：存入本地消息库后列出；失败时结束下拉刷新
     */
    private void onNewsLoaded(MessageListParser parser) {
        // The list is copied so the same snapshot is both saved to the database and appended to
        // the screen.
        if (parser.getCode() == 0) {
            ArrayList<MsgSheetBase> news = new ArrayList<>(parser.messages);
            MessageDbHelper.getTaskQueue().asyncUpdateMessages(null, news);
            onLoaded(news);
        } else {
            showState();
        }
    }

    @Override
    public void onLoaded(ArrayList<MsgSheetBase> sheetList) {
        // Appending and updating the state run together on the UI thread, whatever thread
        // delivered the sheets.
        runOnUiThread(() -> {
            adapter.appendNews(sheetList);
            showState();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onDestroy() {
        messageObserver.unregister();
        RequestDispatcher.getInstance().unregister(listenerKey);
        adapter.cancelQuery();
        adapter.onDestroy();
        super.onDestroy();
    }
}
