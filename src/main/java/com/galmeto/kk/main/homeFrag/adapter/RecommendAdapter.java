/*
 * Feeds a sectioned home list from one ordered list of SourceInfo columns, each carrying a type
 * code and, for most kinds, a payload list. The setters for trump rooms, ads and the paged room
 * list each drop their old columns by type, append new ones and call notifyDataSetChanged. That
 * method sorts columns by code and re-inserts the ad banner after the fourth room row. getView
 * lets the base class render first, and when it returns null inflates the trump grid, ad pager,
 * tip or a footer itself. The nested pager and grid adapters read state that getView fills:
 * adViews, adCount and trumpRooms.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.util.widget.CornerImageView;
import com.galmeto.kk.util.widget.PinnedSectionListView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The column codes double as sort keys and as list view types, so column order follows code order
 * and getViewTypeCount must stay above the largest code.
 */
public class RecommendAdapter extends BaseRoomGridAdapter implements PinnedSectionListView.PinnedAdapter {
    private static final String TAG = RecommendAdapter.class.getSimpleName();
    /**
     * Set in getView after a two-ad list has been doubled, so it can exceed the number of distinct
     * ads; AdPagerAdapter reads it both for its page count and to map pages onto adViews.
     */
    protected int adCount = 0;// 有几张图片显示为poster，没有为0
    /**
     * Image views built for the most recently inflated ad banner; cleared and refilled each time
     * one is inflated, and indexed by AdPagerAdapter.
     */
    protected List<View> adViews;
    /**
     * Copy of the last non-empty ad list; notifyDataSetChanged builds the banner column from this
     * copy rather than from the column setAdData appends.
     */
    private ArrayList<ChannelInfo> adDataList;
    /**
     * Ordered content of the list; entries are removed only through removeColumnsOfType and then
     * re-added by the setters and notifyDataSetChanged.
     */
    protected ArrayList<SourceInfo> columns;
    protected ArrayList<RoomNode> roomList;
    protected ArrayList<RoomNode> trumpRooms;
    /**
     * Total room count passed by the caller; compared with roomList size to pick the footer when
     * no newest page is given.
     */
    protected int totalCount = 0;
    /**
     * Shared across getView calls and holds whichever holder was last created or read back from a
     * recycled view.
     */
    protected ColumnHolder holder = null;
    protected AdPagerAdapter adPagerAdapter;
    protected View.OnClickListener adClickListener;
    /**
     * Replaced each time a trump-grid view is inflated, so collectUserIds reads the grid that was
     * built most recently.
     */
    protected TrumpAdapter trumpAdapter;
    protected RoomClickListener roomClickListener;
    protected Context hostContext;
    private ColumnComparator columnComparator = new ColumnComparator();

    public RecommendAdapter(Context context) {
        super(context);
        hostContext = context;
        // The lists must exist before any setter or getCount runs, so they are created here.
        initLists();
    }

    public void setRoomClickListener(RoomClickListener l) {
        roomClickListener = l;
    }

    private void initLists() {
        adViews = new ArrayList<View>();
        columns = new ArrayList<SourceInfo>();
        roomList = new ArrayList<RoomNode>();
        trumpRooms = new ArrayList<RoomNode>();
        adDataList = new ArrayList<ChannelInfo>();
    }

    /**
     * Replaces the trump rooms and their single type-0 column; the column payload is the caller's
     * list, while the grid reads the copy kept in trumpRooms.
     */
    public void setTrumpData(ArrayList<RoomNode> trumpList) {
        if (trumpList != null && trumpList.size() != 0) {
            trumpRooms.clear();
            trumpRooms.addAll(trumpList);

            // Removing first keeps at most one trump column no matter how often this is called.
            removeColumnsOfType(0);

            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(0);
            sourceInfo.setType(0);
            sourceInfo.setPayload(trumpList);

            columns.add(sourceInfo);

            notifyDataSetChanged();
        } else {
            trumpRooms.clear();
            removeColumnsOfType(0);
        }
    }

    public void setAdClickListener(View.OnClickListener l) {
        this.adClickListener = l;
    }

