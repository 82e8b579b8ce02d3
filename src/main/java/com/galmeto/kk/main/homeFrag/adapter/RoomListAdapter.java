/*
 * Backs the home room list: the superclass's columnList holds one SourceInfo per list row, and
 * this adapter fills it with paired room rows, an hour-rank row, an official-recommend row and a
 * type 2 or type 3 footer, each marked by an integer type. appendRoomList rebuilds the room rows
 * from a page of results and picks the footer from the page counters. showHourRank and
 * showOfficialRecommend each swap their single row in or out. getView lets the superclass build a
 * row first, and inflates the rank (type 5) and recommend (type 7) rows itself only when that
 * returns null. The paused and rankDirty flags, set by pause/resume and showHourRank, decide
 * whether the rank ticker runs and when its texts are reloaded, while a nested adapter feeds the
 * horizontal recommend strip.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.widget.HomeHorizontalListView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.Callback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoopView;
import com.galmeto.meshow.room.ChargeBannerManager;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends HomeListAdapter implements
        AdapterFooterListener, Callback<Boolean> {
    /**
     * Log tag used by getView and appendRoomList.
     */
    private final String TAG6 = RoomListAdapter.class.getSimpleName();

    private ListView listView;
    /**
     * In appendRoomList, rows with index below topRankCount - 1 get type 6 instead of 1; the value
     * lasts until appendRoomsWithRankCount sets it again.
     */
    private int topRankCount = 0;

    private OfficialAdapter officialAdapter;
    /**
     * rankDirty marks that rankTexts changed and must be pushed into the rank ticker on its next
     * bind; paused makes that bind stop the ticker instead of running it.
     */
    private boolean rankDirty, paused;
    /**
     * Display strings for the hour-rank ticker, rebuilt by showHourRank and passed by reference to
     * LoopView.setList.
     */
    private List<String> rankTexts = new ArrayList<>();
    private View.OnClickListener rankClickListener;

    /**
     * Zero-based page of the latest accepted appendRoomList call; isLastPage is true when that
     * call got no topShows.
     */
    protected int page = 0;
    protected boolean isLastPage = false;

    /**
     * Caches the views of a type 5 or type 7 row; only the fields for the row's own type are set,
     * the others stay null.
     */
    static class RowHolder {
        LoopView rankLoop;
        LinearLayout rankLayout;
        HomeHorizontalListView officialList;
    }

    public RoomListAdapter(Context context, ListView listView) {
        super(context);
        this.listView = listView;
        // Registers this callback so banner open or close results reach onResult.
        ChargeBannerManager.registerListener(this);
    }

    public void setRankClickListener(View.OnClickListener listener) {
        rankClickListener = listener;
    }

    @Override
    public int getTotalCount() {
        // Page count used by the footer logic. On the last page it equals the current count, so no
        // further load is expected. Otherwise it allows 40 rooms per page plus one: 80 rooms gives
        // 80/40 + 1 = 3, and 81 rooms gives 81/40 + 2 = 4.
        if (isLastPage) {
            return getCurrentCount();
        }
        if (totalRoomCount % 40 == 0) {
            return totalRoomCount / 40 + 1;
        }
        return totalRoomCount / 40 + 2;
    }

    @Override
    public int getCurrentCount() {
        // page is zero-based, so the first page counts as 1.
        return page + 1;
    }

    @Override
    protected void onRowBound(int position, View convertView, View leftItem, View rightItem) {
    }

    @Override
    public void onResult(Boolean isOpen) {
        // Both the callback value and the current banner must be present; otherwise nothing
        // changes.
        ChannelInfo channelInfo = ChargeBannerManager.getBanner();
        if (isOpen == null || channelInfo == null) {
            return;
        }
        if (isOpen) {
            addAdInfo(channelInfo);
        } else {
            removeAdInfo(channelInfo);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public void resume() {
        // The rebind makes getView start the rank ticker again.
        paused = false;
        notifyDataSetChanged();
    }

    @Override
    public void pause() {
        // The rebind makes getView stop the rank ticker and skip its text refresh.
        paused = true;
        notifyDataSetChanged();
    }

    @Override
    public void release() {
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{1};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows the superclass can build are used as they are; only types it returns null for are
        // handled below.
        View superView = super.getView(position, convertView, parent);
        if (superView != null) {
            convertView = superView;
        } else {
            int itemType = getItemViewType(position);
            Logger.info(TAG6, "getView position=" + position
                    + ",itemType=" + itemType + " mColumnList.size() = "
                    + columnList.size());
            RowHolder row;
            if (convertView == null) {
                row = new RowHolder();
                switch (itemType) {
                    case 5: // 小时榜
                        convertView = LayoutInflater.from(hostContext)
                                .inflate(R.layout.kk_home_hour_rank, parent, false);
                        row.rankLayout = (LinearLayout) convertView.findViewById(R.id.rank_layout);
                        row.rankLoop = (LoopView) convertView.findViewById(R.id.name);
                        // The ticker advances every 3000 ms.
                        row.rankLoop.setDelayTime(3000);
                        // rankClickListener is read when the row is inflated, so it must be set
                        // before the rank row is first created.
                        row.rankLayout.setOnClickListener(rankClickListener);
                        break;
                    case 7:  // 官方推荐
                        convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_home_official_recommend, parent, false);
                        row.officialList = (HomeHorizontalListView) convertView.findViewById(R.id.official_list);
                        // The recommend strip shares one OfficialAdapter with
                        // showOfficialRecommend, whichever creates it first.
                        if (officialAdapter == null) {
                            officialAdapter = new OfficialAdapter(hostContext);
                        }
                        row.officialList.setAdapter(officialAdapter);
                        // itemPosition is the index inside the horizontal strip, not in this list.
                        // The RoomNode is read back from the shared adapter and passed to the
                        // superclass's itemClickListener if one is set.
                        row.officialList.setOnItemClickListener((adapterView, view, itemPosition, id) -> {
                            RoomNode item = (RoomNode) officialAdapter.getItem(itemPosition);
                            if (item != null) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(item, itemPosition);
                                }
                            }
                        });
                        break;
                }
                // A recycled view carries its RowHolder in its tag, so the child views are looked
                // up only once per inflate.
                convertView.setTag(row);
            } else {
                row = (RowHolder) convertView.getTag();
            }
            // Binding goes ahead only for positions backed by columnList that hold a non-null
            // SourceInfo.
            if (position < columnList.size()) {
                SourceInfo info = columnList.get(position);
                if (info != null) {
                    switch (itemType) {
                        case 5: // 小时榜
                            // While paused, the ticker is stopped and binding returns early.
                            // rankDirty stays set, so pending texts are loaded after resume.
                            if (paused) {
                                row.rankLoop.stop();
                                return convertView;
                            } else {
                                row.rankLoop.start();
                            }
                            // The flag is cleared before setList, so the list is loaded once per
                            // showHourRank call and not on every rebind.
                            if (rankDirty) {
                                rankDirty = false;
                                row.rankLoop.setList(rankTexts);
                            }
                            break;

                    }
                }
            }
        }

        return convertView;
    }

    // Bubble sort: columns end up ordered as type 0, 5, 6, 7, then the other types ascending
    @Override
    public void sortColumnsByType(List<SourceInfo> mColumnList) {
        // Each pass compares adjacent pairs, and the outer loop stops after a pass with no swap.
        // Plain ascending order is overridden so that types 5, 6 and 7 move ahead of every other
        // type except 0.
        if (mColumnList != null) {
            boolean change = true;
            for (int i = 1; i < mColumnList.size() && change; i++) {
                change = false;
                for (int j = 0; j < mColumnList.size() - i; j++) {
                    boolean needChange = false;
                    // Left is larger: a left 5, 6 or 7 swaps only past a type that ranks before it
                    // (0, then 5, then 6), and any other left type swaps as in an ascending sort.
                    // Example: [7, 2] stays, [2, 1] becomes [1, 2], and [6, 5] becomes [5, 6].
                    if (mColumnList.get(j).getType() > mColumnList.get(j + 1).getType()) {
                        if (mColumnList.get(j).getType() == 5) {
                            needChange = mColumnList.get(j + 1).getType() == 0;
                        } else if (mColumnList.get(j).getType() == 6) {
                            needChange = mColumnList.get(j + 1).getType() == 0 || mColumnList.get(j + 1).getType() == 5;
                        } else if (mColumnList.get(j).getType() == 7) {
                            needChange = mColumnList.get(j + 1).getType() == 0 || mColumnList.get(j + 1).getType() == 5
                                    || mColumnList.get(j + 1).getType() == 6;
                        } else {
                            needChange = true;
                        }
                    } else if (mColumnList.get(j).getType() < mColumnList.get(j + 1).getType()) {
                        if (mColumnList.get(j + 1).getType() == 5) {
                            needChange = mColumnList.get(j).getType() != 0;
                        }
                        if (mColumnList.get(j + 1).getType() == 6) {
                            needChange = mColumnList.get(j).getType() != 0 && mColumnList.get(j).getType() != 5;
                        }
                        if (mColumnList.get(j + 1).getType() == 7) {
                            needChange = mColumnList.get(j).getType() != 0 && mColumnList.get(j).getType() != 5
                                    && mColumnList.get(j).getType() != 6;
                        }
                    }
                    if (needChange) {
                        SourceInfo tmp = mColumnList.get(j);
                        mColumnList.set(j, mColumnList.get(j + 1));
                        mColumnList.set(j + 1, tmp);
                        change = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the type 5 row with one whose payload is rankList, and rebuilds rankTexts as one
     * formatted line per room (rank i + 1 and room name). Null or empty input removes the row and
     * clears the texts. rankDirty is set in both cases, so the next bind reloads the ticker.
     */
    public void showHourRank(List<RoomNode> rankList) {
        rankDirty = true;
        if (rankList != null && rankList.size() != 0) {
            // Removing first keeps at most one hour-rank column; the new one is appended at the
            // end of columnList.
            removeColumnsOfType(5);

            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(5);
            sourceInfo.setType(5);
            sourceInfo.setPayload(rankList);
            columnList.add(sourceInfo);
            notifyDataSetChanged();
            rankTexts.clear();
            int size = rankList.size();
            for (int i = 0; i < size; i++) {
                rankTexts.add(hostContext.getString(R.string.kk_hour_rank_top1, i + 1, rankList.get(i).roomName));
            }
        } else {
            removeColumnsOfType(5);
            notifyDataSetChanged();
            rankTexts.clear();
        }
    }

    /**
     * Keeps at most one type 7 row, whose payload is the first four rooms: 6 rooms give subList(0,
     * 4), and 3 rooms are used whole. Null or empty input removes the row and empties the strip.
     */
    public void showOfficialRecommend(List<RoomNode> roomNodes) {
        // Also created here so setItems works before any type 7 row is inflated.
        if (officialAdapter == null) {
            officialAdapter = new OfficialAdapter(hostContext);
        }
        if (roomNodes != null && roomNodes.size() != 0) {
            removeColumnsOfType(7);
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(7);
            sourceInfo.setType(7);
            sourceInfo.setPayload(roomNodes.size() > 4 ? roomNodes.subList(0, 4) : roomNodes);
            columnList.add(sourceInfo);
            // setItems copies the entries into the adapter's own list, so the strip does not hold
            // on to the subList view.
            officialAdapter.setItems((List) sourceInfo.getPayload());
            notifyDataSetChanged();
        } else {
            removeColumnsOfType(7);
            officialAdapter.setItems(null);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores topRankCount for this and later appendRoomList calls, then delegates.
     */
    public void appendRoomsWithRankCount(int totalCount, int page, ArrayList<RoomNode> shows, int topRankCount, ArrayList<RoomNode> topShows) {
        this.topRankCount = topRankCount;
        appendRoomList(totalCount, page, shows, topShows);
    }

    @Override
    public void appendRoomList(int totalCount, int page, ArrayList<RoomNode> shows, ArrayList<RoomNode> topShows) {
        // Null or empty pages return before any state changes, so page, counts and footer stay as
        // they were.
        if (shows == null || shows.size() <= 0) {
            Logger.info(TAG6, "append RoomList is null ");
            return;
        } else {
            Logger.info(TAG6, "append RoomList for adapter ,size = "
                    + shows.size() + "  total = " + totalCount);
        }
        this.page = page;
        // The last-page flag comes from topShows being null or empty, not from the room count.
        this.isLastPage = topShows == null || topShows.isEmpty();
        totalRoomCount = totalCount;
        // roomList is replaced, not extended, and the old room rows (types 6 and 1) are removed
        // before the rebuild.
        roomList.clear();
        roomList.addAll(shows);
        removeColumnsOfType(6);
        removeColumnsOfType(1);
        // Each row holds two rooms, rounded up: 5 rooms give 5/2 = 2, then 3 rows.
        int rowTotal = roomList.size() / 2;
        if (roomList.size() % 2 > 0) {
            rowTotal = roomList.size() / 2 + 1;
        }
        for (int i = 0; i < rowTotal; i++) {
            // Full pair row; pos records each room's index in roomList.
            if ((i + 1) * 2 <= roomList.size()) {

                RoomNode roomNode1 = roomList.get(i * 2);
                roomNode1.pos = i * 2;
                RoomNode roomNode2 = roomList.get(i * 2 + 1);
                roomNode2.pos = i * 2 + 1;
                List<RoomNode> nodeList = new ArrayList<>(2);
                nodeList.add(roomNode1);
                nodeList.add(roomNode2);
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setCode(1);
                // With topRankCount 3, rows 0 and 1 get type 6 and later rows get type 1. A
                // topRankCount of 0 or 1 makes every row type 1.
                if (i < topRankCount - 1) {
                    sourceInfo.setType(6);
                } else {
                    sourceInfo.setType(1);
                }
                sourceInfo.setPayload(nodeList);
                columnList.add(sourceInfo);
            } else if (i * 2 + 1 <= roomList.size()) {

                // Reached only for the final row of an odd count, which holds a single room and
                // uses the same type rule.
                RoomNode roomNode1 = roomList.get(i * 2);
                roomNode1.pos = i * 2;
                List<RoomNode> nodeList = new ArrayList<>(2);
                nodeList.add(roomNode1);
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setCode(1);
                if (i < topRankCount - 1) {
                    sourceInfo.setType(6);
                } else {
                    sourceInfo.setType(1);
                }
                sourceInfo.setPayload(nodeList);
                columnList.add(sourceInfo);
            }
        }

        // Any existing type 4, 2 or 3 column is cleared, so only the footer chosen below follows
        // the rows.
        removeColumnsOfType(4);
        removeColumnsOfType(2);
        removeColumnsOfType(3);
        // Example: page 0 of 100 rooms with topShows present gives current 1 and total 4, so the
        // type 2 footer is added. On the last page the type 3 footer is added.
        if (isLastPage || getCurrentCount() >= getTotalCount()) {
            SourceInfo endFooter = new SourceInfo();
            endFooter.setCode(3);
            endFooter.setType(3);
            columnList.add(endFooter);
        } else {
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setCode(2);
            sourceInfo.setType(2);
            columnList.add(sourceInfo);
        }

        notifyDataSetChanged();
    }

    /**
     * Feeds the horizontal recommend strip from its own copy of the rooms.
     */
    static class OfficialAdapter extends BaseAdapter {
        private List<RoomNode> items;
        private Context context;
        /**
         * 10 dp in pixels, applied as left padding to the first cell only.
         */
        private int padding;

        public OfficialAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            padding = CommonUtil.dpToPx(context, 10.0F);
        }

        public void setItems(List<RoomNode> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_home_official_recommend_item, parent, false);
                holder = new ItemHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.kk_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.kk_name);
                holder.background = convertView.findViewById(R.id.kk_bg);
                holder.tabView = (TextView) convertView.findViewById(R.id.tv_left_tab);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Padding is set on every bind, because a recycled cell may move between the first and
            // a later position.
            holder.background.setPadding(position == 0 ? padding : 0, 0, 0, 0);
            RoomNode item = items.get(position);
            // The static gif image is preferred, with the small thumbnail used when it is empty.
            // The same drawable serves as placeholder and error image, and the image is decoded at
            // 130 x 116 dp.
            Glide.with(context).load(TextUtils.isEmpty(item.room_gif_static) ? item.roomThumb_small : item.room_gif_static).centerCrop()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(CommonUtil.dpToPx(130.0F), CommonUtil.dpToPx(116.0F))
                    .into(holder.avatar);
            holder.nameView.setText(item.roomName);


            // A recycled cell may still show a previous label, so the label is hidden first and
            // shown again only by a matching branch below.
            holder.tabView.setVisibility(View.GONE);

            int rid = item.roomIcon;
            holder.tabView.setVisibility(View.GONE);
            // Priority: a colour-2 label with text shows red with that text; otherwise roomIcon 6
            // shows the red week-star label; otherwise any label text shows orange. Example:
            // sideLabelColor 1, roomIcon 6 and some text gives the week-star label, and the text
            // is ignored.
            if (item.sideLabelColor == 2 && !TextUtils.isEmpty(item.sideLabelContent)) {
                holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                holder.tabView.setVisibility(View.VISIBLE);
                holder.tabView.setText(item.sideLabelContent);
            } else if (rid == 6) {
                holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                holder.tabView.setVisibility(View.VISIBLE);
                holder.tabView.setText(R.string.kk_week_star);
            } else if (!TextUtils.isEmpty(item.sideLabelContent)) {
                holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                holder.tabView.setVisibility(View.VISIBLE);
                holder.tabView.setText(item.sideLabelContent);
            }

            return convertView;
        }

        /**
         * Caches the cell's views in the convertView tag.
         */
        static class ItemHolder {
            ImageView avatar;
            TextView nameView;
            View background;
            TextView tabView;
        }
    }

}
