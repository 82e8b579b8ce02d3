/*
 * Shows a two-column grid of guide categories fetched from the server. When one is tapped, it
 * fetches a short room list for that category, drops rooms with play state 0 or source 12, and
 * picks one at random. It then opens MainActivity on the live tab with that room and finishes. The
 * shared finished flag is set on back press, on destroy or on redirect; after that, late network
 * callbacks return at once without touching the UI. An empty category list sends the user straight
 * to MainActivity, and a failed category request shows a retry view.
 */
package com.galmeto.kk.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.galmeto.kk.R;
import com.galmeto.kk.http.GetNewUserGuideReq;
import com.galmeto.kk.struct.NewUserGuideCata;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.GetGiftPanelReq;
import com.galmeto.meshow.room.sns.req.GetRoomUserListReq;
import com.galmeto.meshow.room.sns.req.GiftListReq;
import com.galmeto.meshow.room.sns.req.RoomMessageReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class NewUserGuideActivity extends BaseActivity {

    private static final String TAG = NewUserGuideActivity.class.getSimpleName();

    /**
     * Fallback category: when a chosen category yields no usable rooms, onRoomListLoaded repeats
     * the request with this id. Comparing against it stops the fallback from repeating itself.
     */
    private static int DEFAULT_CATA_ID = 886;

    private IRecyclerView recyclerView;
    private NewUserGuideAdapter adapter;
    private AnimProgressBar progressBar;

    /**
     * Checked first in every network callback, so a response that arrives after back, destroy or a
     * redirect neither hides the progress bar nor starts a second MainActivity.
     */
    private boolean finished;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_new_user_guide_layout);
        // Clears the stored guide-page value on entry. A category tap may overwrite it later: type
        // 2 stores "42", other types store the category id, and type 1 leaves it empty.
        ConfigMap.getInstance().putValue("new_user_guide_page", "");
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        // Page id 643 is the same one passed to RemarkReporter when a room is entered from this
        // screen.
        BaseActivityCallback.pageName = "643";
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always ends in MainActivity on the live tab. Setting finished stops any pending
        // category or room response from acting afterwards.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Fragment", "live");
        startActivity(intent);

        finished = true;
    }

    private void initViews() {
        findViewById(R.id.right_bt_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).loginPending.set(true);
                onBackPressed();
            }
        });

        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        adapter = new NewUserGuideAdapter(this);
        recyclerView.setIAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    NewUserGuideCata cata = (NewUserGuideCata) view.getTag();
                    if (cata != null && cata.type != 1) {
                        // Example: a type-2 tile stores "42", and a type-3 tile with cataId 7
                        // stores "7". The room request below runs for every type.
                        ConfigMap.getInstance().putValue("new_user_guide_page", cata.type == 2 ? 42 + "" : (cata.cataId + ""));
                    }
                    loadRooms(cata.type, cata.cataId);
                }
            }
        });
    }

    private void loadData() {
        showLoading();
        loadCataList();

    }

    private void loadRooms(int type, int cataId) {
        showLoading();
        requestRoomList(type, cataId);
    }

    private void showCatas(List<NewUserGuideCata> cataList) {
        if (adapter != null) {
            adapter.setItems(cataList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finished = true;
    }

    /**
     * Callback runs after the request queue finishes. Every path first hides the spinner that
     * loadData showed.
     */
    private void loadCataList() {
        TaskQueue.getInstance().add(new GetNewUserGuideReq(this, new ResultCallback<GenericParser<GetNewUserGuideReq.CataListInfo>>() {
            @Override
            public void onResult(GenericParser<GetNewUserGuideReq.CataListInfo> cataListInfoGenericParser) throws Exception {
                if (finished) return;
                hideLoading();
                if (cataListInfoGenericParser.isSuccess()) {
                    // Only a non-empty list fills the grid. Null data, a null list or an empty
                    // list count as nothing to guide, so the user is handed to MainActivity and
                    // this screen closes.
                    if (cataListInfoGenericParser.getData() != null && cataListInfoGenericParser.getData().cataList != null && !cataListInfoGenericParser.getData().cataList.isEmpty()) {
                        NewUserGuideActivity.this.showCatas(cataListInfoGenericParser.getData().cataList);
                    } else {
                        Intent intent = new Intent(NewUserGuideActivity.this, MainActivity.class);
                        intent.putExtra("Fragment", "live");
                        startActivity(intent);

                        finished = true;
                        finish();
                    }
                } else {
                    // hideLoading just hid the bar, so it is shown again as a retry view with text
                    // chosen from the error code. Retry goes back through loadData, so the spinner
                    // returns before the new request.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setRetryView(ErrorMessages.getErrorResId(cataListInfoGenericParser.getCode()));
                    progressBar.setRetryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }
        }));
    }

    /**
     * Type picks the request: 1 uses GetGiftPanelReq with the type, 2 uses location or area, and
     * anything else uses GiftListReq with the category id. Each request carries the same trailing
     * 0, 10 arguments and reports back to onRoomListLoaded with the original type and id.
     */
    private void requestRoomList(int type, int id) {
        if (type == 1) {
            TaskQueue.getInstance().add(new GetGiftPanelReq(parser -> {
                onRoomListLoaded(parser, type, id);
            }, type, SourceInfo.SourceType.API, 0, 10));
        } else if (type == 2) {
            // A device location is used first; a city id of 0 or below falls back to
            // RoomMessageReq. Without a location, the selected area id is used the same way; with
            // neither, RoomMessageReq is used.
            if (KKCommonApplication.getInstance().locationInfo != null) {
                int provinceId = KKCommonApplication.getInstance().locationInfo.getProvinceId();
                int cityId = KKCommonApplication.getInstance().locationInfo.getCityId();
                if (cityId > 0) {
                    TaskQueue.getInstance().add(new GetRoomUserListReq(cityId, provinceId, 0, 10, parser -> {
                        onRoomListLoaded(parser, type, id);
                    }));
                } else {
                    TaskQueue.getInstance().add(new RoomMessageReq(parser -> {
                        onRoomListLoaded(parser, type, id);
                    }, "", SourceInfo.SourceType.API, 0, 10));
                }
            } else if (AppSettings.getInstance().getAreaSelected()) {
                int areaId = AppSettings.getInstance().getAreaId();
                if (areaId > 0) {
                    // With no location, the selected area id goes in the first position and 0 in
                    // the second.
                    TaskQueue.getInstance().add(new GetRoomUserListReq(areaId, 0, 0, 10, parser -> {
                        onRoomListLoaded(parser, type, id);
                    }));
                } else {
                    TaskQueue.getInstance().add(new RoomMessageReq(parser -> {
                        onRoomListLoaded(parser, type, id);
                    }, "", SourceInfo.SourceType.API, 0, 10));
                }
            } else {
                TaskQueue.getInstance().add(new RoomMessageReq(parser -> {
                    onRoomListLoaded(parser, type, id);
                }, "", SourceInfo.SourceType.API, 0, 10));
            }
        } else {

            TaskQueue.getInstance().add(new GiftListReq(parser -> {
                onRoomListLoaded(parser, type, id);
            }, id, SourceInfo.SourceType.API, 0, 10));
        }
    }

    /**
     * Failure only hides the spinner and leaves the grid for another tap. Success with rooms opens
     * one; success with none triggers the default-category fallback.
     */
    private void onRoomListLoaded(RoomListParser parser, int type, int id) {
        if (finished) return;
        hideLoading();
        if (parser.isSuccess()) {
            ArrayList<RoomNode> roomList = parser.getRooms();
            // Filtering happens before the random pick, so an unplayable room is never chosen.
            removeInvalidRooms(roomList);
            if (roomList.size() > 0) {
                // Example: with 3 rooms left, nextInt(3) returns 0, 1 or 2, so each remaining room
                // is equally likely.
                RoomNode roomNode = roomList.get(new Random().nextInt(roomList.size()));
                // Entry channel: "Hot" for type 1, "42" for type 2, otherwise the category id as
                // text (886 gives "886").
                if (type == 1) {
                    roomNode.enterFrom = CommonUtil.buildChannelUrl("Hot", null);
                } else if (type == 2) {
                    roomNode.enterFrom = CommonUtil.buildChannelUrl("42", null);
                } else {
                    roomNode.enterFrom = CommonUtil.buildChannelUrl(id + "", null);
                }

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("Fragment", "live");
                intent.putExtra("newUserGuideRoom", roomNode);
                startActivity(intent);
                //引导页点进去，记点入房间事件
                RemarkReporter.insert2RoomRemark(this, "643", "64301", roomNode.roomId, id + "", null);

                // Finishing here means leaving MainActivity later does not land back on the guide.
                finish();
            } else {
                // Example: category 7 returns nothing, so requestRoomList(0, 886) runs GiftListReq
                // with 886. If that is empty too, id equals 886 and the chain stops with the
                // spinner hidden and no room opened.
                if (id != DEFAULT_CATA_ID) {
                    requestRoomList(0, DEFAULT_CATA_ID);
                }
            }
        }
    }

    /**
     * Filters the list in place through the iterator, which is what lets elements be removed
     * during the walk. Nodes with playState 0 or roomSource 12 are removed.
     */
    private void removeInvalidRooms(ArrayList<RoomNode> data) {
        Iterator<RoomNode> iterator = data.iterator();
        while (iterator.hasNext()) {
            RoomNode node = iterator.next();
            if (node.playState == 0) {
                iterator.remove();
            } else if (node.roomSource == 12) {
                iterator.remove();
            }
        }
    }

    /**
     * Both helpers skip work when the bar is null. hideLoading also sets it GONE, which is why the
     * error path must make it visible again.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showLoading();
        }
    }

    private void hideLoading() {
        if (progressBar != null) {
            progressBar.hideAll();
            progressBar.setVisibility(View.GONE);
        }
    }

}
