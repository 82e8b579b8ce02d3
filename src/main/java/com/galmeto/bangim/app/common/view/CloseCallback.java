package com.galmeto.bangim.app.common.view;

/**
 * 私信界面关闭时的回调
 */
public interface CloseCallback {
    void onClose();
}
