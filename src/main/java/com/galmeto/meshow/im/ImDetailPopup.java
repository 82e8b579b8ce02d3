/*
 * Adapts an ImDetailView chat screen to the TitleBar interface so it can be hosted as a bar view.
 * Almost every call is forwarded straight to detailView, often to a method with a different name.
 * For example, dismiss hides the keyboard, show clears messages, hide sends pending content and
 * recycle loads live info. Both constructors build the view at once and enable live mode; only one
 * wires a dismiss callback. setFooter must be called before getBarView, which is where the footer
 * is handed to the view.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.BaseImPopup;
import com.galmeto.bangim.app.common.view.CloseCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ImDetailPopup implements TitleBar {
    public static final String TAG = ImDetailPopup.class.getSimpleName();

    protected String chatId;
    protected ImDetailView detailView;
    protected CloseCallback footer;

    private ValueConsumer<UserRecord> dataListener;
    private Context context;
    private BaseImPopup.ActionListener dialogListener;

    /**
     * Use this form when the hosting popup needs to be told about dismissal from inside the detail
     * view.
     */
    public ImDetailPopup(String targetId, Context context, ImDetailView.DismissCallback callback) {
        this.chatId = targetId;
        this.context = context;
        detailView = new ImDetailView(this.context, this.chatId);
        detailView.setDismissCallback(callback);
        detailView.setLiveEnabled(true);
    }

    public ImDetailPopup(String targetId, Context context) {
        this.chatId = targetId;
        this.context = context;
        detailView = new ImDetailView(this.context, this.chatId);
        detailView.setLiveEnabled(true);
    }

    /**
     * The listener is stored and passed to the view at once, so it only affects views that exist
     * when it is set.
     */
    public void setDataListener(ValueConsumer<UserRecord> dataListener) {
        this.dataListener = dataListener;
        if (detailView != null)
            detailView.setUserDataListener(this.dataListener);
    }

    public void setFocusable(boolean focusable) {
        if (detailView != null)
            detailView.setLiveEnabled(focusable);
    }

    public void setDisplayMode(BaseImDetailView.DisplayMode displayMode) {
        detailView.setDisplayMode(displayMode);
    }

    public void setAdjustForKeyboard(boolean enabled) {
        detailView.showSystemTip(enabled);
    }

    public void dismiss() {
        detailView.hideKeyboard();
    }

    @Override
    public View getBarView() {
        // Hands over the footer set by setFooter; setting the footer after this call does not
        // reach the view.
        detailView.setCallback(footer);
        return detailView.getRootView();
    }

    public void show() {
        detailView.clearMessages();
    }

    public void hide() {
        detailView.sendPending();
    }

    public void hideRightButton() {
        detailView.initLiveEntry();
    }

    public void setDialogListener(BaseImPopup.ActionListener listener) {
        this.dialogListener = listener;
    }

    public void setRightButtonListener(ImDetailView.RightButtonListener listener) {
        detailView.setRightButtonListener(listener);
    }

    public void setFooter(CloseCallback closeCallback) {
        footer = closeCallback;
    }

    @Override
    public void recycle() {
        detailView.loadLiveInfo();
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        int statusBarHeight = CommonUtil.hasSmartBar() ? AppEnvironment.statusBarHeight : 0;
        // Returns a pixel height, not a drawable id: the long screen side minus 160 dp, minus the
        // status bar only on smart-bar devices. Example: 1920 px side at density 3 gives 1920 -
        // 480 = 1440. It gives 1368 if a 72 px status bar is subtracted.
        return AppEnvironment.screenMaxSide - (int) (160.0F * AppEnvironment.screenDensity) - statusBarHeight;
    }

    @Override
    public int getTitleColor() {
        return Color.WHITE;
    }

    @Override
    public int getRightTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getBackgroundColor() {
        // Returns a style resource id rather than a color value.
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }


    /**
     * Passed through only while detailView exists.
     */
    public void onActivityResult(long contextHash, int requestCode, Intent data) {
        if (detailView != null) {
            detailView.onActivityResult(contextHash, requestCode, data);
        }
    }

    public void setKeyboardVisible(boolean shown, int height) {
        if (detailView != null) {
            detailView.onPanelToggled(shown, height);
        }
    }

    public void setUserInfo(GiftListInfo user) {
        if (detailView != null)
            detailView.onRoomInfoChanged(user);
    }
}
