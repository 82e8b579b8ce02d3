/*
 * Extends the fans adapter to serve several relationship lists, chosen by followType, and loads
 * pages through TaskQueue requests whose results come back through the stored callback. The
 * constructor wires row taps to enterRoom. getView adds a more button that opens the guard popup
 * for type 2 or the manage popup for type 1. reloadFollows resets the inherited paging state and
 * sends the first request for an operation code, while requestNextPage picks the follow-up request
 * from followType. Type 4 sends no request and only reports a count through OnCountListener.
 */
package com.galmeto.kk.main.myfollow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetItemRequest;
import com.galmeto.kk.http.GetRoomMemberRequest;
import com.galmeto.kk.http.GetUserRequest;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.meshow.room.sns.req.GetRoomDetailReq;
import com.galmeto.meshow.room.sns.req.KeyRequest;

import java.util.ArrayList;

/**
 * 我的关注 我的粉丝
 *
 */
public class MyFollowAdapter extends FansOrFollows.FansAdapter {
    private final String TAG = "MyFollowAdapter";
    /**  我要显示数据类型 */
    private int followType = 0;
    /**
     * Read from AppSettings at construction and after each appended page; release() clears it.
     */
    private String followIds;
    private ResultCallback<RoomListParser> callback = null;
	private ListView listView;

    public MyFollowAdapter(ListView list, Context context, int followType) {
        super(context);
        this.followType = followType;
	    this.listView = list;
        followIds = AppSettings.getInstance().getFollowIds();
        Logger.info(TAG, "mFollowIds=" + followIds);
    	// The load-more row is skipped; the tapped index is kept in the static
    	// RoomListType.position before the room is opened.
    	listView.setOnItemClickListener((adapterView, view, i, l) -> {
			if (!isLoadMoreItem(i)) {
				RoomNode item = roomNodes.get(i);
				RoomListType.position = i;
				enterRoom(item);
			}
		});
    }

    public MyFollowAdapter(ListView list, Context context, int followType,
            ResultCallback<RoomListParser> callback) {
        this(list, context, followType);
        this.callback = callback;
    }

