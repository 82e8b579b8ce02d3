/*
 * Injects route parameters into an object by loading a class named after the object's runtime
 * class plus the suffix, creating it as an IAutowired and calling inject. Injectors are cached per
 * class name under a lock on the map, so each is created once. A missing class or a class of the
 * wrong type throws out of autowire and nothing is cached.
 */
package com.galmeto.complib.service;

import com.galmeto.complib.router.IAutowired;

import java.util.HashMap;

/**
 * 按类名加载 页面类名 + "$$Router$$Autowired" 注入类，用过的注入类缓存起来。
 */
class AutowiredServiceImpl implements AutowiredService {

    private static final String SUFFIX = "$$Router$$Autowired";

    private static AutowiredServiceImpl instance;

    private final HashMap<String, IAutowired> injectors = new HashMap<>();

    static synchronized AutowiredServiceImpl getInstance() {
        if (instance == null) {
            instance = new AutowiredServiceImpl();
        }
        return instance;
    }

    @Override
    public void autowire(Object instance) throws Exception {
        String className = instance.getClass().getName();
        IAutowired injector;
        synchronized (injectors) {
            injector = injectors.get(className);
            if (injector == null) {
                injector = (IAutowired) Class.forName(className + SUFFIX).newInstance();
                injectors.put(className, injector);
            }
        }
        // inject runs outside the lock, so injections into different objects can overlap.
        injector.inject(instance);
    }
}
