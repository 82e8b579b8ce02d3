/*
 * Sends "KKComp" URIs to per-host BaseCompRouter instances held in one process-wide singleton.
 * registerUI builds a generated class name from the host, creates that class by reflection and
 * stores it under the host. openUri accepts a string or a parsed Uri, checks the scheme without
 * regard to case, and fetches the router for the URI host under the instance lock. It then lets
 * that router open the page outside the lock. A host must be registered before its URIs open, and
 * unregisterUI drops it again.
 */
package com.galmeto.complib.router.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * 组件间的页面跳转："KKComp://host/path?key=value"。每个组件用 registerUI(host) 注册它的
 * com.galmeto.gen.router.{Host}UiRouter，openUri 交给 host 对应的路由打开页面。
 */
public class UIRouter {

    private static final String TAG = "UIRouter";

    public static final String SCHEME = "KKComp";

    private static final String ROUTER_PACKAGE = "com.galmeto.gen.router.";

    /**
     * volatile so that the double-checked locking in getInstance hands every thread a fully
     * constructed instance.
     */
    private static volatile UIRouter instance;

    private final HashMap<String, BaseCompRouter> routers = new HashMap<>();

    private UIRouter() {
    }

    public static UIRouter getInstance() {
        if (instance == null) {
            synchronized (UIRouter.class) {
                if (instance == null) {
                    instance = new UIRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 按 host 找到生成的路由类并登记；没有这个类的组件只记一条日志
     */
    public synchronized void registerUI(String host) {
        // A host that is already registered keeps its router, so registering twice never replaces
        // it.
        if (TextUtils.isEmpty(host) || routers.containsKey(host)) {
            return;
        }
        // Only the first character is upper-cased: host "app" yields
        // com.galmeto.gen.router.AppUiRouter, and "myComp" yields ...MyCompUiRouter.
        String className = ROUTER_PACKAGE + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "UiRouter";
        try {
            // Any failure, such as a missing class, a class of the wrong type or no usable no-arg
            // constructor, is caught below and leaves the host unregistered.
            BaseCompRouter router = (BaseCompRouter) Class.forName(className).newInstance();
            routers.put(host, router);
        } catch (Exception e) {
            Log.w(TAG, "no ui router for " + host + ": " + e);
        }
    }

    public synchronized void unregisterUI(String host) {
        if (host != null) {
            routers.remove(host);
        }
    }

    public boolean openUri(Context context, String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return openUri(context, Uri.parse(url), bundle);
    }

    public boolean openUri(Context context, Uri uri, Bundle bundle) {
        if (uri == null || !SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        BaseCompRouter router;
        // Only the lookup holds the lock; the page is opened unlocked.
        synchronized (this) {
            router = routers.get(uri.getHost());
        }
        if (router == null) {
            Log.w(TAG, "no router registered for " + uri);
            return false;
        }
        return router.openUri(context, uri, bundle);
    }
}
