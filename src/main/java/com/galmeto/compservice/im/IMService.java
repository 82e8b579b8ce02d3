package com.galmeto.compservice.im;

/**
 * im模块对外服务，以 IMService 的类名注册在 Router 上
 */
public interface IMService {

    void login(long userId);

    /**
     * 切换账号时登出并清除本地数据
     */
    void clearByChangeAccount();
}
