/*
 * Builds a ListView's home list from SourceInfo columns, each with a type code and a payload: room
 * rows of two, a week-star ranking row, footers, and a charge banner that follows login state.
 * appendRooms records how many leading rows form the fixed section, then rebuilds the room rows
 * and the footer. addWeekStarRank replaces the single week-star column, and both methods end with
 * notifyDataSetChanged. getView lets the base adapter draw first and only draws the week-star row
 * itself, binding a nested horizontal adapter whose drawn range feeds collectUserIds.
 * sortColumnsByType defines the column order by type code.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galmeto.kk.R;
import com.galmeto.kk.main.rank.RankActivity;
import com.galmeto.kk.util.transform.GlideRoundTransform;
import com.galmeto.kk.util.widget.CornerImageView;
import com.galmeto.kk.widget.HomeHorizontalListView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.Callback;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.ChargeBannerManager;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主播广场列表
 */

public class HomeAdapter extends HomeListAdapter implements AdapterFooterListener, Callback<Boolean> {

    private final String tag = HomeAdapter.class.getSimpleName();

    /**
     * Set by appendRooms; room rows whose index is below sectionCount - 1 get type 5 and the rest
     * get type 1, so a value of 0 or 1 yields no type 5 rows.
     */
    private int sectionCount = 0; // 固定区域数量
    /**
     * Adapter of the week-star row that was bound most recently; it is replaced on every bind, and
     * collectUserIds reads whichever one is current.
     */
    private WeekStarAdapter weekStarAdapter;
    /**
     * A message with what == 1 makes the adapter call notifyDataSetChanged through this handler.
     */
    private RefHandler handler = new RefHandler(this);
    private ListView listview;

    /**
     * Registering here means onResult runs with ChargeBannerManager's login result, which keeps
     * the banner column in step with login state.
     */
    public HomeAdapter(Context context, ListView listview) {
        super(context);
        this.listview = listview;
        ChargeBannerManager.registerListener(this);
    }

    @Override
    public void onResult(Boolean isLogined) {
        ChannelInfo banner = ChargeBannerManager.getBanner();
        if (isLogined == null || banner == null)
            return;
        if (isLogined)
            addAdInfo(banner);
        else
            removeAdInfo(banner);
    }

    @Override
    public int getViewTypeCount() {
        // Seven view types, so getItemViewType must return a value from 0 to 6; the week-star row
        // uses 6, the highest.
        return 4 + 3;
    }

    @Override
    public void initLists() {

    }

    @Override
    public void refreshLists() {

    }

