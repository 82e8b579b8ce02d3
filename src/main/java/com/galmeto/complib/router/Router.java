/*
 * Keeps two registries: a static map of IAppLike components, built by reflection from class names
 * and started or stopped on register and unregister, and a per-instance service map. Component
 * calls are static and need no instance. Service calls go through getInstance so that all callers
 * share one map.
 */
package com.galmeto.complib.router;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmeto.complib.applike.IAppLike;

import java.util.HashMap;

public class Router {

    private volatile static Router instance;

    // application 模块注册
    // modular components
    private static HashMap<String, IAppLike> components = new HashMap<>();

    private Router() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built Router,
     * and the locked recheck stops two threads that both saw null from each building one.
     */
    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    /**
     * Empty names and names that are already keys are ignored. The class needs an accessible
     * no-argument constructor. onCreate runs before the put, so if either step throws, the trace
     * is printed and the name stays unregistered.
     */
    public static void registerComponent(@Nullable String className) {
        if (!TextUtils.isEmpty(className) && !components.keySet().contains(className)){
            try {
                IAppLike appLike = (IAppLike)Class.forName(className).newInstance();
                appLike.onCreate();
                components.put(className, appLike);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A registered name gets onStop on the instance created at registration. An unregistered name
     * gets onStop on a fresh reflected instance, and its remove deletes nothing.
     */
    public static void unregisterComponent(@Nullable String className) {
        if (!TextUtils.isEmpty(className)) {
            if (components.keySet().contains(className)) {
                components.get(className).onStop();
                components.remove(className);
            } else {
                try {
                    IAppLike appLike = (IAppLike) Class.forName(className).newInstance();
                    appLike.onStop();
                    components.remove(className);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //app service module use
    private HashMap<String, Object> services = new HashMap<>();

    //App service 注册
    public synchronized void addService(String className, Object object) {
        // A null name or object is ignored, and an existing name has its object replaced.
        if (className != null && object != null) {
            services.put(className, object);
        }
    }

    //获得对应的service
    public synchronized Object getService(String className) {
        if (className == null) {
            return null;
        } else {
            return services.get(className);
        }
    }

    //移除service
    public synchronized void removeService(String className) {
        if (className != null) {
            services.remove(className);
        }
    }

}
