/*
 * Controls the watermark logo view found in the root view. Lifecycle events hide it, and a size
 * change passed through applyFullScreenLayout moves it and shows it. It uses the no-argument
 * BaseManager constructor, so no Context callbacks are registered.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.WatermarkView;
import com.galmeto.meshow.room.R;

public abstract class LogoManager extends BaseManager implements VertRoomCallback.LifecycleCallback {

    protected WatermarkView logoView;
    private View rootView;

    public LogoManager(View rootView) {
        this.rootView = rootView;
        // The root view must contain a WatermarkView with id logo; every method here uses it
        // without a null check.
        logoView = (WatermarkView) rootView.findViewById(R.id.logo);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLogo();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onExit() {
        super.onExit();
        hideLogo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLogo();
        logoView.stopLogo();
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {

    }

    @Override
    protected void applyFullScreenLayout(boolean full) {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        if (full) {
            // 50dp from the top in the full layout and 93dp otherwise, for example 150 px and 279
            // px at 3x density.
            lParams.topMargin = CommonUtil.dpToPx(50.0F);
        } else {
            lParams.topMargin = CommonUtil.dpToPx(93.0F);
        }
        logoView.setLayoutParams(lParams);

        // Size changes are the only path in this class that makes the logo visible.
        logoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        hideLogo();
    }

    public void hideLogo() {
        logoView.setVisibility(View.GONE);
    }

}
