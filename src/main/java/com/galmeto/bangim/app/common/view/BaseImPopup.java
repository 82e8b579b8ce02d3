package com.galmeto.bangim.app.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.app.common.BlackListManager;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.kkbasiclib.ui.TitleBar;

/**
 * 私信设置弹窗基类，作为 RoomPopup 的内容显示。删除按钮屏蔽对方或取消屏蔽，点击其余区域打开对方资料。
 * As a TitleBar it reports the popup's width (getTitleColor), height (getRightTextColor) and
 * animation style (getBackgroundColor), the way RoomPopup reads them.
 */
public abstract class BaseImPopup implements TitleBar {

    protected Context context;
    protected String id;
    private View barView;
    private DismissListener dismissListener;
    private ActionListener actionListener;
    private boolean fromExternal;

    public interface DismissListener {
        void onDismiss();
    }

    public interface ActionListener {
        /**
         * @param flag true 为已屏蔽对方
         */
        void onAdjustForKeyboard(boolean flag);

        void onDismissRequested();

        void onShowChat();

        void onUserClicked(Context ctx, ImUserInfo t);
    }

    /**
     * @param id 对方 im id
     */
    public BaseImPopup(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public abstract ImUserInfo getDataSource();

    public abstract int getLayoutId();

    public abstract int getDeleteButtonId();

    public abstract int getThemeId();

    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * true 表示从私信以外的页面打开，此时打开对方资料后不关闭弹窗
     */
    public void setFromExternal(boolean fromExternal) {
        this.fromExternal = fromExternal;
    }

    @Override
    public View getBarView() {
        if (barView == null) {
            barView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            barView.setOnClickListener(v -> {
                if (actionListener != null && getDataSource() != null) {
                    actionListener.onUserClicked(context, getDataSource());
                    if (!fromExternal)
                        actionListener.onDismissRequested();
                }
            });
            barView.findViewById(getDeleteButtonId()).setOnClickListener(v -> toggleShield());
        }
        return barView;
    }

    private void toggleShield() {
        BlackListManager.BlackListCallback callback = new BlackListManager.BlackListCallback() {
            @Override
            public void onAddSuccess(String userId) {
                onShieldChanged(true);
            }

            @Override
            public void onAddFailed(String userId) {
            }

            @Override
            public void onRemoveSuccess(String userId) {
                onShieldChanged(false);
            }

            @Override
            public void onRemoveFailed(String userId) {
            }
        };
        if (BlackListManager.getInstance().isBlocked(id)) {
            BlackListManager.getInstance().removeFromBlackList(id, callback);
        } else {
            BlackListManager.getInstance().addToBlackList(id, callback);
        }
    }

    private void onShieldChanged(boolean shielded) {
        if (actionListener != null) {
            actionListener.onDismissRequested();
            actionListener.onShowChat();
            actionListener.onAdjustForKeyboard(shielded);
        }
    }

    /**
     * RoomPopup calls this when the popup is dismissed.
     */
    @Override
    public void recycle() {
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return getWidth();
    }

    @Override
    public int getRightTextColor() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getBackgroundColor() {
        return getThemeId();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }
}