    @Override
    public void releaseLists() {

    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{1};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A non-null view means the base adapter has already rendered this position, so it is
        // returned unchanged.
        if (view != null)
            return view;
        int itemType = getItemViewType(position);
        Logger.info(tag, "getView position=" + position + ",itemType=" + itemType + " mColumnList.size() = " + columnList.size());
        RankHolder holder;
        // The holder caches the "more" link and the horizontal list, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            holder = new RankHolder();
            switch (itemType) {
                case 6:
                    convertView = LayoutInflater.from(hostContext).inflate(R.layout.kk_week_star_rank_551, parent, false);
                    holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_rank);
                    holder.starList = (HomeHorizontalListView) convertView.findViewById(R.id.week_star_list);
                    break;
            }
            convertView.setTag(holder);
        } else
            holder = (RankHolder) convertView.getTag();
        // Guards against positions beyond columnList; a null SourceInfo leaves the recycled view
        // as it was.
        if (position < columnList.size()) {
            SourceInfo sourceInfo = columnList.get(position);
            if (sourceInfo != null)
                switch (itemType) {
                    case 6:
                        // addWeekStarRank stores a List<GiftRankInfo> as the type 6 payload, which
                        // is what makes this cast hold.
                        final List<GiftRankInfo> starRank = (List<GiftRankInfo>) sourceInfo.getPayload();
                        if (starRank != null) {
                            // A fresh adapter is built on every bind, so the ids that
                            // collectUserIds gathers start again from that new adapter's drawn
                            // range.
                            weekStarAdapter = new WeekStarAdapter(hostContext, starRank);
                            holder.starList.setAdapter(weekStarAdapter);
                            // Opens the full ranking screen and reports the page event with the
                            // given codes.
                            holder.moreLayout.setOnClickListener((View v) -> {
                                Intent intent = new Intent(hostContext, RankActivity.class);
                                hostContext.startActivity(intent);
                                RemarkReporter.insertNormalPage(hostContext, "7100", "710001");
                            });
                            holder.starList.setOnItemClickListener((adapterView, itemView, itemPosition, itemId) -> {
                                // starRank is the same list given to WeekStarAdapter, so the
                                // clicked item position indexes it directly.
                                GiftRankInfo starUser = starRank.get(itemPosition);
                                if (null != starUser) {
                                    AppEnvironment.versionCode = 11;
                                    // Opens the star's room with its user, room, source and screen
                                    // type, tagging the visit with a channel URL built from "Hot"
                                    // and "star".
                                    CommonUtil.openRoomWithFrom(hostContext, starUser.userId, starUser.roomId, starUser.roomSource, starUser.screenType,
                                            CommonUtil.buildChannelUrl("Hot", "star"));
                                    RemarkReporter.insertNormalPage(hostContext, "7100", "710002");
                                }
                            });
                        }
                        break;
                }
        }
        return convertView;
    }

    /**
     * Holds the adapter only weakly, so handleMessage does nothing once the adapter has been
     * garbage collected.
     */
    private class RefHandler extends Handler {
        private WeakReference<HomeAdapter> activityRef;

        public RefHandler(HomeAdapter adapter) {
            this.activityRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeAdapter homeAdapter = activityRef.get();
            if (homeAdapter == null)
                return;
            switch (msg.what) {
                case 1:
                    homeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * View cache for the week-star row, stored as the row's tag.
     */
    class RankHolder {
        LinearLayout moreLayout;
        HomeHorizontalListView starList;
    }

    /**
     * Horizontal adapter for the week-star list; it tracks the highest position drawn so that only
     * ids the user has seen are reported.
     */
    class WeekStarAdapter extends BaseAdapter {
        private List<GiftRankInfo> stars;
        private Context context;
        /**
         * Highest position passed to getView so far; it starts at 0 and only grows.
         */
        private int maxPosition;

        public WeekStarAdapter(Context context, List<GiftRankInfo> stars) {
            this.context = context;
            this.stars = stars;
        }

        @Override
        public int getCount() {
            return stars == null ? 0 : stars.size();
        }

        public List<Long> getStarIds() {
            // Returns the user ids at positions 0 through maxPosition, skipping null entries; for
            // example, after positions 0 to 3 are drawn it returns four ids. It returns null when
            // there is no list or when maxPosition is not below the list size.
            if (stars == null || maxPosition >= stars.size())
                return null;
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i <= maxPosition; i++) {
                GiftRankInfo star = stars.get(i);
                if (star != null)
                    ids.add(star.userId);
            }
            return ids;
        }

        @Override
        public Object getItem(int position) {
            return stars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StarItemHolder holder;
            // Inflates the item layout and caches its four views in a StarItemHolder, reusing it
            // for recycled views.
            if (convertView == null) {
                holder = new StarItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_week_star_rank_item_551, parent, false);
                holder.image = (CornerImageView) convertView.findViewById(R.id.kk_week_star_img);
                holder.image.setShadeBackground(R.drawable.kk_corner_shade);
                holder.numView = (TextView) convertView.findViewById(R.id.kk_week_star_num);
                holder.nameView = (TextView) convertView.findViewById(R.id.kk_week_star_name);
                holder.giftView = (ImageView) convertView.findViewById(R.id.kk_week_star_gift_img);
                convertView.setTag(holder);
            } else
                holder = (StarItemHolder) convertView.getTag();
            if (stars != null) {
                // Records how far the user has scrolled, for getStarIds.
                if (position > maxPosition)
                    maxPosition = position;
                GiftRankInfo star = stars.get(position);
                if (star != null) {
                    // Loads the poster with a placeholder and a GlideRoundTransform of 2, and the
                    // gift picture as a bitmap.
                    Glide.with(context)
                            .load(star.posterPath256)
                            .placeholder(R.drawable.kk_live_room_bg_4)
                            .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 2)})
                            .into(holder.image.getPictureView());
                    Glide.with(context)
                            .load(star.giftPic)
                            .asBitmap()
                            .into(holder.giftView);
                    // Shows the gift count formatted with thousands grouping, and the star's
                    // nickname.
                    holder.numView.setText(CommonUtil.formatThousands(star.giftCount));
                    holder.nameView.setText(star.nickname);
                }
            }
            return convertView;
        }

        class StarItemHolder {
            CornerImageView image;
            TextView numView;
            TextView nameView;
            ImageView giftView;
        }
    }

    @Override
    protected void onRowBound(int position, View row, View roomLayout, View emptyItem) {

    }

    /**
     * Keeps at most one week-star column: any existing type 6 column is removed first. A null or
     * empty ranking only removes it and refreshes the list.
     */
    public void addWeekStarRank(int type, List<GiftRankInfo> starRank) {
        if (starRank == null || starRank.size() == 0) {
            removeColumnsOfType(6);
            notifyDataSetChanged();
            return;
        }
        removeColumnsOfType(6);
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setCode(6);
        sourceInfo.setType(6);
        // Only the first five stars are kept. For eight entries, entries 0 to 4 are copied into a
        // new list and the caller's list is then cleared. At five or fewer, the caller's list
        // itself becomes the payload.
        if (starRank.size() > 5) {
            List<GiftRankInfo> newRank = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                newRank.add(starRank.get(i));
            }
            sourceInfo.setPayload(newRank);
            starRank.clear();
        } else
            sourceInfo.setPayload(starRank);
        // The column is appended at the end of columnList, after the existing columns.
        columnList.add(sourceInfo);
        notifyDataSetChanged();
    }

    @Override
    public void sortColumnsByType(List<SourceInfo> columns) {
        if (columns != null) {
            boolean swap = true;
            // Stops early once a pass makes no swap, since the list is then ordered.
            for (int i = 1; i < columns.size() && swap; i++) {
                swap = false;
                for (int j = 0; j < columns.size() - i; j++) {
                    boolean needChange = false;
                    if (columns.get(j).getType() > columns.get(j + 1).getType()) {
                        needChange = true;
                        // When the left type is higher, it normally moves right, but 5 moves only
                        // past 0, and 6 only past 0 or 5.
                        if (columns.get(j).getType() == 5)
                            needChange = columns.get(j + 1).getType() == 0;
                        if (columns.get(j).getType() == 6)
                            needChange = columns.get(j + 1).getType() == 0 || columns.get(j + 1).getType() == 5;
                    }
                    // When the left type is lower, it normally stays, but a 5 on the right moves
                    // left past anything except 0, and a 6 past anything except 0 or 5.
                    if (columns.get(j).getType() < columns.get(j + 1).getType()) {
                        needChange = false;
                        if (columns.get(j + 1).getType() == 5)
                            needChange = columns.get(j).getType() != 0;
                        if (columns.get(j + 1).getType() == 6)
                            needChange = columns.get(j).getType() != 0 && columns.get(j).getType() != 5;
                    }
                    if (needChange) {
                        SourceInfo temp = columns.get(j);
                        columns.set(j, columns.get(j + 1));
                        columns.set(j + 1, temp);
                        swap = true;
                    }
                }
            }
        }

    }

    /**
     * Sets the fixed-section row count before rebuilding, because appendRoomListWithTotal reads
     * sectionCount to choose each row's type.
     */
    public void appendRooms(int totalPages, ArrayList<RoomNode> channelInfoList, int columnCount, ArrayList<RoomNode> vipChannelInfoList) {
        this.sectionCount = columnCount;
        this.appendRoomListWithTotal(totalPages, channelInfoList, vipChannelInfoList);
    }

    @Override
    public void appendRoomListWithTotal(int total, ArrayList<RoomNode> appendRoomList, ArrayList<RoomNode> appendVipRoomList) {
        if (null != appendRoomList && appendRoomList.size() > 0) {
            Logger.info(tag, "append RoomList for adapter ,size = " + appendRoomList.size() + "  total = " + total);
            totalRoomCount = total;
            roomList.clear();
            roomList.addAll(appendRoomList);
            removeColumnsOfType(5);
            removeColumnsOfType(1);

            int rowCount;
            // The row count is the ceiling of rooms / 2; for example, 5 rooms give 3 rows. With
            // sectionCount 2, row 0 gets type 5, rows 1 and 2 get type 1, and the last row holds
            // only room 4.
            rowCount = roomList.size() / 2;
            if (roomList.size() % 2 > 0)
                rowCount += 1;
            for (int i = 0; i < rowCount; i++) {
                if ((i + 1) * 2 <= roomList.size()) {
                    RoomNode room1 = roomList.get(i * 2);
                    // pos stores each room's index in roomList, so a row's cell knows its place in
                    // the whole list.
                    room1.pos = i * 2;
                    RoomNode room2 = roomList.get(i * 2 + 1);
                    room2.pos = i * 2 + 1;
                    List<RoomNode> rowInfoList = new ArrayList<>(2);
                    rowInfoList.add(room1);
                    rowInfoList.add(room2);
                    SourceInfo rowSourceInfo = new SourceInfo();
                    rowSourceInfo.setCode(1);
                    if (i < sectionCount - 1) {
                        rowSourceInfo.setType(5);
                    } else if (i >= sectionCount - 1) {
                        rowSourceInfo.setType(1);
                    }
                    rowSourceInfo.setPayload(rowInfoList);
                    columnList.add(rowSourceInfo);
                } else if (i * 2 + 1 <= roomList.size()) {
                    RoomNode room1 = roomList.get(i * 2);
                    room1.pos = i * 2;
                    List<RoomNode> rowInfoItemList = new ArrayList<>(2);
                    rowInfoItemList.add(room1);
                    SourceInfo rowSourceInfo = new SourceInfo();
                    rowSourceInfo.setCode(1);
                    if (i < sectionCount - 1) {
                        rowSourceInfo.setType(5);
                    } else if (i >= sectionCount - 1) {
                        rowSourceInfo.setType(1);
                    }
                    rowSourceInfo.setPayload(rowInfoItemList);
                    columnList.add(rowSourceInfo);
                }
            }

            // Clears the old footer columns before exactly one new footer is added below.
            removeColumnsOfType(4);
            removeColumnsOfType(2);
            removeColumnsOfType(3);


            // With a VIP list, fewer than 40 entries add the type 3 footer and 40 or more add the
            // type 2 load-more footer. Without one, a total above the loaded count adds type 2,
            // and anything else adds type 3.
            if (null != appendVipRoomList) {
                if (appendVipRoomList.size() < 40) {
                    SourceInfo loadFailFooter = new SourceInfo();
                    loadFailFooter.setCode(3);
                    loadFailFooter.setType(3);
                    columnList.add(loadFailFooter);
                } else {
                    SourceInfo loadMoreFooter = new SourceInfo();
                    loadMoreFooter.setCode(2);
                    loadMoreFooter.setType(2);
                    columnList.add(loadMoreFooter);
                }

            } else {
                if (totalRoomCount > roomList.size()) {
                    SourceInfo loadMoreFooter = new SourceInfo();
                    loadMoreFooter.setCode(2);
                    loadMoreFooter.setType(2);
                    columnList.add(loadMoreFooter);
                }
                if (totalRoomCount <= roomList.size()) {
                    SourceInfo loadFailFooter = new SourceInfo();
                    loadFailFooter.setCode(3);
                    loadFailFooter.setType(3);
                    columnList.add(loadFailFooter);
                }
            }

            notifyDataSetChanged();
        } else {
            Logger.info(tag, "append RoomList is null ");
        }
    }

    @Override
    protected List<Long> collectUserIds() {
        List<Long> ids = super.collectUserIds();
        if (weekStarAdapter != null) {
            List<Long> weekIds = weekStarAdapter.getStarIds();
            if (ids != null && weekIds != null) {
                if (ids.size() > 6)
                    ids.addAll(6, weekIds);
                else
                    ids.addAll(weekIds);
            }
        }
        return ids;
    }
}