    /**
     * Does nothing when the room belongs to the current user, unless that user's actor tag is
     * positive. A playState of 0 goes through handleAuthEvent instead of opening the room. Each
     * path logs a page event that depends on followType, and types without a matching branch log
     * nothing.
     */
    private void enterRoom(RoomNode roomInfo) {
        if (roomInfo.userId != AppSettings.getInstance().getUserId()
                || AppSettings.getInstance().getActorTag() > 0) {
            if (roomInfo.playState == 0) {
                CommonUtil.handleAuthEvent(context, roomInfo.userId, false,
                        false, roomInfo.avatar, roomInfo.isActor());
                if (followType == 2) {
                    RemarkReporter.insertNormalPageLogged("136", "13602");
                } else if (followType == 1) {
                    RemarkReporter.insertNormalPageLogged("137", "13702");
                }
            } else {
                AppEnvironment.cacheTimeout = roomInfo.userId;
                AppEnvironment.versionCode = 8;
                CommonUtil.openRoom(context, roomInfo);
                if (followType == 4) {
                    RemarkReporter.insertNormalPageLogged("76", "7601");
                } else if (followType == 2) {
                    RemarkReporter.insertNormalPageLogged("136", "13601");
                } else if (followType == 1) {
                    RemarkReporter.insertNormalPageLogged("137", "13701");
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
        followIds =null;
        callback = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

	    View viewButton = itemView.findViewById(R.id.btn_more);

	    if (viewButton != null) {
		    // 房间守护设置
		    if (followType == 2) {
			    viewButton.setVisibility(View.VISIBLE);
			    // The listener is set again on every bind because recycled rows keep the old one;
			    // position is checked again at tap time because the list may have shrunk.
			    viewButton.setOnClickListener(v -> {
					if(!isLoadMoreItem(position)) {
						if(position<roomNodes.size()) {
							showGuardPopup(roomNodes.get(position));
						}
					}
				});

			    // Rows past the loaded nodes, such as the load-more row, hide the button.
			    if (position >= roomNodes.size()) {
				    viewButton.setVisibility(View.GONE);
			    } else {
				    viewButton.setVisibility(View.VISIBLE);
			    }

			    // 房间管理设置
		    } else if (followType == 1) {
			    viewButton.setVisibility(View.VISIBLE);
			    viewButton.setOnClickListener(v -> {
					if(!isLoadMoreItem(position)) {
						if(position<roomNodes.size()) {
							showManagePopup(roomNodes.get(position));
						}
					}
				});
			    if (position >= roomNodes.size()) {
				    viewButton.setVisibility(View.GONE);
			    } else {
				    viewButton.setVisibility(View.VISIBLE);
			    }
		    } else {
			    viewButton.setVisibility(View.GONE);
		    }
	    }

        return itemView;
    }

    public void showGuardPopup(RoomNode roomNode) {
        if (null != guardPopup) {
            guardPopup = null;
        }
        // A new popup is built on each call and bound to the tapped node, so its callback flips
        // that node's flag.
        guardPopup = new GuardCarPopup(context, roomNode);
        guardPopup.show();
    }

    private GuardCarPopup guardPopup = null;
	private ManageSetPopup managePopup = null;

    public void showManagePopup(RoomNode room) {
	    if (null != managePopup) {
		    managePopup = null;
	    }
	    managePopup = new ManageSetPopup(context, room.roomId);
	    // Confirming queues a GetUserRequest with the room id the popup was created with.
	    managePopup.setListener(new ManageSetPopup.ManageListener() {
		    @Override
		    public void onSetManager(long userId) {
			    TaskQueue.getInstance().add(new GetUserRequest(context, userId));
		    }
	    });
	    managePopup.show();
    }

    /**
     * After the reset, oper 1 and 5 request page 1 (pageIdx is now 0) and oper 2 requests 10
     * members from offset 0. Oper 3 sends a request only when an anchor id is stored, and oper 4
     * reports a count of zero without a request. Any other value only resets the state.
     */
    public void reloadFollows(int oper) {
        Logger.info(TAG, "===>reloadFollows");

        if(roomNodes != null) {
            roomNodes.clear();
        }
        isLoading = false;
        pageIdx = 0;
        maxPage = 0;
        loadMoreVisible = 0;

        if (oper == 1) {
            TaskQueue.getInstance().add(
                    new GetRoomDetailReq(pageIdx + 1, callback));
        } else if (oper == 2) { // 守护列表
            TaskQueue.getInstance().add(new GetRoomMemberRequest(context, callback, roomNodes.size(), 10));
        } else if (oper == 3) {
            String anchorId = AppSettings.getInstance().getAnchorId();
            if(!TextUtils.isEmpty(anchorId)) {
                TaskQueue.getInstance().add(
                        new KeyRequest(context, anchorId, callback));
            }
        } else if(oper == 4) {
            notifyCount(0);
        }  else if (oper == 5) {
	        TaskQueue.getInstance().add(new GetItemRequest(context, pageIdx + 1));
        }
	}

    /** 是否正在加载 */
    public boolean hasLoaded() {
        // Returns the inherited isLoading flag, which reloadFollows sets to false.
        return this.isLoading;
    }

    public void setRoomList(ArrayList<RoomNode> rooms) {
        // The follow id string is read again after every page.
        super.appendPage(rooms);
        followIds = AppSettings.getInstance().getFollowIds();
    }

    /**
     * 清除列表
     */
    public void clearList() {
        roomNodes.clear();
        // Unlike reloadFollows, this keeps the paging counters.
        loadMoreVisible = 0;
    }

    @Override
    protected void requestNextPage() {
        if(followType == 4){
            // No request is made; the current size is sent to the count listener.
            notifyCount(roomNodes.size());
            return;
        }else if(followType == 1){
            TaskQueue.getInstance().add(
                new GetRoomDetailReq(pageIdx + 1, callback));
        } else if(followType == 2){ // 守护列表
            TaskQueue.getInstance().add(new GetRoomMemberRequest(context, callback, roomNodes.size(), 10));
        }else {
            TaskQueue.getInstance().add(
                new GetItemRequest(context, pageIdx + 1));
        }
    }


    private OnCountListener countListener;

    public void setCountListener(OnCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Skipped when no listener is set.
     */
    private void notifyCount(int count) {
        if(countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    public interface OnCountListener{
        void onCountChanged(int allCount);
    }

}
