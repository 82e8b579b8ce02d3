/*
 * Declares the parameter-injection service and a singleton Factory whose create always returns the
 * one shared AutowiredServiceImpl, so every caller shares its injector cache.
 */
package com.galmeto.complib.service;

/**
 * 给页面注入路由参数。Factory 创建的实现按页面类名找到它的 $$Router$$Autowired 注入类。
 */
public interface AutowiredService {

    /**
     * 找不到注入类时抛出异常
     */
    void autowire(Object instance) throws Exception;

    class Factory {
        private static final Factory instance = new Factory();

        public static Factory getInstance() {
            return instance;
        }

        public AutowiredService create() {
            return AutowiredServiceImpl.getInstance();
        }
    }
}
