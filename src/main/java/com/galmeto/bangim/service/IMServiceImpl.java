package com.galmeto.bangim.service;

import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.compservice.im.IMService;

/**
 * im模块对外服务：登录与切换账号时的清理
 */
public class IMServiceImpl implements IMService {

    @Override
    public void login(long userId) {
        ImLoginManager.getInstance().login(userId);
    }

    /**
     * 切换账号：登出当前 IM 账号，登出成功后清除本地数据
     */
    @Override
    public void clearByChangeAccount() {
        ImLoginManager.getInstance().logout();
    }
}
