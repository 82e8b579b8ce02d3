/*
 * Loads the hot tab's room pages, ranking section, ad slot and banners, each queued on TaskQueue,
 * and passes every result to the HotFragment view. loadHotData keeps roomNodes across calls: a
 * call with refresh false starts the list over, while refresh true appends to it. Page 0 results
 * are also placed in RoomNodeCache. emptyRetryCount limits how many empty appending responses in a
 * row still reach the view; the other loaders do not touch this state.
 */
package com.galmeto.kk.main.homeFrag.m;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kk.main.ClickReporter;
import com.galmeto.kk.main.homeFrag.channel.HotFragment;
import com.galmeto.kk.main.homeFrag.i.HotInterface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.room.ChargeBannerManager;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.req.BannerRequest;
import com.galmeto.meshow.room.sns.req.ConfigRequest;
import com.galmeto.meshow.room.sns.req.GetGiftPanelReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.List;

public class HotModel extends HotInterface.IModel<HotFragment> {
    private ArrayList<RoomNode> roomNodes;
    private ClickReporter pickHelper;
    /**
     * Counts consecutive empty responses on appending loads; any non-empty response resets it to
     * 0.
     */
    private int emptyRetryCount;

    /**
     * Requests 40 rooms for the given page, from the CDN cache or the API depending on
     * useCdnCache.
     */
    @Override
    public void loadHotData(boolean refresh, int page, boolean useCdnCache) {
        ResultCallback<RoomListParser> roomListParserResultCallback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) {
                getView().markRefreshTime();
                // A non-zero code only ends the view's loading state; the list is left as it was.
                if (result.getCode() != 0) {
                    getView().onLoadComplete(refresh);
                    return;
                }

                // When starting over, an empty result means nothing to show, so the old list stays
                // and the view gets onLoadEmpty.
                if (!refresh && (result.getRooms() == null || result.getRooms().size() == 0)) {
                    getView().onLoadEmpty();
                    return;
                }
                getView().onLoadDone(refresh);

                if (result.getRooms() != null && result.getRooms().size() != 0) {
                    emptyRetryCount = 0;
                } else {
                    // On appending loads, two empty responses in a row still go through (count 1,
                    // then 2); the third returns here before the view gets onRoomNodesLoaded.
                    if (emptyRetryCount < 2) {
                        emptyRetryCount++;
                    } else {
                        return;
                    }
                }
                if (roomNodes == null) {
                    roomNodes = new ArrayList<>();
                }
                if (!refresh) {
                    roomNodes.clear();
                }
                if (result.getRooms() != null) {
                    roomNodes.addAll(result.getRooms());
                }
                String prefix = CommonUtil.buildChannelUrl("Hot", null);
                // Every accumulated node, not only the new ones, gets the Hot channel path as
                // enterFrom.
                for (int i = 0; i < roomNodes.size(); i++) {
                    roomNodes.get(i).enterFrom = prefix;
                }

                int total = result.getRoomTotal();
                if (page == 0) {
                    RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                }
                // The view receives the total, the full accumulated list and only this response's
                // rooms.
                getView().onRoomNodesLoaded(total, roomNodes, result.getRooms());
            }
        };

        GetGiftPanelReq request = new GetGiftPanelReq(getContext(), roomListParserResultCallback, 1,
                useCdnCache ? SourceInfo.SourceType.CDN_HAVE : SourceInfo.SourceType.API,
                page, 40);
        TaskQueue.getInstance().add(request);

    }

    /**
     * On success with non-null giftRanks, passes their count and list to the view; null giftRanks
     * produce no view call.
     */
    public void loadTopList() {
        TaskQueue.getInstance().add(new ConfigRequest(result -> {
            long resultCode = result.getCode();
            if (resultCode == 0) {
                if (result.giftRanks != null) {
                    List items = result.giftRanks;
                    getView().onSectionsLoaded(items.size(), items);
                }
            } else {
                getView().onLoadStopped();
                // These two result codes show a login-invalid dialog; the context must then be an
                // Activity, or the cast throws.
                if (resultCode == 30001005 || resultCode == 30001007) {
                    CommonUtil.showLoginInvalidDialog((Activity) getContext(),
                            getContext().getString(R.string.app_name),
                            getContext().getString(R.string.kk_error_http_invalid_token), false);
                }
            }
        }));
    }

    /**
     * The ClickReporter is created once with the first context given, and later contexts are
     * ignored. The ad is bound into the passed view when isNoCached is true; otherwise it is
     * handed to the view alone.
     */
    public void showMenu(Context context, View view, boolean isNoCached) {
        if (pickHelper == null) {
            pickHelper = new ClickReporter(context);
        }
        pickHelper.loadAd(1, ad -> {
            if (isNoCached) {
                getView().onRoomViewBound(view, ad);
            } else {
                getView().onRoomBound(ad);
            }
        });
    }

    public void loadBanners(boolean isNoCached) {
        TaskQueue.getInstance().add(new BannerRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                if (result.getCode() == 0) {
                    ArrayList<ChannelInfo> bannerList = result.bannerList;
                    if (bannerList == null) {
                        bannerList = new ArrayList<>();
                    }
                    // A charge banner, when available, is put first, even into an otherwise empty
                    // list.
                    ChannelInfo chargeBanner = ChargeBannerManager.getAvailableBanner();
                    if (chargeBanner != null) {
                        bannerList.add(0, chargeBanner);
                    }
                    getView().onBannersLoaded(bannerList);
                } else {
                    getView().onLoadStopped();
                }
            }
        }, BannerRequest.TYPE_HOT, isNoCached));
    }
}
