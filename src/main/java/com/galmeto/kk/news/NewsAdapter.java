package com.galmeto.kk.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.LevelUtils;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.MsgSheetBase;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.RoomPagedRequest;
import com.galmeto.kkcommon.message.MessageDatabase;
import com.galmeto.kkcommon.message.MessageDbHelper;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.bangim.frame.model.Conversation;
import com.tencent.TIMMessageStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements AdapterFooterListener {
    private final String TAG = NewsAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<MsgSheetBase> newsList;
    private ArrayList<ChatSheet> pendingList;
    private boolean isNoMore;
    private boolean isLoadingMore;
    private boolean loadMoreFailed;
    private boolean isRefreshing;
    private View.OnLongClickListener onItemLongClickListener;
    private View.OnClickListener onItemClickListener;
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOAD_MORE = 1;
    private final int newsType = AppEnvironment.maxRetry;
    private int cachedCount;
    private int loadedCount;
    private int pageIndex = 1;
    private OnLoadListener loadListener;
    private MessageDbHelper cacheManager;
    private Object lock = new Object();
    private Handler handler;
    private final int MSG_NOTIFY = 1;
    private final int MSG_SORT = 2;

    public NewsAdapter(Context context, MessageDatabase.LoadCallback callback) {
        this.context = context;
        dataSource = callback;
        cacheManager = MessageDbHelper.getTaskQueue();
        newsList = new ArrayList<>();
        pendingList = new ArrayList<>();
        initHandler();

    }
    private MessageDatabase.LoadTask pendingQuery;
    private MessageDatabase.LoadCallback dataSource;
    public void cancelQuery() {
        if(pendingQuery != null) {
            pendingQuery.cancel();
            pendingQuery = null;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFY:
                        notifyDataSetChanged();
                        break;
                    case MSG_SORT:
                        mergePendingNews();
                        break;
                }
            }
        };
    }
    /**
     * The instance lock guards only starting the thread; the merge runs on a worker under the
     * class lock, so onLoaded is called off the main thread, and the redraw is posted back through
     * the handler.
     */
    private synchronized void mergePendingNews() {
        new Thread(() -> {
            synchronized (NewsAdapter.class) {
                for (int i = 0; i < pendingList.size(); i ++) {
                    // Remove-then-add relies on equals() to move a matching conversation to the
                    // end instead of duplicating it; sortNews then puts it in place.
                    newsList.remove(pendingList.get(i));
                    newsList.add(pendingList.get(i));
                }
            }
            sortNews();
            if(loadListener != null) {
                loadListener.onLoaded(true);
            }
            handler.sendEmptyMessage(MSG_NOTIFY);
        }).start();
    }
    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public synchronized void appendNews(ArrayList<MsgSheetBase> newsArrayList) {
        if (newsArrayList == null) {
            isLoadingMore = false;
            isRefreshing = false;
            return;
        }
        isLoadingMore = false;
        loadMoreFailed = false;
        // The lock is the class object, shared by every adapter, so the handler, the worker thread
        // and ChatSheet callbacks all serialise list changes on it.
        synchronized (NewsAdapter.class) {
            int curSize = countNormalItems();
            int newSize = newsArrayList.size();

            Logger.debug(TAG, "News appendRooms->" + curSize + " + " + newSize);

            // With 5 cached and 5 fetched, the non-IM head is swapped out; with 3 cached and 10
            // fetched, all 10 replace it; with 10 cached and 4 fetched, the entries are merged. IM
            // conversations are kept in every branch.
            if (curSize == 0) {
                // 缓存没有数据，直接加入缓存，不需要其它操作
                newsList.addAll(0, newsArrayList);
            } else if (curSize == newSize && newSize < 20) {
                // 网络获取的数据与缓存中的数量相同且小于20条，移除缓存数据后加入
                clearNonImMessages();
                // Sizes are equal here, so this sublist is the whole fetched list.
                newsList.addAll(0, newsArrayList.subList(0, curSize));
            } else if (newSize >= curSize) {
                // 如果加载的数量足够大，清理之前的缓存数据，直接将网络数据添加到缓存
                clearNonImList();
                newsList.addAll(0, newsArrayList);
            } else {
                // 合并网络数据：已有的替换，没有的加到前面
                for (int i = 0; i < newsArrayList.size(); i++) {
                    MsgSheetBase recentNews = newsArrayList.get(i);
                    int idx = newsList.indexOf(recentNews);
                    if (idx != -1) {
                        newsList.set(idx, recentNews);
                    } else {
                        // Each new entry goes to index 0, so absent entries a then b end up as b,
                        // a; sortNews leaves the head in this order.
                        newsList.add(0, recentNews);
                    }
                }
            }

            // Runs after every branch, so the listed types never stay in the list even if the
            // server returns them.
            removeSpecialItems();
        }
        sortNews();
        notifyDataSetChanged();
    }

    protected void removeSpecialItems() {
        Iterator<MsgSheetBase> it = newsList.iterator();
        while (it.hasNext()) {
            MsgSheetBase msgBase = it.next();
            // 去除特殊信息
            if (msgBase.type == 6 || msgBase.type == 5
                    || msgBase.type == 4 || msgBase.type == 3
                    || msgBase.type == 2 || msgBase.type == 9 || msgBase.type == 1) {
                it.remove();
            }
        }
    }

    public synchronized void sortNews() {
        synchronized (NewsAdapter.class) {
            int count = countNormalItems();
            // Non-IM entries (type other than 99) always sit at the head and IM conversations
            // (type 99) after them, so the tail from countNormalItems() onward holds only
            // conversations; this view is sorted in place.
            List<MsgSheetBase> imConversations = newsList.subList(count, newsList.size());
            // 置顶的在前，其余按时间倒序
            Collections.sort(imConversations, (o1, o2) -> {
                int result = 1;
                if (((ChatSheet) o1).model.isSticky() && !((ChatSheet) o2).model.isSticky()) {
                    result = -1;
                } else if (!((ChatSheet) o1).model.isSticky() && ((ChatSheet) o2).model.isSticky()) {
                    result = 1;
                } else {
                    if (o1.timestamp >= o2.timestamp) {
                        result = -1;
                    }
                }
                return result;
            });
            // The new head list is built before the sorted view is appended, so the view is read
            // from the old backing list; no structural change to the old list may happen between
            // these steps.
            newsList = new ArrayList<>(newsList.subList(0, count));
            newsList.addAll(imConversations);
        }
    }

    // 统计非 IM 会话（类型 99）的条目数
    protected int countNormalItems() {
        int count = 0;
        for (MsgSheetBase base : newsList) {
            if (base.type != 99) {
                count++;
            }
        }
        return count;
    }

    public void resetPaging() {
        // A refresh starts again from page 1 and allows the footer to show again.
        isRefreshing = true;
        pageIndex = 1;
        isNoMore = false;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public void clearNonImMessages() {
        // Keeps only IM conversations (type 99).
        if (newsList != null && newsList.size() != 0) {
            Iterator<MsgSheetBase> it = newsList.iterator();
            while (it.hasNext()) {
                MsgSheetBase news = it.next();
                if (news.type != 99) {
                    it.remove();
                }
            }
        }
    }

    public void clearNonImList() {
        if (newsList != null && newsList.size() != 0) {
            Iterator<MsgSheetBase> it = newsList.iterator();
            while (it.hasNext()) {
                MsgSheetBase news = it.next();
                if (news.type != 99) {
                    it.remove();
                }
            }
        }


    }

    public void clearImMessages() {
        // Queued conversations are dropped as well, so a delayed merge cannot add them back.
        if (pendingList != null) {
            pendingList.clear();
        }
        if (newsList != null && newsList.size() != 0) {
            Iterator<MsgSheetBase> it = newsList.iterator();
            while (it.hasNext()) {
                MsgSheetBase news = it.next();
                if (news.type == 99) {
                    it.remove();
                }
            }
        }
    }

    public void updateItem(int position, MsgSheetBase item) {
        if (position >= 0 && position < newsList.size()) {
            MsgSheetBase oldMsg = newsList.get(position);
            // Fields are copied only when both items have the same type, and the old item is cast
            // to MsgSheet.
            if (oldMsg != null && oldMsg.type == item.type) {
                ((MsgSheet) oldMsg).count = item.priority;
                ((MsgSheet) oldMsg).content = item.content;
                ((MsgSheet) oldMsg).timestamp = item.timestamp;
            }
            // The count includes the footer row; below 20 rows the database is reloaded from the
            // fallback timestamp.
            if (getCount() < 20) {
                loadFromDb(922337203685477580L);
            }
        }
    }

    private long lastTimestamp() {
        // The time of the last non-IM entry is the database cursor; an empty head or a negative
        // time gives the fixed fallback.
        if( newsList == null  || countNormalItems() == 0) {
            return 922337203685477580L;
        }

        return newsList.get(countNormalItems() - 1).timestamp < 0 ?  922337203685477580L : newsList.get(countNormalItems() - 1).timestamp;
    }

    public void setLoadedCount(int count) {
        loadedCount = count;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void markLoadMoreFailed() {
        isLoadingMore = false;
        loadMoreFailed = true;
        notifyDataSetChanged();
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        onItemClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onLongClickListener) {
        onItemLongClickListener = onLongClickListener;
    }

    public int removeItem(int position) {
        synchronized (NewsAdapter.class) {
            int unread = 0;
            if (position >= 0 && position < newsList.size()) {
                MsgSheetBase newsSheet = newsList.remove(position);
                unread = newsSheet instanceof MsgSheet ? ((MsgSheet) newsSheet).count : 0;
                handler.sendEmptyMessage(MSG_NOTIFY);
            }
            return unread;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * One extra footer row is counted while more pages may exist, so 7 items give 8 rows with the
     * footer at position 7. An empty list gives 0 rows and no footer.
     */
    @Override
    public int getCount() {
        if (newsList == null || newsList.size() == 0) {
            cachedCount = 0;
        } else {
            cachedCount = newsList.size();
            if (!isNoMore) {
                cachedCount++;
            }
        }
        return cachedCount;
    }

    public MsgSheetBase getNewsItem(int position) {
        return newsList.get(position);
    }

    @Override
    public Object getItem(int position) {

        return getNewsItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer and only while isNoMore is false.
        if (position == getCount() - 1 && !isNoMore) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (itemViewType) {
                case TYPE_ITEM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_news_item, parent, false);
                    viewHolder.itemView = convertView.findViewById(R.id.news_item);
                    viewHolder.headImage = convertView.findViewById(R.id.news_head);
                    viewHolder.readFlag = convertView.findViewById(R.id.news_readflag);
                    viewHolder.countText = convertView.findViewById(R.id.news_count);
                    viewHolder.nameText = convertView.findViewById(R.id.news_name);
                    viewHolder.levelIcon = convertView.findViewById(R.id.level);
                    viewHolder.messageText = convertView.findViewById(R.id.news_message);
                    viewHolder.timeText = convertView.findViewById(R.id.news_msgtime);
                    viewHolder.divider = convertView.findViewById(R.id.div);
                    if (viewHolder.itemView != null) {
                        viewHolder.itemView.setOnClickListener(onItemClickListener);
                        viewHolder.itemView.setOnLongClickListener(onItemLongClickListener);
                    }
                    break;
                case TYPE_LOAD_MORE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent, false);
                    viewHolder.loadingProgress = convertView.findViewById(R.id.loading_more_progress);
                    viewHolder.loadingInfo = convertView.findViewById(R.id.loading_more_info);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row may still show the level icon or the send-failure icon from its
            // previous item, so both are reset before binding.
            if (viewHolder.levelIcon != null) {
                viewHolder.levelIcon.setVisibility(View.GONE);
            }
            if (viewHolder.timeText != null) {
                viewHolder.messageText.setCompoundDrawables(null, null, null, null);
            }
        }

        if (itemViewType == TYPE_LOAD_MORE) {
            Logger.debug(TAG, "mIsLoadingMore = " + isLoadingMore + " , mIsLoadingMoreFailed = " + loadMoreFailed);
            // Binding the footer starts the next load. isLoadingMore is set before loadNextPage so
            // that rebinding the footer during the request does not fire another one.
            if (!isLoadingMore && viewHolder.loadingProgress != null && viewHolder.loadingInfo != null) {
                if (loadMoreFailed) {
                    viewHolder.loadingProgress.setVisibility(View.GONE);
                    viewHolder.loadingInfo.setVisibility(View.VISIBLE);
                    viewHolder.loadingInfo.setText(R.string.kk_load_failed);
                    // The failure text is shown once; the flag is cleared so the next bind of the
                    // footer retries.
                    loadMoreFailed = false;
                } else {
                    isLoadingMore = true;
                    // The spinner is only made visible when more than 5 items are listed.
                    if (newsList != null && newsList.size() > 5) {
                        viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                        viewHolder.loadingInfo.setVisibility(View.VISIBLE);
                    }
                    viewHolder.loadingInfo.setText(R.string.kk_loading);
                    loadNextPage();
                }
            }
            return convertView;
        }

        // Positions past the list end are left unbound rather than indexed.
        if (position >= newsList.size()) {
            Logger.warn(TAG, "position >= mMsgList.size() , position = " + position + ", mMsgList.size() = " + newsList.size());
            return convertView;
        }
        MsgSheetBase news = newsList.get(position);
        if (news == null) {
            return convertView;
        }
        int type = news.type;
        // buildPreview reads the position tag later to tell whether this row has been reused for
        // another item.
        viewHolder.itemView.setTag(R.string.kk_news_idx_tag, news);
        viewHolder.itemView.setTag(R.string.kk_news_position_tag, position);

        viewHolder.readFlag.setVisibility(View.GONE);

        int unReadCount = 0;
        viewHolder.itemView.setBackgroundResource(R.color.kk_background_white);
        if (news instanceof MsgSheet) {
            unReadCount = ((MsgSheet) news).count;
        } else if (news instanceof ChatSheet) { //ChatSheet
            unReadCount = ((ChatSheet) news).unreadNum;
            if (((ChatSheet) news).model.isSticky()) {
                viewHolder.itemView.setBackgroundResource(R.color.kk_fffeec);
            }
        }
        if (unReadCount <= 0) {
            viewHolder.countText.setVisibility(View.GONE);
        } else {
            viewHolder.countText.setVisibility(View.VISIBLE);
            // Badge rule: 1 to 9 gets the circle, 10 to 99 is padded with spaces on the wider
            // background, and anything above 99, say 150, shows "99+".
            if (unReadCount > 0 && unReadCount <= 9) {
                viewHolder.countText.setText(Integer.toString(unReadCount));
                viewHolder.countText.setBackgroundResource(R.drawable.kk_news_bg_circle_35);
            } else if (unReadCount > 9 && unReadCount <= 99) {
                viewHolder.countText.setBackgroundResource(R.drawable.kk_news_bg);
                viewHolder.countText.setText("  " + Integer.toString(unReadCount) + "  ");
            } else if (unReadCount > 99) {
                viewHolder.countText.setBackgroundResource(R.drawable.kk_news_bg);
                viewHolder.countText.setText("99+");
            }
        }
        if (TextUtils.isEmpty(news.content)) {
            viewHolder.messageText.setText(R.string.kk_news_nonews);
        } else {
            switch (type) {
                case 1:
                case 11:
                    viewHolder.messageText.setText(news.content);
                    break;
                case 3:
                case 9:
                    viewHolder.messageText.setText(news.content);
                    break;
                case 99:
                    // IM 会话：发送失败时在左边显示失败图标
                    if (((ChatSheet) news).model.getLastMessage().getTimMessage().status().ordinal() ==
                            TIMMessageStatus.SendFail.ordinal()) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.kk_base_im_send_fail);
                        // setCompoundDrawables draws nothing without bounds, so a 30 by 30 pixel
                        // box is set first.
                        drawable.setBounds(0, 0, 30, 30);
                        viewHolder.messageText.setCompoundDrawables(drawable, null, null, null);//只放左边
                        viewHolder.messageText.setCompoundDrawablePadding(CommonUtil.dip2px(context, 4.0f));
                        viewHolder.messageText.setText(news.content);
                    } else {
                        viewHolder.messageText.setCompoundDrawables(null, null, null, null);
                        viewHolder.messageText.setText(news.content);
                    }
                    break;
                default:
                    viewHolder.messageText.setCompoundDrawables(null, null, null, null);
                    viewHolder.messageText.setText(news.content);
                    break;
            }
        }

        viewHolder.levelIcon.setVisibility(View.GONE);
        switch (type) {
            case 1:
                Glide.with(context).load(news.title).into(viewHolder.headImage);
                Logger.debug(TAG, "News getView MSG_TYPE_ROOM getThumb = " + news.title);
                if (((MsgSheet) news).startTime == AppSettings.getInstance().getUserId())
                    viewHolder.nameText.setText(R.string.kk_news_mine);
                else
                    viewHolder.nameText.setText(news.name + context.getString(R.string.kk_news_whos));
                break;
            case 11:
                Glide.with(context).load(news.title).into(viewHolder.headImage);
                viewHolder.nameText.setText(news.name);
                break;
            case 99:
                Glide.with(context).load(news.name).asBitmap().placeholder(news.channel == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).into(viewHolder.headImage);
                viewHolder.nameText.setText(news.title);
                // Without a name or avatar the user info is fetched asynchronously; otherwise the
                // level icon is applied now.
                if (TextUtils.isEmpty(news.title) || TextUtils.isEmpty(news.name)) {
                    buildPreview(news, viewHolder, position);
                } else {
                    applyModel(news, viewHolder);
                }
                break;
            default:
                break;
        }


        viewHolder.timeText.setVisibility(View.INVISIBLE);
        // The time is shown only when it is non-zero and there is message text.
        if (news.timestamp == 0) {
            viewHolder.timeText.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(news.content)) {
            viewHolder.timeText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(RoomUtils.formatRelativeTime(context, news.timestamp));
        }
        // The last row hides its divider only when no footer follows it.
        if (position == getCount() - 1 && isNoMore)
            viewHolder.divider.setVisibility(View.INVISIBLE);
        else
            viewHolder.divider.setVisibility(View.VISIBLE);

        return convertView;
    }

    private int getLevelIconRes(int role) {
        // Role -1 or any role not listed yields -1, and callers treat only values above 0 as an
        // icon.
        int resId = -1;
        if (role != -1) {
            int levelIcon = 0;
            switch (role) {
                case 5:
                    levelIcon = R.drawable.kk_room_agency_icon;
                    break;
                case 9:
                    levelIcon = R.drawable.kk_room_operating_icon;
                    break;
                case 7:
                    levelIcon = R.drawable.kk_room_inspector_icon;
                    break;
                case 8:
                    levelIcon = R.drawable.kk_room_training_icon;
                    break;
                case 4:
                    levelIcon = R.drawable.kk_room_offical_icon;
                    break;
            }
            if (levelIcon <= 0)
                levelIcon = -1;
            resId = levelIcon;
        }

        return resId;
    }

    private void applyModel(MsgSheetBase news, ViewHolder viewHolder) {
        // Order of precedence: official account icon first, then the role icon, then the actor
        // level for userType 1, otherwise the regular level icon.
        if (LevelUtils.isValidLevel(BangImUtils.parseImId(((ChatSheet) news).identity))) {
            viewHolder.levelIcon.setVisibility(View.VISIBLE);
            viewHolder.levelIcon.setImageResource(R.drawable.kk_room_offical_icon);
        } else {
            int levelIconId = getLevelIconRes(news.version);
            if (levelIconId > 0) {
                viewHolder.levelIcon.setVisibility(View.VISIBLE);
                viewHolder.levelIcon.setImageResource(levelIconId);
            } else {
                ChatSheet sheet = (ChatSheet) news;
                if (sheet.userType == 1) {
                    int resId = ResourceUtil.getActorLevelIconResId(sheet.level);
                    if (resId > 0) {
                        viewHolder.levelIcon.setVisibility(View.VISIBLE);
                        viewHolder.levelIcon.setImageResource(resId);
                    } else {
                        viewHolder.levelIcon.setVisibility(View.GONE);
                    }
                } else {
                    ResourceUtil.loadRichLevelIcon(sheet.age, sheet.userId, viewHolder.levelIcon);
                }
            }
        }
    }

    private void buildPreview(MsgSheetBase news, ViewHolder viewHolder, int position) {
        UserInfoCache.getInstance().getUserInfo(((ChatSheet) news).model.getPeer(), userInfo -> {
            Logger.verbose(TAG, "onInfoGetted title = " + userInfo.getNickname() + " thumb = " + userInfo.getAvatarUrl());
            news.title = userInfo.getNickname();
            news.name = userInfo.getAvatarUrl();
            news.channel = userInfo.getStatus();
            news.version = userInfo.getRole();
            ((ChatSheet) news).level = userInfo.getLevel();
            ((ChatSheet) news).age = userInfo.getAge();
            ((ChatSheet) news).userId = userInfo.getUserId();
            ((ChatSheet) news).userType = userInfo.getGender();
            // 只在条目仍显示同一位置时刷新界面
            if (position == (int) viewHolder.itemView.getTag(R.string.kk_news_position_tag) && position > 3) {
                Logger.verbose(TAG, "position equal");
                // The callback may arrive off the main thread, so view changes are posted through
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // context is null after onDestroy, so a late callback does nothing.
                        if (context != null) {
                            Glide.with(context).load(news.name).asBitmap().placeholder(news.channel == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).into(viewHolder.headImage);
                            applyModel(news, viewHolder);
                            viewHolder.nameText.setText(news.title);
                        }
                    }
                });
            } else {
                Logger.verbose(TAG, "position unEqual");
            }
        });
    }

    public synchronized void replaceImMessages(List<Conversation> conversationList) {
        clearImMessages();
        for(Conversation conversation:conversationList) {
            // The item is added only when the callback fires, so the list may still lack these
            // conversations when this method returns; no sort runs here.
            new ChatSheet(conversation, item -> {
                synchronized (NewsAdapter.class) {
                    newsList.add(item);
                }
            });
        }
        pendingList.clear();
        // The 300 ms delay gives the callbacks time to add their items before the redraw.
        handler.sendEmptyMessageDelayed(MSG_NOTIFY, 300);
    }

    public synchronized void appendImMessages(List<Conversation> conversationList) {
        clearImMessages();
        int i = 1;
        for (Conversation conversation : conversationList) {
            synchronized (NewsAdapter.class) {
                // With a null callback the sheet is added right away, so sortNews below sees every
                // conversation.
                ChatSheet chatSheet = new ChatSheet(conversation, null);
                newsList.add(chatSheet);
                Logger.verbose(TAG, "addendImConversationNormal imSheet content = " + chatSheet.content + "\n" +
                        "position = " + i);
            }
            i++;
        }
        sortNews();
        pendingList.clear();
        handler.sendEmptyMessage(MSG_NOTIFY);
        if(loadListener != null) {
            loadListener.onLoaded(true);
        }
    }

    public void updateImMessage(Conversation conversation) {
        Logger.verbose(TAG, "updateImMessage content = " + conversation.getSummary());
        new ChatSheet(conversation, created -> {
            Logger.verbose(TAG, "upateImMessage onCreated msgImSheet title = " + created.title + " content = " + created.content);
            // The change is posted so that list mutation, sort and redraw happen together on the
            // handler's thread.
            handler.post(() -> {
                synchronized (NewsAdapter.class) {
                    newsList.remove(created);
                    newsList.add(created);
                }
                sortNews();
                notifyDataSetChanged();
            });
        });
    }

    public void initImMessage(Conversation conversation) {
        Logger.verbose(TAG, "initImMessage content = " + conversation.getSummary());
        ChatSheet chatSheet = new ChatSheet(conversation, null);
        pendingList.add(chatSheet);
        handler.removeMessages(MSG_NOTIFY);
        handler.removeMessages(MSG_SORT);
        // Each call drops any queued sort and redraw and reschedules one merge 300 ms later, so a
        // burst of ten calls within 300 ms leads to a single merge.
        handler.sendEmptyMessageDelayed(MSG_SORT, 300);
    }

    public ChatSheet findImItem(long userId) {
        // The scan starts after the non-IM head and relies on the head-then-conversations order.
        for (int i = countNormalItems(); i < newsList.size(); i++) {
            MsgSheetBase base = newsList.get(i);
            if (base instanceof ChatSheet) {
                if (((ChatSheet) base).userId == userId)
                    return (ChatSheet) base;
            }
        }
        return null;
    }

    public void markOwnMessages() {
        // Only MsgSheet entries among the first four positions are reset; conversations there are
        // left alone.
        for (int i = 0; i < 4; i++) {
            if (newsList != null && i < newsList.size()) {
                MsgSheetBase base = newsList.get(i);
                if (base instanceof MsgSheet) {
                    base.timestamp = 0L;
                    base.content = "";
                    base.priority = 0;
                    base.msgId = 0L;
                    base.status = 0;
                    ((MsgSheet) base).count = 0;
                    ((MsgSheet) base).startTime = -1;
                }
            }

        }
    }

    public void resetRoomItems() {
        for (int i = 0; i < countNormalItems(); i++) {
            MsgSheetBase base = newsList.get(i);
            base.msgId = AppSettings.getInstance().getUserId();
        }
    }

    public MsgSheetBase getNewsAt(int idx) {
        if (idx >= newsList.size() || idx < 0) {
            return null;
        }
        return newsList.get(idx);
    }

    private void loadNextPage() {
        if (isNoMore) {
            return;
        }
        // Page p is fetched from the server only when more than (p - 1) * 20 items were loaded.
        // With page 3, 45 loaded goes to the server and 40 loaded goes to the database.
        if (pageIndex > 1 && loadedCount > (pageIndex - 1) * 20) {
            Logger.info(TAG, "News getNextPageNews, getDataFromServer index = " + pageIndex);
            requestPage(pageIndex);

        } else {
            Logger.info(TAG, "News getNextPageNews, getDataFromDb");
            loadFromDbLatest();
        }
    }

    public void loadFromDbLatest() {
        loadFromDb(lastTimestamp());
    }

    public void loadFromDb(long timeStamp) {
        Logger.info(TAG, "News getDataFromDb ,timeStamp = " + timeStamp);
        if (dataSource != null) {
            // Pages hold 20 rows. The result goes to the callback, and the task is kept so
            // cancelQuery can stop it.
            pendingQuery = cacheManager.asyncLoadMessage(dataSource, AppSettings.getInstance().getUserId(), timeStamp, 20);
        }
    }

    public void refresh() {
        requestPage(1);
    }

    public void requestPage(int pageIndex) {
        Logger.info(TAG, "News getDataFromServer ,index = " + pageIndex);
        RoomPagedRequest request = new RoomPagedRequest(context, AppSettings.getInstance().getUserId(),
                20, pageIndex, isRefreshing, newsType);
        TaskQueue.getInstance().add(request);
    }

    @Override
    public void onResume() {
        Logger.verbose("newsdebug", "newsactivityu resume" + getCount());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Queued redraws and merges are removed before context is nulled so none run against a
        // destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        newsList.clear();
        context = null;
        cachedCount = 0;
    }

    public void resetImUnread() {
        for (int i = countNormalItems(); i < newsList.size(); i++) {
            MsgSheetBase base = newsList.get(i);
            if (base instanceof ChatSheet) {
                ((ChatSheet) base).model.markRead();
                ((ChatSheet) base).unreadNum = 0;
            }
        }
    }

    public interface OnLoadListener {
        public void onLoaded(boolean merged);
    }

    private class ViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView messageText;
        TextView countText;
        ImageView readFlag;
        TextView timeText;
        View divider;
        View itemView;
        ImageView levelIcon;
        ProgressBar loadingProgress;
        TextView loadingInfo;
    }
}
