/*
 * Drives a two-column home list in which each adapter position is one row in columnList: an
 * optional ad banner row, rows of one or two rooms, and a footer row for loading, finished or
 * failed. appendAdList and appendRoomListWithTotal rebuild their own row types in place, and
 * removeColumnsOfType drops a type. notifyDataSetChanged sorts the rows by type before each
 * refresh, so the banner comes first and the footer last. getView lets the base adapter try first,
 * then inflates banner and footer rows itself and binds the banner through bannerAdapter using the
 * shared adList, topAd and bannerItems. Binding the loading row calls loadMoreIfNeeded, which
 * requests the next page.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.main.ClickReporter;
import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kk.util.widget.CornerImageView;
import com.galmeto.kkbasiclib.callback.PairConsumer;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.banner.Banner;
import com.galmeto.kkcommon.widget.banner.factory.BannerViewFactory;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeListAdapter extends BaseRoomGridAdapter {
    private static final String TAG = HomeListAdapter.class.getSimpleName();
    /**
     * Extra ad kept inside adList next to the fetched ads; the contains checks in setTopAd,
     * appendAdList and replaceTopAd keep at most one copy of it there.
     */
    private ChannelInfo topAd;
    /**
     * Same object that was passed to appendAdList and used as the banner row payload, so edits
     * through addAdInfo, setTopAd and replaceTopAd change what the banner binds.
     */
    private ArrayList<ChannelInfo> adList;
    /**
     * Attached to non-live banner images in bannerAdapter.createView.
     */
    protected android.view.View.OnClickListener clickListener;
    /**
     * 左右横列的列表
     */
    protected ArrayList<SourceInfo> columnList;
    /**
     * 直播间的列表
     */
    protected ArrayList<RoomNode> roomList;


    protected int headerCount = 0;
    protected Context hostContext;


    /**
     * Banner uses the shorter screen side as width and a 720:190 ratio in integer math, e.g. width
     * 1080 gives 1080 * 190 / 720 = 285 high.
     */
    int bannerWidth = AppEnvironment.screenMinSide;
    int bannerHeight = bannerWidth * 190 / 720;

    /**
     * 上次绑定到 banner 的广告数据
     */
    private List<ChannelInfo> bannerItems = new ArrayList<>();
    /**
     * 直播广告在 banner 中的位置
     */
    private int bannerPosition = -1;
    /**
     * Set when a banner row view is freshly inflated, so its first bind pushes adList even if it
     * equals bannerItems; cleared after that push.
     */
    private boolean bannerRefresh;
    /**
     * 滑过 bannerPosition 位置后置为true，回到第0页时调用回调通知刷新
     */
    private boolean bannerPendingCallback = false;

    // 接口通知刷新头banner
    private ValueConsumer<View> bannerCallback;
    /**
     * Created on the first bind of a live banner item and reused afterwards.
     */
    private ClickReporter adClickHelper;
    /**
     * Room total passed to the last successful room append, returned by getTotalCount.
     */
    protected int totalRoomCount = 0;

    public HomeListAdapter(Context context) {
        super(context);
        this.hostContext = context;
        // Both lists exist from construction on, so later methods only check them for content, not
        // for null.
        initColumnLists();
    }

    private void initColumnLists() {
        columnList = new ArrayList<>();
        roomList = new ArrayList<>();
    }

    /**
     * 设置回调接口
     * @param callback
     */
    public void setBannerCallback(ValueConsumer<View> callback){
        bannerCallback = callback;
    }

    /**
     * 设置banner 点击事件监听
     * @param onClickListener
     */
    public void setClickListener(android.view.View.OnClickListener onClickListener){
        clickListener = onClickListener;
    }

    /**
     * 添加广告列表
     *
     * @param list
     */
    public void appendAdList(ArrayList<ChannelInfo> list) {
        // Null or empty input is only logged; the current banner row and adList stay as they were.
        if (null != list && list.size() != 0) {
            Logger.info(TAG, "append AdData for adapter ,size = " + list.size());
            // Any older banner row is removed and the new one inserted at index 0, so there is one
            // banner row at most.
            removeColumnsOfType(0);
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(0);
            sourceInfo.setType(0);
            sourceInfo.setPayload(list);
            columnList.add(0, sourceInfo);
            // The stored list is the row payload itself, so appending topAd here also puts it in
            // the banner.
            this.adList = list;
            if (topAd != null) {
                if (!adList.contains(topAd)) adList.add(topAd);
            }
            Logger.info(TAG, "append AdData for adapter ,add ok ");
            notifyDataSetChanged();
        } else {
            Logger.info(TAG, "append AdData is null ");
        }
    }

    /**
     * 设置最新头条
     * @param topAd
     */
    public void setTopAd(ChannelInfo topAd) {
        if (topAd != null) {
            this.topAd = topAd;
            // Before any ad list arrives topAd is only remembered, and appendAdList adds it later;
            // otherwise it is appended and the banner row rebuilt.
            if (adList != null&&!adList.contains(topAd)) {//避免重复添加
                adList.add(this.topAd);
                appendAdList(adList);
            }
        }
    }

    /**
     * 替换新头条
     * @param view
     * @param newTop
     */
    public void replaceTopAd(View view, ChannelInfo newTop) {
        // Does nothing when newTop is null or already present; otherwise the old topAd is swapped
        // out, the new one added at the end, and a given Banner view updated directly without
        // notifyDataSetChanged.
        if (newTop != null &&  (adList == null || !adList.contains(newTop))) {
            if (adList != null && topAd != null && adList.contains(topAd)) {
                adList.remove(topAd);
            }
            topAd = newTop;
            if (adList != null) {
                adList.add(topAd);
            }
            if(view!=null&&view instanceof Banner) {
                ((Banner)view).update();
            }
        }
    }

    /**
     * 添加广告数据到列表中
     * @param adInfo
     */
    public void addAdInfo(ChannelInfo adInfo) {
        // Inserted at the front so it becomes the first banner page; ignored before the first
        // appendAdList or when already present.
        if (adList != null && !adList.contains(adInfo)) {
            adList.add(0,adInfo);
            appendAdList(adList);
            Logger.info(TAG, "add activityInfo => " + adInfo);
        }
    }

    /**
     * 删除
     * @param adInfo
     */
    protected void removeAdInfo(ChannelInfo adInfo) {
        // Edits the list shared with the banner row, then calls appendAdList to rebuild that row.
        if (adList != null && adList.contains(adInfo)) {
            adList.remove(adInfo);
            appendAdList(adList);
            Logger.info(TAG, "remove activityInfo => " + adInfo);
        }
    }
    /**
     * 忽略 start，转为调用 appendRoomListWithTotal
     * @param total
     * @param start
     * @param List
     * @param newTags
     */
    public void appendRoomList(int total, int start, ArrayList<RoomNode> List, ArrayList<RoomNode> newTags) {
        appendRoomListWithTotal(total, List, newTags);
    }

    /**
     * 添加直播间列表
     *
     * @param total
     * @param List
     * @param newTags
     */

    public void appendRoomListWithTotal(int total, ArrayList<RoomNode> List, ArrayList<RoomNode> newTags) {
        // Null or empty input is only logged; earlier rows and totals stay.
        if (null != List && List.size() > 0) {
            Logger.info(TAG, "append RoomList for adapter ,size = " + List.size() + "  total = " + total);
            this.totalRoomCount = total;
            // Each call replaces roomList and all room rows, so the list passed must hold every
            // room to show, not just a new page.
            roomList.clear();
            roomList.addAll(List);
            removeColumnsOfType(1);

            // Pairs rooms into rows, e.g. 3 rooms give loop 2 and rows [0,1] and [2]; each node's
            // pos is set to its roomList index.
            int loop = roomList.size() / 2;
            if (roomList.size() % 2 > 0)
                loop++;
            for (int i = 0; i < loop; i++) {
                if (roomList.size() >= (i + 1) * 2) {
                    RoomNode firstNode = roomList.get(i * 2);
                    firstNode.pos=i * 2;
                    RoomNode secondNode = roomList.get(i * 2 + 1);
                    secondNode.pos=i * 2 + 1;
                    List<RoomNode> child = new ArrayList<RoomNode>(2);
                    child.add(firstNode);
                    child.add(secondNode);
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(1);
                    sourceInfo.setType(1);
                    sourceInfo.setPayload(child);
                    columnList.add(sourceInfo);
                } else if (roomList.size() >= (i * 2 + 1)) {
                    RoomNode firstNode = roomList.get(i * 2);
                    firstNode.pos=i * 2;
                    List<RoomNode> child = new ArrayList<RoomNode>(2);
                    child.add(firstNode);
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(1);
                    sourceInfo.setType(1);
                    sourceInfo.setPayload(child);
                    columnList.add(sourceInfo);
                }
            }
            removeColumnsOfType(4);
            removeColumnsOfType(2);
            removeColumnsOfType(3);
            // When newTags is given, its size alone picks the footer: under 40 entries ends the
            // list (type 3), 40 or more keeps loading (type 2), e.g. 25 entries give the end row.
            if (newTags != null) {
                if (newTags.size() < 40) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(3);
                    sourceInfo.setType(3);
                    columnList.add(sourceInfo);
                } else {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(2);
                    sourceInfo.setType(2);
                    columnList.add(sourceInfo);
                }
            } else {
                // Otherwise the total decides: total 30 with 20 rooms held adds the load-more row,
                // while 30 or more rooms held add the end row.
                if (total > roomList.size()) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(2);
                    sourceInfo.setType(2);
                    columnList.add(sourceInfo);
                }

                if (total <= roomList.size()) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setCode(3);
                    sourceInfo.setType(3);
                    columnList.add(sourceInfo);
                }
            }
            notifyDataSetChanged();
        } else {
            Logger.info(TAG, "append RoomList is null ");
        }
    }

    /**
     * 移除左右竖列指定的不同view 类型
     *
     * @param type 0 轮播图；1 图片列表；2 加载view；4 加载失败view；3 加载完成view
     */
    protected void removeColumnsOfType(int type) {
        // Synchronized on the adapter; the index advances only when nothing was removed, so
        // consecutive rows of the type are all dropped.
        synchronized (this) {
            for (int i = 0; i < columnList.size(); ) {
                SourceInfo info = columnList.get(i);
                if (info.getType() == type)
                    columnList.remove(info);
                else
                    i++;
            }
        }
    }

    int ownViewTypes[] = {
            0,//轮播图
            1,//图片列表
            2,//加载view
            3,//加载完成view
            4//加载失败view

    };

    /**
     * True only for the five codes in ownViewTypes; getView returns null for any other code.
     */
    private boolean isRoomViewType(int type) {
        boolean b = false;
        if (ownViewTypes != null) {
            for (int aViewTypes : ownViewTypes) {
                if (type == aViewTypes) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    @Override
    protected List<RoomNode> getRoomNodes() {
        // Returns the live list, not a copy.
        return roomList;
    }

    @Override
    protected RoomNode getNodeAt(int i) {
        // First room of row i, or null when i is past the last row or the row holds no rooms.
        if (i < columnList.size()) {
            ArrayList<RoomNode> nodes = (ArrayList<RoomNode>) columnList.get(i).getPayload();
            if (nodes.size() >= 1) {
                return nodes.get(0);
            }
        }
        return null;
    }

    @Override
    protected RoomNode getRightNodeAt(int i) {
        // Only rows built from two rooms have a right-hand room; single-room rows give null.
        if (i < columnList.size()) {
            ArrayList<RoomNode> nodes = (ArrayList<RoomNode>) columnList.get(i).getPayload();
            if (nodes.size() == 2) {
                return nodes.get(1);
            }
        }
        return null;
    }

    @Override
    protected void onRowBound(int i, View column0View, View column1View, View moreView) {
    }

    @Override
    public int getCount() {
        // Counts rows, not rooms: 5 rooms with a banner and a footer give 3 + 2 = 5 positions.
        return columnList == null ? 0 : columnList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int i) {
        // The row's code serves as view type, and every row added in these adapters sets code
        // equal to type; an out-of-range position prints the stack trace and falls back to 0.
        int type = 0;
        try {
            if (columnList != null && columnList.size() != 0)
                type = columnList.get(i).getCode();
            else
                Logger.error(TAG, "getItemViewType position = " + i + ", mColumnList is null!!!");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return type;

    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before each refresh keeps rows in banner, rooms, footer order, whatever order
        // they were added in.
        sortColumnsByType(columnList);
        super.notifyDataSetChanged();
    }

    //根据 type 排序
    public void sortColumnsByType(List<SourceInfo> columnList){
        // Bubble sort by ascending type; the strict comparison keeps equal types in their order,
        // so room rows stay in list order, and the outer loop stops after a pass without swaps.
        int length = columnList!=null?columnList.size():0;
        if(length>0) {
            boolean finishFlag = true;
            for(int index=1;index<length && finishFlag;index++) {//最多做n-1趟排序
                finishFlag = false;
                for(int i=0;i<length-index;i++) {
                    if (columnList.get(i).getType() > columnList.get(i + 1).getType()) {//交换两记录
                        SourceInfo temp = columnList.get(i);
                        columnList.set(i,columnList.get(i+1));
                        columnList.set(i+1, temp);
                        finishFlag = true;//表示有数据交换
                    }
                }
            }
        }
    }

    @Override
    public int getTotalCount() {
        return totalRoomCount;
    }

    @Override
    public int getCurrentCount() {
        return roomList == null ? 0 : roomList.size();
    }

    @Override
    public void reset() {
        super.reset();
        // When CommonUtil.getNetworkType returns 0, the loading row is simply removed.
        if (CommonUtil.getNetworkType(hostContext) == 0) {
            removeColumnsOfType(2);
            notifyDataSetChanged();
        } else {
            // Otherwise, once getPageCount reaches 4, the loading row is removed and the
            // no-network toast shown; loadMoreIfNeeded runs either way.
            int pageSize = getPageCount();
            if (pageSize >= 4) {
                removeColumnsOfType(2);
                notifyDataSetChanged();
                CommonUtil.showLongToast(R.string.kk_home_error_no_network);
            }
            loadMoreIfNeeded();
        }
    }


    @Override
    protected abstract int[] getViewTypes();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base adapter is returned unchanged.
        View view = super.getView(position, convertView, parent);
        if (null != view) {
            return view;
        }
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (!isRoomViewType(type))
            return null;
        // A new holder is built only with a fresh view, inflated here for codes 0, 2, 3 and 4; a
        // reused view brings its holder through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0://轮播图
                    convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_liveroom_viewpager2, parent, false);
                    holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.line);
                    holder.banner = (Banner) convertView.findViewById(R.id.banner);
                    holder.banner.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));
                    // Final copy lets the page listener hand this row's banner to bannerCallback.
                    final ViewHolder bannerHolder = holder;
                    holder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Scrolling more than 80% past the page recorded as live arms the
                            // pending callback.
                            if(bannerPosition==position&&positionOffset >0.8) {
                                bannerPendingCallback = true;
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Records the selected page as the live page when its ad is live; the
                            // size check skips pages beyond adList.
                            if (adList != null && adList.size() > 0&&adList.size()>position) {
                                if(adList.get(position).isLive) {
                                    bannerPosition = position;
                                }
                            }
                            // Back on page 0 after passing the live page, bannerCallback gets the
                            // banner view once; with no callback set, the flag stays armed.
                            if (position == 0&&bannerPendingCallback) {
                                if(bannerCallback!=null) {
                                    bannerCallback.accept(bannerHolder.banner);
                                    bannerPendingCallback = false;
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    holder.lineLayout.setVisibility(View.VISIBLE);

                    // Makes the first bind of this new banner push adList.
                    bannerRefresh = true;
                    Logger.info("ChargeBanner", "刷新banner");
                    break;
                case 2://加载view
                    convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_room_list_loadmore, parent, false);
                    holder.loadMoreProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
                    holder.loadMoreInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
                    break;
                case 3: //加载完成view
                    convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_hot_bottom, parent, false);
                    break;
                case 4://加载失败view
                    convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_room_list_loadmore, parent, false);
                    holder.failProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
                    holder.failInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
                    break;
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hides the loading widgets of a reused holder before the per-type binding below sets them
        // again.
        if (holder.loadMoreProgress != null && holder.loadMoreInfo != null) {
            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreInfo.setVisibility(View.GONE);
        }

        switch (type) {
            case 0://轮播图
                if (adList != null) {
                    // The banner is reloaded only for a new view or when adList's contents differ
                    // from the copy in bannerItems, which is then refreshed to match.
                    if ((bannerRefresh  && adList != null) || !adList.equals(bannerItems)) {
                        holder.banner.setDelay(7);
                        holder.banner.setViewFactory(bannerAdapter);
                        holder.banner.setItems(adList);
                        holder.banner.start();
                        bannerItems.clear();
                        bannerItems.addAll(adList);
                        bannerRefresh = false;
                    } else {
                        Logger.info("ChargeBanner", "懒得刷了");
                    }
                }
                break;
            case 2: //加载view
                holder.loadMoreProgress.setVisibility(View.VISIBLE);
                holder.loadMoreInfo.setVisibility(View.VISIBLE);
                holder.loadMoreInfo.setText(R.string.kk_loading);
                // Binding the loading row starts the next load, so scrolling it into view fetches
                // more rooms.
                loadMoreIfNeeded();
                break;
            case 4://加载失败
                holder.failProgress.setVisibility(View.GONE);
                holder.failInfo.setVisibility(View.VISIBLE);
                holder.failInfo.setText(R.string.kk_load_failed);

                break;
        }

        return convertView;
    }

    /**
     * 轮播图
     */
    private BannerViewFactory<ChannelInfo, CornerImageView> bannerAdapter = new BannerViewFactory<ChannelInfo, CornerImageView>() {

        @Override
        public void bindView(Context context, ChannelInfo channelInfo, CornerImageView connerImageView) {
            if(channelInfo != null) {
                // Live entries show topAd instead of themselves: the image comes from
                // topAd.roomTitle, and clicks are tracked with topAd.tags and open
                // topAd.thumbnail.
                if (channelInfo.isLive&&topAd != null) {
                    if (!TextUtils.isEmpty(topAd.roomTitle)) {
                        Glide.with(hostContext.getApplicationContext()).load(topAd.roomTitle).asBitmap().override(bannerWidth, bannerHeight)
                                .into(connerImageView.getPictureView());
                    }
                    if (adClickHelper == null) {
                        adClickHelper = new ClickReporter(hostContext);
                    }
                    AdInfo adInfo = new AdInfo();
                    adInfo.clickUrls = topAd.tags;
                    adInfo.landingUrl = topAd.thumbnail;
                    adInfo.title = topAd.notice;
                    adClickHelper.bindClickTracking(connerImageView, adInfo, new PairConsumer<String, String>() {
                        @Override
                        public void accept(String url, String title) {
                            // Opens the landing URL titled with the kk_ad string and puts
                            // isThirdParty true into the intent.
                            new JumpBuilder().setContext(hostContext).setUrl(adInfo.landingUrl).setTitle(hostContext.getString(R.string.kk_ad)).setIntentBuilder(intent -> {
                                intent.putExtra("isThirdParty", true);
                                return null;
                            }).start();
                        }
                    });

                } else {
                    // Other entries load their own image URL at banner size.
                    Glide.with(hostContext.getApplicationContext()).load(channelInfo.getImageUrl()).asBitmap().override(bannerWidth, bannerHeight).into(connerImageView.getPictureView());
                }
            }
        }

        @Override
        public CornerImageView createView(Context context, ChannelInfo channelInfo) {
            // Null entries get no view.
            if(channelInfo == null) return null;
            CornerImageView ivBanner = new CornerImageView(hostContext);
            ivBanner.setLayoutParams(new android.view.ViewGroup.LayoutParams(bannerWidth, bannerHeight));
            ivBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            ivBanner.setShadeBackground(R.drawable.kk_banner_corner);
            ivBanner.getPictureView().setBackgroundColor(hostContext.getResources().getColor(R.color.kk_ad_bg));
            // The view carries its ChannelInfo as the plain tag and the activity id under
            // R.string.room_acty_tag.
            ivBanner.setTag(channelInfo);
            ivBanner.setTag(R.string.room_acty_tag, channelInfo.getActivityId());
            ivBanner.getAdTextView().setVisibility(View.GONE);
            // Live entries show the ad label and get no clickListener, since bindView's click
            // tracking handles them; other entries use clickListener.
            if (channelInfo.isLive) {
                ivBanner.getAdTextView().setVisibility(View.VISIBLE);
            } else {
                ivBanner.setOnClickListener(clickListener);
            }

            return ivBanner;
        }
    };

    /**
     * 获取直播间 Node 的位置
     *
     * @param node
     * @return
     */
    @Override
    protected int getNodeIndex(RoomNode node) {
        // Index in the flat roomList, the same value given to the node's pos when rows were built;
        // -1 when the node is absent.
        return roomList != null ? roomList.indexOf(node) : 0;
    }


    /**
     * Widgets of one row view; only the fields for that row's type are filled, and none for the
     * end-of-list row.
     */
    class ViewHolder {
        RelativeLayout lineLayout;
        Banner banner;
        ProgressBar loadMoreProgress;
        TextView loadMoreInfo;
        ProgressBar failProgress;
        TextView failInfo;

    }
}
