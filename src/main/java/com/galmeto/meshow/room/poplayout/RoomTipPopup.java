package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * Room tip page: the lottery banner page in a web view, full width and 300 dp high. The page is
 * loaded each time the view is handed to the host, and again on reload while the view exists.
 */
public class RoomTipPopup extends BaseH5WebView {

    private boolean viewReady;

    public RoomTipPopup(Context context, long roomId, CloseListener closeListener) {
        super(context, roomId, closeListener);
    }

    @Override
    public View getBarView() {
        View view = super.getBarView();
        viewReady = view != null;
        if (viewReady) {
            loadLotteryBanner();
        }
        return view;
    }

    public void reload() {
        if (viewReady) {
            onResume();
            loadLotteryBanner();
        }
    }

    public void onPopupDismiss() {
        onPause();
    }

    @Override
    public void recycle() {
        viewReady = false;
        super.recycle();
    }

    @Override
    protected int getContentWidth() {
        return AppEnvironment.screenMinSide;
    }

    @Override
    protected int getContentHeight() {
        return CommonUtil.dpToPx(300);
    }
}
