package com.galmeto.complib.applike;

/**
 * 组件的生命周期：onCreate 时注册自己的路由和服务，onStop 时移除。
 */
public interface IAppLike {
    void onCreate();

    void onStop();
}
