/*
 * Maps URI paths of one host to activity classes and starts them. verifyUri checks the host before
 * anything else, and only then fills the tables, once, through ensureMap, so a subclass's initMap
 * runs on the first URI whose host matches. openUri reuses verifyUri, looks the class up by path,
 * and builds an explicit Intent whose extras are the query parameters as strings, followed by the
 * bundle's entries.
 */
package com.galmeto.complib.router.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 一个组件的页面路由：routeMapper 把路径映射到页面类，paramsMapper 记录页面接受的参数。
 * 子类在 initMap 里填这两个表。
 */
public abstract class BaseCompRouter {

    protected HashMap<String, Class> routeMapper = new HashMap<>();

    protected HashMap<Class, HashMap<String, Integer>> paramsMapper = new HashMap<>();

    /**
     * Set only after initMap returns inside the synchronized ensureMap, so the maps are filled
     * once even when several threads verify at the same time.
     */
    private boolean initialized = false;

    /**
     * 这个路由处理的 uri host
     */
    public abstract String getHost();

    public void initMap() {
    }

    private synchronized void ensureMap() {
        if (!initialized) {
            initMap();
            initialized = true;
        }
    }

    public boolean verifyUri(Uri uri) {
        if (uri == null || !getHost().equals(uri.getHost())) {
            return false;
        }
        ensureMap();
        return routeMapper.containsKey(uri.getPath());
    }

    /**
     * 打开 uri 对应的页面。query 里的参数以字符串放进 intent，bundle 里的参数一并带上。
     */
    public boolean openUri(Context context, Uri uri, Bundle bundle) {
        if (context == null || !verifyUri(uri)) {
            return false;
        }
        Class target = routeMapper.get(uri.getPath());
        Intent intent = new Intent(context, target);
        for (String key : uri.getQueryParameterNames()) {
            intent.putExtra(key, uri.getQueryParameter(key));
        }
        if (bundle != null) {
            // putExtras runs after the query loop, so a bundle key that also appears in the query
            // replaces the string value.
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
