package com.galmeto.analytics;

/**
 * 统计数据的上传方式
 */
public enum UploadMode {
    /**
     * 缓存的事件每隔一段时间持续上传
     */
    constantly
}
