/*
 * Builds the emoticon panel lazily from a ViewStub under the anchor view and forwards show, hide,
 * page, refresh and VIP-view calls to it; each call is ignored until the panel exists. When the
 * app is not kept alive, construction starts the socket message cache instead of inflating, and
 * the first inflation, normally from onEnterRoom, ends that cache. Entering a room inflates if
 * needed, notifies the listener when no recommend list is present, requests the emoticon list and
 * resets the panel. A successful response feeds the panel and queues downloads for image files not
 * yet on disk.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.download.DownloadQueue;
import com.galmeto.kkcommon.sns.download.DownloadTask;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.req.EmoticonRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 竖版表情管理器
 */

public class EmoticonController extends BaseManager {
    /**
     * Set true after the first inflation attempt even when the layout was not found, so the stub
     * lookup and SocketMessageCache.endCache run at most once per controller.
     */
    boolean inflated = false;
    private Context context;
    private final View rootView;
    private EmoPanel emoticonPanel;
    private RoomCallbacks.EmoClickListener listener;
    private LinearLayout emoLayout;
    private Handler handler = new Handler();

    public EmoticonController(Context context, View anchorView, RoomCallbacks.EmoClickListener listener) {
        this.context = context;
        this.rootView = anchorView;
        this.listener = listener;

        if (anchorView != null) {
            inflated = false;
            // Kept alive: the panel is built now. Otherwise incoming socket messages are cached
            // until inflateEmoLayout ends the cache on room entry.
            if (KKCommonApplication.getInstance().isKeepAlive()) {
                inflateEmoLayout();
            } else {
                SocketMessageCache.startCache();
            }
        }

    }

    private void inflateEmoLayout() {
        if (!inflated) {
            try {
                // A missing or already inflated stub makes this throw. The error is dropped, and
                // the layout lookup below decides whether a panel is built.
                ViewStub emoStub = (ViewStub) rootView.findViewById(R.id.muc_emo_layout_vs);
                emoStub.inflate();
            } catch (Exception e) {
            }
            emoLayout = (LinearLayout) rootView.findViewById(R.id.muc_emo_layout);
            if (emoLayout != null) {
                // The listener is attached only at construction of the panel, so a null listener
                // here leaves the panel without one for its whole life.
                emoticonPanel = new EmoPanel(context, emoLayout);
                if (listener != null)
                    emoticonPanel.setEmoClickListener(listener);
            }

            inflated = true;

            SocketMessageCache.endCache();
        }
    }

    public void selectPage(int pageIndex) {
        if (emoticonPanel != null)
            emoticonPanel.setScrollerHeight(pageIndex);
    }

    public void refreshEmoticons() {
        if (handler != null) {
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (emoticonPanel != null)
                        emoticonPanel.reset();
                }
            });
        }
    }

    /**
     * 下载表情
     *
     * @param emoticonImage 表情集合
     */
    public void downloadEmoticons(ArrayList<ShareContent> emoticonImage) {
        // A null or empty list queues nothing.
        if (null == emoticonImage || emoticonImage.size() == 0) {
            return;
        }
        for (int i = 0; i < emoticonImage.size(); i++) {
            if (emoticonImage.get(i) != null) {
                String url = emoticonImage.get(i).getImageUrl();
                // getContent is used as the local target path for the image at getImageUrl.
                String filePath = emoticonImage.get(i).getContent();

                File fileDir = new File(filePath);
                // Only paths with no file are queued. For example, with three items where one file
                // already exists, two downloads start. An existing file is never fetched again,
                // whatever its contents.
                if (!fileDir.exists()) {
                    queueDownload(url, filePath);
                }
            }
        }
    }

    private void queueDownload(String url, String filePath) {
        DownloadTask task = new DownloadTask(url, filePath);
        DownloadQueue.getInstance().startDownload(task);
    }

    public void showPanel() {
        if (emoticonPanel != null)
            emoticonPanel.showEmo();
    }

    public void hidePanel() {
        if (emoticonPanel != null)
            emoticonPanel.hideEmo();
    }

    public void releaseEmoticons() {
        if (emoticonPanel != null)
            emoticonPanel.updateVipView();
    }

    private void loadEmoticonList() {
        TaskQueue.getInstance().add(
                new EmoticonRequest(context, 1, 20, response -> {
                    // Only code 0 updates the panel; any other code leaves it unchanged. Downloads
                    // start only when the panel exists.
                    if (response.getCode() == 0) {

                        if (emoticonPanel != null) {
                            emoticonPanel.setActivityEmoList(response.getEmoticons(), response.emoInfo);
                            downloadEmoticons(response.getEmoticons());
                        }
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (emoticonPanel != null) {
            emoticonPanel.release();
        }
        // Ends any cache still open under this class's simple name, covering the case where the
        // layout was never inflated.
        SocketMessageCache.endCacheOnDestroy(this.getClass().getSimpleName());
    }

    @Override
    public void onEnterRoom(GiftListInfo info) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Inflating first makes sure the panel exists before the list callback and the
                // reset below use it.
                inflateEmoLayout();

                if ((CommonSetting.getInstance().getRecommendList() == null ||
                        CommonSetting.getInstance().getRecommendList().size() == 0) &&
                        listener != null)
                    listener.onEmoAction();
                loadEmoticonList();
                if (emoticonPanel != null)
                    emoticonPanel.reset();
            }
        });
    }

    @Override
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Only together with request code 1 is the panel's VIP view
        // refreshed.
        if (resultCode == -1 && requestCode == 1 && emoticonPanel != null) {
            emoticonPanel.updateVipView();
        }
    }

}
