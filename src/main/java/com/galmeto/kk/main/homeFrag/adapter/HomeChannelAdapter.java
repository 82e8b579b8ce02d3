/*
 * Keeps a two-column home room list whose footer depends on a loaded count the caller supplies,
 * not on the size of the list it holds. appendRoomList replaces the stored rooms and regroups them
 * into rows of up to two rooms in the shared columnList. It then adds exactly one footer: the
 * load-more row while total exceeds that count, otherwise the end-of-list row. clearRooms empties
 * both counters, the rooms and every row type except the banner (type 0), so an existing ad banner
 * row stays.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按已加载数 roomTotal 判断是否还能加载更多的直播间列表
 */
public class HomeChannelAdapter extends HomeFeedAdapter {
    private static final String TAG5 = HomeChannelAdapter.class.getSimpleName();
	/**
	 * Loaded-room count from the caller's subtotal argument, used instead of roomList.size() for
	 * the footer choice and for getCurrentCount.
	 */
	protected int roomTotal = 0;

    public HomeChannelAdapter(Context context) {
        super(context);
    }
    
	@Override
	public int getTotalCount() {
		// Both counts are reported one above the stored values, so their gap is unchanged, e.g.
		// stored 50 and 40 give 51 and 41.
		return totalRoomCount + 1;
	}

	@Override
	public int getCurrentCount() {
		return roomTotal + 1;
	}
	
	@Override
    public void appendRoomList(int total, int subtotal, ArrayList<RoomNode> List, ArrayList<RoomNode> newTags) {
        if (null != List && List.size() > 0) {
            Logger.info(TAG5, "append RoomList for adapter ,size = " + List.size() + "  total = " + total);
            this.totalRoomCount = total;
            this.roomTotal = subtotal;
            roomList.clear();
            roomList.addAll(List);
            removeColumnsOfType(1);

            // Rooms are paired into rows, and an odd count leaves a last single-room row, e.g. 5
            // rooms give loop 3 and rows [0,1], [2,3], [4]; each node's pos becomes its index in
            // roomList.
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
            // All old footers are removed before one new footer is added, so the list never holds
            // two footers from this method.
            removeColumnsOfType(4);
            removeColumnsOfType(2);
            removeColumnsOfType(3);
            // Example: total 50 with subtotal 40 adds the load-more row (type 2); subtotal 50 adds
            // the end-of-list row (type 3).
            if (total > roomTotal) {
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setCode(2);
                sourceInfo.setType(2);
                columnList.add(sourceInfo);
            } else {
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setCode(3);
                sourceInfo.setType(3);
                columnList.add(sourceInfo);
            }
            notifyDataSetChanged();
        } else {
            Logger.info(TAG5, "append RoomList is null ");
        }
    }

    /**
     * Zeroing the counters first means the refresh below sees getTotalCount and getCurrentCount
     * both report 1.
     */
    public void clearRooms() {
        totalRoomCount = 0;
        roomTotal = 0;
        roomList.clear();
        removeColumnsOfType(1);
        removeColumnsOfType(4);
        removeColumnsOfType(2);
        removeColumnsOfType(3);
        notifyDataSetChanged();

    }
}
