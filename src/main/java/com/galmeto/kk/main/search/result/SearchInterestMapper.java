/*
 * Turns RoomNode lists from room-list responses into SearchInterestBean lists through the static
 * convertRoomNodes, which SearchHistoryPresenter calls without an instance. The class also extends
 * MvpPresenter with SearchEventListener as its view; its attach and detach methods only defer to
 * the base class and clear context.
 */
package com.galmeto.kk.main.search.result;

import android.content.Context;

import com.galmeto.kk.main.search.SearchEventListener;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public class SearchInterestMapper extends MvpPresenter<SearchEventListener> {
    private Context context;


    /**
     * Binds the presenter to a view.
     *
     * @param view the view to bind
     */
    @Override
    public void attachView(SearchEventListener view) {
        super.attachView(view);
    }

    /**
     * Detaches the view and drops the context reference.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (context != null) {
            context = null;
        }
    }



    /**
     * Copies each node field by field into a new bean, keeping input order; several fields change
     * name on the way, e.g. roomName becomes nickname, curMembers onlineCount and sex gender. An
     * empty list gives an empty result, and a null list throws NullPointerException at size().
     */
    public static ArrayList<SearchInterestBean> convertRoomNodes(ArrayList<RoomNode> roomNodes) {
        ArrayList<SearchInterestBean> list = new ArrayList<>();
        for (int i = 0; i < roomNodes.size(); i++) {
            SearchInterestBean bean = new SearchInterestBean();
            RoomNode roomNode = roomNodes.get(i);
            bean.nickname = roomNode.roomName;
            bean.liveType = roomNode.playState;
            bean.actorLevel = roomNode.actorLevel;
            bean.richLevel = roomNode.richLevel;
            bean.onlineCount = roomNode.curMembers;
            bean.portrait_path_48 = roomNode.avatar;
            bean.lastTime = roomNode.liveendtime;
            bean.roomSource = roomNode.roomSource;
            bean.screenType = roomNode.streamType;
            bean.setRoomId(roomNode.roomId);
            bean.fansCount = roomNode.fansMembers;
            bean.userId = roomNode.userId;
            bean.gender = roomNode.sex;
            bean.actorTag = roomNode.actorTag;
            bean.roomThumb_small = roomNode.roomThumb_small;
            list.add(bean);
        }
        return list;
    }
}