    // ad
    public void setAdData(ArrayList<ChannelInfo> adList) {
        if (adList != null && adList.size() != 0) {
            adDataList.clear();
            adDataList.addAll(adList);
            Logger.info(TAG, "append AdData for adapter ,size = " + adList.size());

            // Clearing old ad columns first keeps this append from stacking banners.
            removeColumnsOfType(1);

            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(1);
            sourceInfo.setType(1);
            sourceInfo.setPayload(adList);

            columns.add(sourceInfo);
            Logger.info(TAG, "append AdData for adapter ,add ok ");

            // notifyDataSetChanged drops the column just appended and rebuilds it from adDataList,
            // so the banner appears only once roomList holds at least eight rooms.
            notifyDataSetChanged();
        } else {
            Logger.info(TAG, "append AdData is null ");
        }
    }

    /**
     * rooms is the whole list loaded so far and loadRoom only the newest page; a null or empty
     * rooms list returns at once and leaves every column as it was.
     */
    public void setRoomList(int total, ArrayList<RoomNode> rooms, ArrayList<RoomNode> loadRoom) {

        if (rooms == null || rooms.size() <= 0) {
            Logger.info(TAG, "append RoomList is null ");
            return;
        }
        Logger.info(TAG, "append RoomList for adapter ,size = " + rooms.size() + "  total = " + total);
        this.totalCount = total;

        roomList.clear();
        roomList.addAll(rooms);

        // The tip and all room rows are rebuilt from scratch on each call, so earlier rows survive
        // only if rooms still contains them.
        removeColumnsOfType(3);
        removeColumnsOfType(2);

        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setCode(2);
        sourceInfo.setType(2);
        columns.add(sourceInfo);

        // Rounds up so an odd last room still gets a row: five rooms give 5 / 2 = 2, plus one for
        // the remainder, so 3 rows.
        int size = (roomList.size()) / 2;
        if (roomList.size() % 2 > 0) {
            size++;
        }

        // rooms are shown two per row
        for (int i = 0; i < size; i++) {
            // With five rooms, i = 0 and 1 take pairs (0,1) and (2,3) because 2 and 4 are at most
            // 5; at i = 2, 6 exceeds 5 but 5 does not, so room 4 gets a row of its own. pos
            // records each room's index in roomList.
            if ((i + 1) * 2 <= roomList.size()) {
                RoomNode node1 = roomList.get(i * 2);
                node1.pos = i * 2;
                RoomNode node2 = roomList.get(i * 2 + 1);
                node2.pos = i * 2 + 1;
                ArrayList<RoomNode> items = new ArrayList<RoomNode>(2);
                items.add(node1);
                items.add(node2);

                SourceInfo item = new SourceInfo();
                item.setCode(3);
                item.setType(3);
                item.setPayload(items);

                columns.add(item);
            } else if (i * 2 + 1 <= roomList.size()) {
                RoomNode node1 = roomList.get(i * 2);
                node1.pos = i * 2;
                ArrayList<RoomNode> items = new ArrayList<RoomNode>(2);
                items.add(node1);

                SourceInfo item = new SourceInfo();
                item.setCode(3);
                item.setType(3);
                item.setPayload(items);
                columns.add(item);
            }
        }
        // All three footer kinds, load-failed included, are dropped so that exactly one footer is
        // appended below.
        removeColumnsOfType(6);
        removeColumnsOfType(4);
        removeColumnsOfType(5);

        if (loadRoom != null) {
            // A newest page of fewer than 40 rooms is treated as the last one and gets the bottom
            // footer; 40 or more gets the loading-more footer, and binding that footer in getView
            // requests the next page.
            if (loadRoom.size() < 40) {
                SourceInfo item = new SourceInfo();
                item.setCode(5);
                item.setType(5);
                columns.add(item);
            } else {
                SourceInfo item = new SourceInfo();
                item.setCode(4);
                item.setType(4);
                columns.add(item);
            }
        } else {
            // Without a loaded page, the footer is decided by totalCount. If more rooms remain, the
            // loading-more footer is added. If all are loaded, the bottom footer is added.
            if (totalCount > roomList.size()) {
                SourceInfo item = new SourceInfo();
                item.setCode(4);
                item.setType(4);
                columns.add(item);
            }

            if (totalCount <= roomList.size()) {
                SourceInfo item = new SourceInfo();
                item.setCode(5);
                item.setType(5);
                columns.add(item);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected List<Long> collectUserIds() {
        List<Long> ids = super.collectUserIds();
        if (trumpAdapter != null) {
            // add extra ids to collect
            List<Long> trumpIds = trumpAdapter.getTrumpUserIds();
            if (ids != null && trumpIds != null) {
                ids.addAll(0, trumpIds);
            }
        }

        return ids;
    }

    /**
     * The index advances only when nothing was removed, so adjacent matching columns are not
     * skipped. The class-object lock is the same one getView holds.
     */
    protected void removeColumnsOfType(int type) {
        synchronized (RecommendAdapter.class) {
            for (int i = 0; i < columns.size(); ) {
                SourceInfo column = columns.get(i);
                if (column.getType() == type) {
                    columns.remove(column);
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    protected int[] getViewTypes() {
        // Only room rows are declared to the base class; getView builds every other kind itself
        // when the base class returns null.
        return new int[]{3};
    }

    /**
     * Lets getView skip building anything for a code outside the known set.
     */
    private boolean isKnownType(int type) {
        boolean isKnownType = false;

        // 0 trump grid, 1 ad banner, 2 tip, 3 room row, 4 loading more, 5 bottom, 6 load failed
        int[] knownTypes = {0, 1, 2, 3, 4, 5, 6};

        if (knownTypes != null) {
            for (int ct : knownTypes) {
                if (type == ct) {
                    isKnownType = true;
                    break;
                }
            }
        }

        return isKnownType;
    }

    @Override
    protected List<RoomNode> getRoomNodes() {
        return roomList;
    }

    @Override
    protected RoomNode getNodeAt(int index) {
        RoomNode node = null;
        // Expects a room-row column, whose payload is its list of one or two rooms. It returns the
        // left room, or null when the index is past the end.
        if (index < columns.size()) {
            ArrayList<RoomNode> items = (ArrayList<RoomNode>) columns.get(index).getPayload();
            if (items.size() >= 1) {
                node = items.get(0);
            }
        }
        return node;
    }

    @Override
    protected RoomNode getRightNodeAt(int index) {
        RoomNode node = null;
        if (index < columns.size()) {
            ArrayList<RoomNode> items = (ArrayList<RoomNode>) columns.get(index).getPayload();
            // A last row holding a single room yields null for its right side.
            if (items.size() == 2) {
                node = items.get(1);
            }
        }
        return node;
    }

    @Override
    protected int getNodeIndex(RoomNode room) {
        // indexOf gives -1 for a room that is not in roomList.
        return roomList != null ? roomList.indexOf(room) : 0;
    }

    @Override
    public boolean isRoomViewType(int viewType) {
        return false;
    }

    @Override
    protected void onRowBound(int position, View leftItem, View divider, View rightItem) {
        // do nothing
    }

    @Override
    public void onViewAttached(View view) {
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count; the codes
        // used here go up to 6.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        // An empty list or an out-of-range position is logged and reported as 0, the trump type.
        if (columns == null || columns.size() == 0 || position > columns.size()) {
            Logger.error(TAG, "getItemViewType position = " + position + ", mColumnList is null!!!");
        } else {
            SourceInfo col = columns.get(position);
            type = col.getCode();
        }

        return type;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting by code orders trump, tip, room rows, then footers. Equal codes compare as 0,
        // and Collections.sort is stable, so rows keep their pairing order.
        Collections.sort(columns, columnComparator);
        // The banner is always taken out and re-added only under the conditions below, which keeps
        // at most one banner at a fixed spot.
        removeColumnsOfType(1);

        if (roomList != null && roomList.size() >= 8) {
            // ad
            if (adDataList != null && adDataList.size() > 0) {
                SourceInfo adColumn = new SourceInfo();
                adColumn.setCode(1);
                adColumn.setType(1);
                adColumn.setPayload(adDataList);

                // With trump present, index 0 is the trump grid, 1 the tip and 2 to 5 four room
                // rows, so index 6 puts the banner after room 7; without trump everything shifts
                // down by one. Eight rooms guarantee those four rows exist, so the index is in
                // range.
                if (trumpRooms.size() > 0) {
                    columns.add(6, adColumn);
                } else {
                    columns.add(5, adColumn);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (RecommendAdapter.class) {
            // The base class renders first; a null result means the column is one of the kinds
            // built below.
            View view = super.getView(position, convertView, parent);

            if (null == view) {
                View footView = null;

                int viewType = getItemViewType(position);

                if (isKnownType(viewType)) {
                    // A new holder and layout are made only for a fresh view, so the ad pager and
                    // trump grid are set up when first inflated; recycled views bring their holder
                    // back from the tag.
                    if (convertView == null) {
                        holder = new ColumnHolder();
                        switch (viewType) {
                            case 1:

                                // ad view
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_liveroom_viewpager, parent,
                                        false);
                                holder.adRoot = (RelativeLayout) footView
                                        .findViewById(R.id.live_room_viewpager_root);
                                holder.adView = footView.findViewById(R.id.ad_view);
                                holder.adViewPager = (CustomViewPager) footView.findViewById(R.id.view_flipper);
                                holder.adIndicator = (CustomIndicator) footView.findViewById(R.id.indicator);
                                holder.adLine = (RelativeLayout) footView.findViewById(R.id.line);
                                // The banner root stays hidden until the ad list is known to be
                                // non-empty.
                                holder.adRoot.setVisibility(View.GONE);
                                holder.adLine.setVisibility(View.VISIBLE);

                                holder.adViewPager.setOnClickListener(adClickListener);

                                // adViews is rebuilt for this banner, and AdPagerAdapter indexes
                                // into it, so its size must match the adCount set below.
                                adViews.clear();
                                ArrayList<ChannelInfo> adList = null;
                                if (columns.size() > 0 && columns.get(position) != null
                                        && columns.get(position).getPayload() != null
                                        && columns.get(position).getPayload() instanceof ArrayList<?>) {
                                    // The payload is copied so that the duplication below does not
                                    // grow adDataList.
                                    adList = new ArrayList<ChannelInfo>(
                                            (ArrayList<ChannelInfo>) columns.get(position).getPayload());
                                }

                                if (adList != null) {
                                    if (adList.size() > 0) {
                                        holder.adRoot.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.adRoot.setVisibility(View.GONE);
                                    }

                                    if (adList.size() == 1) {
                                        holder.adIndicator.setCount(1);
                                        holder.adIndicator.setVisibility(View.GONE);
                                    } else if (adList.size() == 2) {
                                        adList.add(adList.get(0));
                                        adList.add(adList.get(1));
                                        holder.adIndicator.setCount(2);
                                        holder.adIndicator.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.adIndicator.setCount(adList.size());
                                        holder.adIndicator.setVisibility(View.VISIBLE);
                                    }

                                    adCount = adList.size();
                                    // The banner keeps a 720:190 width-to-height ratio; a screen
                                    // min side of 1080 gives a height of 1080 * 190 / 720 = 285.
                                    int w = AppEnvironment.screenMinSide, h = w * 190 / 720;

                                    RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) holder.adView
                                            .getLayoutParams();
                                    parm.height = h;
                                    parm.width = w;
                                    holder.adView.setLayoutParams(parm);

                                    holder.adView.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < adCount; ++i) {
                                        CornerImageView imageView = new CornerImageView(hostContext);
                                        imageView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        imageView.setShadeBackground(R.drawable.kk_banner_corner);
                                        imageView.getPictureView().setBackgroundColor(
                                                hostContext.getResources().getColor(R.color.kk_ad_bg));

                                        String imageUrl = adList.get(i).name;
                                        // Each ChannelInfo name is loaded as the image URL,
                                        // decoded at the banner height and a width 10 dp narrower
                                        // than the screen min side.
                                        Glide.with(hostContext.getApplicationContext())
                                                .load(imageUrl)
                                                .asBitmap().override(AppEnvironment.screenMinSide - CommonUtil.dpToPx(10f),
                                                w * 190 / 720).into(imageView.getPictureView());
                                        // The shared click listener gets the image view and can
                                        // read the ChannelInfo from its plain tag and the ad type
                                        // from the keyed tag.
                                        imageView.setTag(adList.get(i));
                                        imageView.setTag(R.string.room_acty_tag, adList.get(i).type);
                                        imageView.setOnClickListener(adClickListener);
                                        adViews.add(imageView);
                                    }

                                    // One pager adapter serves every banner view; it reads adViews
                                    // and adCount when pages are created, not when it is set.
                                    if (adPagerAdapter == null) {
                                        adPagerAdapter = new AdPagerAdapter();
                                    }
                                    holder.adViewPager.setAdapter(adPagerAdapter);
                                    // The indicator is stored in the pager tag so that the page
                                    // listener can reach it from the pager alone.
                                    holder.adViewPager.setTag(holder.adIndicator);
                                    holder.adViewPager.setCustomPageChangeListener(
                                            new CustomViewPager.OnCustomPageChangeListener() {

                                        @Override
                                        public void onPageChanged(CustomViewPager pager, int page) {
                                            // The zero-count check keeps the modulo from dividing
                                            // by zero.
                                            if (((CustomIndicator) pager.getTag()).getCount() != 0) {
                                                ((CustomIndicator) pager.getTag()).setCurrentPosition(page
                                                        % (((CustomIndicator) pager.getTag()).getCount()));
                                            }
                                        }
                                    });

                                    // Starting at adCount * 100 leaves room to swipe backward in
                                    // the near-endless count and lands on the first ad because it
                                    // is a multiple of adCount: three ads start at page 300, and
                                    // 300 % 3 = 0.
                                    holder.adViewPager.setCurrentItem(adCount * 100);
                                    holder.adViewPager.setViewCount(adCount);
                                    holder.adViewPager.setAutoStartSwitch(true);
                                } else {
                                    Logger.error(TAG, "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
                                }

                                view = footView;
                                break;
                            case 2:
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_recommend_tip, parent,
                                        false);
                                holder.tipTopLine = footView.findViewById(R.id.kk_tip_topline);
                                view = footView;
                                break;
                            case 0:
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_rec_trump_gridview, parent,
                                        false);
                                holder.trumpGrid = (GridView) footView.findViewById(R.id.kk_rec_trump_gridview);
                                holder.trumpLine = footView.findViewById(R.id.kk_rec_trump_line);

                                // A new grid adapter is made per inflation and kept in the field
                                // that collectUserIds and the fill step below read.
                                trumpAdapter = new TrumpAdapter(hostContext);
                                holder.trumpGrid.setAdapter(trumpAdapter);

                                // 显示数据
                                if (trumpAdapter != null) {
                                    holder.trumpLine.setVisibility(View.GONE);
                                    trumpAdapter.setData(trumpRooms, true);
                                    trumpAdapter.refresh();
                                }

                                view = footView;
                                break;
                            case 4:
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_room_list_loadmore, parent,
                                        false);
                                holder.loadMoreProgress = (ProgressBar) footView
                                        .findViewById(R.id.loading_more_progress);
                                holder.loadMoreInfo = (TextView) footView.findViewById(R.id.loading_more_info);
                                view = footView;
                                break;
                            case 5:
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_hot_bottom, parent, false);
                                view = footView;
                                break;
                            case 6:
                                footView = LayoutInflater.from(hostContext).inflate(R.layout.kk_room_list_loadmore, parent,
                                        false);
                                holder.bottomProgress = (ProgressBar) footView.findViewById(R.id.loading_more_progress);
                                holder.bottomInfo = (TextView) footView.findViewById(R.id.loading_more_info);
                                view = footView;
                                break;
                            default:
                                break;
                        }

                        // Every inflated view carries its holder so it can be reused when
                        // recycled.
                        view.setTag(holder);
                    } else {
                        holder = (ColumnHolder) convertView.getTag();
                        view = convertView;
                    }

                    // Loading widgets are hidden before filling; only the loading-more footer has
                    // them, and its case below shows them again.
                    if (holder.loadMoreProgress != null && holder.loadMoreInfo != null) {
                        holder.loadMoreProgress.setVisibility(View.GONE);
                        holder.loadMoreInfo.setVisibility(View.GONE);
                    }

                    // fill in the view
                    switch (viewType) {
                        case 2:
                            if (holder.tipTopLine != null) {
                                // The tip's top line is hidden when the tip is the first item,
                                // which happens when there is no trump column above it.
                                holder.tipTopLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                            }
                            break;
                        // An empty trump list clears the grid instead of leaving earlier rooms on
                        // screen.
                        case 0:
                            // 顶数据
                            if (trumpRooms.size() == 0) {
                                if (trumpAdapter != null) {
                                    trumpAdapter.clearData();
                                    trumpAdapter.refresh();
                                }
                                holder.trumpLine.setVisibility(View.GONE);
                            } else {
                                if (trumpAdapter != null && holder != null) {
                                    holder.trumpLine.setVisibility(View.GONE);
                                    trumpAdapter.setData(trumpRooms, true);
                                    trumpAdapter.refresh();
                                }
                            }
                            break;
                        case 4:
                            holder.loadMoreProgress.setVisibility(View.VISIBLE);
                            holder.loadMoreInfo.setVisibility(View.VISIBLE);
                            holder.loadMoreInfo.setText(R.string.kk_loading);

                            // Binding the loading-more footer is what asks the base class for the
                            // next page.
                            loadMoreIfNeeded();
                            break;
                        case 6:
                            // The load-failed footer shares the loading layout but uses separate
                            // holder fields, so the reset above does not touch it.
                            holder.bottomProgress.setVisibility(View.GONE);
                            holder.bottomInfo.setVisibility(View.VISIBLE);
                            holder.bottomInfo.setText(R.string.kk_load_failed);
                            break;
                        default:
                            break;
                    }
                }
            }

            return view;
        }
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getCurrentCount() {
        return roomList == null ? 0 : roomList.size();
    }

    @Override
    public void reset() {
        super.reset();
        // When the reported network type is 0, the loading footer is removed and the list redrawn
        // without requesting more.
        if (CommonUtil.getNetworkType(hostContext) == 0) {
            removeColumnsOfType(4);
            notifyDataSetChanged();
        } else {
            int count = getPageCount();
            // Once four or more pages are counted, the loading footer is removed and a toast
            // shown; in every non-zero network case another load is still requested below.
            if (count >= 4) {
                removeColumnsOfType(4);
                notifyDataSetChanged();
                CommonUtil.showLongToast(R.string.kk_home_error_no_network);
            }

            loadMoreIfNeeded();
        }
    }

    public interface RoomClickListener {
        void onRoomClick(RoomNode room, int pos);
    }

    /**
     * Grid adapter for trump rooms that also tracks how far the grid has bound, so that only the
     * ids of rooms bound so far are reported.
     */
    protected class TrumpAdapter extends BaseListAdapter<RoomNode> {
        /**
         * Highest position bound so far; starts at 0.
         */
        private int maxPosition;

        public TrumpAdapter(Context context) {
            super(context);
        }

        public List<Long> getTrumpUserIds() {
            List<Long> ids = null;
            // Returns ids for positions 0 through maxPosition, or null when there is no data or
            // maxPosition lies past the end of a shorter list. Because maxPosition starts at 0,
            // the first room's id is reported even before any binding.
            if (dataList != null && maxPosition < dataList.size()) {
                ids = new ArrayList<Long>();
                for (int i = 0; i <= maxPosition; i++) {
                    RoomNode node = dataList.get(i);
                    if (node != null) {
                        ids.add(node.userId);
                    }
                }
            }
            return ids;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            View v;
            TrumpHolder viewHolder;
            if (convertView == null) {
                v = inflater.inflate(R.layout.kk_rec_trump_item, parent, false);
                viewHolder = new TrumpHolder(v);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (TrumpHolder) v.getTag();
            }

            if (dataList != null && dataList.size() > 0) {
                if (position > maxPosition) {
                    maxPosition = position;
                }

                final RoomNode node = (RoomNode) getItem(position);
                // The static gif frame is preferred, and the small thumbnail is used when it is
                // empty.
                String imgUrl = TextUtils.isEmpty(node.room_gif_static) ? node.roomThumb_small : node.room_gif_static;
                Glide.with(hostContext).load(imgUrl).centerCrop().placeholder(R.drawable.kk_live_room_bg_4)
                        .error(R.drawable.kk_live_room_bg_4).override(CommonUtil.dpToPx(118f), CommonUtil.dpToPx(116f))
                        .into(viewHolder.avatar.getPictureView());
                viewHolder.name.setText(node.roomName);
                // The click passes the room and its position in the trump grid, not its index in
                // roomList.
                viewHolder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (roomClickListener != null) {
                            roomClickListener.onRoomClick(node, position);
                        }
                    }
                });

                // mode label
                int modeLabel = node.roomIcon;
                // The label is hidden first so that a recycled item does not keep a previous
                // room's label.
                viewHolder.tabLabel.setVisibility(View.GONE);

                // Priority: a red side label when the color is 2 and text exists, then the red
                // week-star label for room icon 6, then an orange side label for any other text;
                // otherwise it stays hidden.
                if (node.sideLabelColor == 2 && !TextUtils.isEmpty(node.sideLabelContent)) {
                    viewHolder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    viewHolder.tabLabel.setVisibility(View.VISIBLE);
                    viewHolder.tabLabel.setText(node.sideLabelContent);
                } else if (modeLabel == 6) {
                    viewHolder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    viewHolder.tabLabel.setVisibility(View.VISIBLE);
                    viewHolder.tabLabel.setText(R.string.kk_week_star);
                } else if (!TextUtils.isEmpty(node.sideLabelContent)) {
                    // 配置橙色说明文案
                    viewHolder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    viewHolder.tabLabel.setVisibility(View.VISIBLE);
                    viewHolder.tabLabel.setText(node.sideLabelContent);
                }
            }
            return v;
        }
    }

    /**
     * Looks up an item's child views once per inflated trump item and sets the avatar's corner
     * shade at that point.
     */
    private static class TrumpHolder {
        CornerImageView avatar;
        TextView name;
        LinearLayout background;
        TextView tabLabel;

        TrumpHolder(View v) {
            avatar = (CornerImageView) v.findViewById(R.id.kk_rec_trump_avatar);
            avatar.setShadeBackground(R.drawable.kk_corner_shade);
            name = (TextView) v.findViewById(R.id.kk_rec_trump_name);
            background = (LinearLayout) v.findViewById(R.id.kk_rec_trump_bg);
            tabLabel = (TextView) v.findViewById(R.id.tv_left_tab);
        }
    }

    /**
     * One holder type for every column kind; only the fields for the inflated kind are set, and
     * the rest stay null.
     */
    class ColumnHolder {
        RelativeLayout adRoot;
        View adView;
        CustomViewPager adViewPager;
        CustomIndicator adIndicator;
        RelativeLayout adLine;
        ProgressBar loadMoreProgress;
        TextView loadMoreInfo;

        ProgressBar bottomProgress;
        TextView bottomInfo;
        GridView trumpGrid;
        View trumpLine;
        View tipTopLine;
    }

    /**
     * Banner pager over adViews whose pages wrap modulo adCount.
     */
    protected class AdPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets pages wrap almost without end; a single ad gets one page, so
            // it cannot be swiped.
            return adCount == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Object object = null;
            int realPosition = 0;
            // With no ads there is nothing to attach, so null is returned.
            if (adCount == 0) {
                return object;
            }
            if (adCount > 0) {
                realPosition = position % adCount;
            }
            // The same image view serves every page at a given modulo position, and a view can
            // have only one parent, so it is detached before being added again at index 0; any
            // exception is printed and ignored.
            try {
                ((ViewPager) container).removeView(adViews.get(realPosition));
                CornerImageView ivNew = (CornerImageView) adViews.get(realPosition);
                ((ViewPager) container).addView(ivNew, 0);
            } catch (Exception ie) {
                ie.printStackTrace();
            }
            object = adViews.get(realPosition);
            return object;
        }

        /**
         * Views stay attached here; instantiateItem detaches a view before attaching it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }
    }

    /**
     * Raw comparator that casts both sides to SourceInfo and orders them ascending by code; equal
     * codes compare as 0.
     */
    class ColumnComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {

            SourceInfo first = (SourceInfo) object1;
            SourceInfo second = (SourceInfo) object2;
            return compareColumnType(first, second);
        }

        public int compareColumnType(SourceInfo first, SourceInfo second) {
            return first.getCode() == second.getCode() ? 0
                    : first.getCode() > second.getCode() ? 1 : -1;
        }
    }
}
