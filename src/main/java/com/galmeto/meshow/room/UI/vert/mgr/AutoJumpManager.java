/*
 * Extends the logo manager for the vertical room with three jobs: logo placement that depends on a
 * hidden flag and small-screen mode, a one-time rename prompt for visitors, and a web page opened
 * some time after room info arrives. onRoomInfo runs the base handling first and then stops early
 * if the manager is not shown or the login screen is up. Otherwise it checks a stored visitor flag
 * and clears it, then takes any pending web address from the application extras and loads it 10
 * seconds later. Logo margins come from setHidden when the logo is shown again, and from
 * refreshGameLayout on size changes while it is hidden.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserRoom;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class AutoJumpManager extends LogoManager implements VertRoomCallback.AutoJumpCallback {
    private UserRoom roomInfo;
    /**
     * Last small flag passed to applyFullScreenLayout; setHidden reads it to pick the logo
     * margins.
     */
    private boolean isSmall;
    private android.content.Context hostContext;
    /**
     * While true, the base full-screen layout is skipped and the logo is laid out by
     * refreshGameLayout instead.
     */
    private boolean hidden;
    private int logoTopMargin;

    private android.view.View rootView;
    android.webkit.WebView webView;

    @Override
    protected void applyFullScreenLayout(boolean small) {

        this.isSmall = small;
        // The base layout is applied only when not hidden. The bottom-line colour below is still
        // set in small mode either way.
        if(!hidden){
            super.applyFullScreenLayout(small);
        }

        if(small){
            rootView.findViewById(R.id.bottom_line).setBackgroundColor(hostContext.getResources().getColor(R.color.kk_4cffffff));
        }
    }

    public AutoJumpManager(android.content.Context context, android.view.View rootView){
        super(rootView);
        this.rootView = rootView;
        this.hostContext = context;
    }

    @Override
    public void onRoomInfo(GiftListInfo info) {
        super.onRoomInfo(info);
        if (!this.isManagerShown()) {
            return;
        }
        if (com.galmeto.kkcommon.util.CommonUtil.isLoginBlackShowing()) {
            return;
        }
        if(AppSettings.getInstance().isVisitor()){
            String canShowToast = com.galmeto.kkcommon.db.ConfigMap.getInstance().
                        getValue(com.galmeto.kkbasiclib.TagConstants.VisitorKeys.canShowVisitorKey);
            // The prompt flag must be exactly "true". It is set to "false" right after the check
            // even when no nickname is stored, so the prompt is offered at most once per time the
            // flag is set.
            if(!TextUtils.isEmpty(canShowToast) && canShowToast.equals("true")){
                String nickName = com.galmeto.kkcommon.db.ConfigMap.getInstance().
                        getValue(com.galmeto.kkbasiclib.TagConstants.VisitorKeys.visitorNameKey);
                if(!TextUtils.isEmpty(nickName)){
                    runOnMainThread(() -> {
                        showVisitorToast(hostContext, nickName, info);
                    });
                }
                com.galmeto.kkcommon.db.ConfigMap.getInstance().putValue(com.galmeto.kkbasiclib.TagConstants.VisitorKeys.canShowVisitorKey, "false");
            }

        }
        // removeExtra takes the address out of the extras, so the same page is not opened again on
        // a later room-info call. The value is cast to String when the delayed task runs.
        Object object = KKCommonApplication.getInstance().removeExtra(
            com.galmeto.kkbasiclib.BasicLibUtils.PrefKeys.autoJumpWeb);
        if (null != object) {
            mainHandler.postDelayed(() -> {
                showWebPage((String) object);
            }, 10000);
        }
    }

    private void showWebPage(String url) {
        // The ViewStub can be inflated only once, so the WebView is built on the first call and
        // reused on every later call.
        if (webView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.activity_auto_jump);
            View autoView = viewStub.inflate();
            webView = autoView.findViewById(R.id.web_view_auto);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The default client returns false, so links load inside this WebView rather
                    // than being handed to another app.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }

        webView.loadUrl(url);
    }

    private void showVisitorToast(Context context, String nickName, GiftListInfo info) {
        // The dialog always uses hostContext, not the context argument. Both buttons report a page
        // event; only the positive one opens login with the room source.
        new CommonDialog.Builder(hostContext).
                setTitle(nickName).
                setMessageRes(R.string.kk_visitor_change_name).setPositiveButtonRes(R.string.kk_to_modify, v -> {
                    CommonUtil.openLoginPage(hostContext, info.getRoomSource());
                    RemarkReporter.insertNormalPage(hostContext, "300", "228");
                }).
                setNegativeButtonRes(R.string.kk_s_i_know,
                        v -> {
                            RemarkReporter.insertNormalPage(hostContext, "300", "229");
                        }).build().
                show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onPageIndexChanged(int value) {

    }

    @Override
    public void onUserChanged(long userId) {
        this.roomInfo = AppSettings.getInstance().getUserRoom(userId);
    }

    @Override
    public void setHidden(boolean hide) {
        this.hidden = hide;
        // Only showing the logo again changes its layout here. Hiding it leaves the current layout
        // until refreshGameLayout runs on a size change.
        if(!hidden && logoView!=null){
            // Scale is reset to 1 to undo the scaling that refreshGameLayout applies while hidden.
            logoView.setScaleX(1f);
            logoView.setScaleY(1f);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)
                    logoView.getLayoutParams();

            // Small mode puts the logo 50dp from the top and normal mode 93dp; both keep a 10dp
            // right margin.
            if(isSmall){
                logoParams.topMargin = CommonUtil.dpToPx(50);
                logoParams.rightMargin = CommonUtil.dpToPx(10);
            }else{
                logoParams.topMargin = CommonUtil.dpToPx(93);
                logoParams.rightMargin = CommonUtil.dpToPx(10);
            }
            logoView.setLayoutParams(logoParams);
        }
    }

    // Scales the logo to the screen ratio and offsets it for the game layout.
    private void refreshGameLayout() {
        if (logoView != null) {
            com.galmeto.kkcommon.screen.ScreenLayout layoutType = com.galmeto.kkcommon.screen.ScreenLayout.TYPE_VERT_GAME;
            // Layout is skipped while the screen layout is marked dirty.
            if (!com.galmeto.kkcommon.screen.ScreenLayout.dirty) {
                if(logoView.getVisibility() != View.VISIBLE) {
                    logoView.setVisibility(View.VISIBLE);
                }
                logoTopMargin = CommonUtil.dpToPx(50);
                int right = CommonUtil.dpToPx(10);
                float scale = CommonUtil.getScreenRatio();
                logoView.setScaleX(scale);
                logoView.setScaleY(scale);
                RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)
                        logoView.getLayoutParams();
                // Scaling happens around the view's centre, which is the default pivot, so a
                // scaled view sits (1 - scale) / 2 of its size inside its bounds; that amount is
                // subtracted to keep the visible edge in place. Example: if 50dp is 150 px, scale
                // is 0.8, getDp75 is 225 px and the height is 90 px, then 120 + 225 - 9 gives 336.
                logoParams.topMargin = (int) ((logoTopMargin * scale) + CommonUtil.getDp75() -
                        logoView.getHeight() * (1 - scale) / 2);
                logoParams.rightMargin =
                        (int) ((right * scale) + CommonUtil.getDp10() - (1 - scale) * logoView.getWidth() / 2);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Size changes relayout the logo only while hidden; otherwise the base class handles them
        // alone.
        if (hidden) {
            refreshGameLayout();
        }
    }
}
