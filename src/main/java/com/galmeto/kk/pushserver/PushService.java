package com.galmeto.kk.pushserver;

/**
 * 个推推送服务，运行在 ":pushservice" 进程；推送的收发由 SDK 的服务完成。
 */
public class PushService extends com.igexin.sdk.PushService {
}
