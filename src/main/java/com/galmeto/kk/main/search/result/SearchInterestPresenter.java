/*
 * Runs keyword searches for a SearchDetailView. searchInterest queues a KeywordSearchRequest whose
 * callback converts the returned rooms to SearchInterestBean and passes them with the total record
 * count. On failure the callback passes a message looked up from the error code instead. The
 * context given to the constructor goes into every request until detachView clears it, so a search
 * started after detachView passes a null context. Conversion uses a private copy of the same field
 * mapping as SearchInterestMapper.convertRoomNodes.
 */
package com.galmeto.kk.main.search.result;

import android.content.Context;

import com.galmeto.kk.main.search.SearchDetailView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.sns.req.KeywordSearchRequest;

import java.util.ArrayList;

public class SearchInterestPresenter extends MvpPresenter<SearchDetailView> {
    private Context context;
    /**
     * Fixed page size of 20 sent with every search; the page index comes from the caller.
     */
    private int pageSize = 20;

    public SearchInterestPresenter(Context context) {
        this.context = context;
    }

    /**
     * Binds the presenter to a view.
     *
     * @param view the view to bind
     */
    @Override
    public void attachView(SearchDetailView view) {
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

    public void searchInterest(String keyword, int index) {
        TaskQueue.getInstance().add(new KeywordSearchRequest(context, new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser response) {
                if (response.isSuccess()) {
                    if (isViewAttached()) {
                        // Nothing reaches the view if it detached before the response arrived, on
                        // either branch.
                        getView().showResult(convertRoomNodes(response.getRooms()),
                                response.getRecordCount());
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showError(ErrorMessages.getMessage(response.getCode()));
                    }
                }
            }
        }, keyword, index, pageSize));
        /*--添加行为统计--*/
        RemarkReporter.insertKeyRemark("45", "4503", keyword);
    }

    /**
     * Maps each RoomNode to a new bean in input order; an empty response list yields an empty list
     * for showResult.
     */
    private ArrayList<SearchInterestBean> convertRoomNodes(ArrayList<RoomNode> roomNodes) {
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
