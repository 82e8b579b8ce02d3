package com.galmeto.complib.router;

/**
 * 页面的参数注入类（类名为 页面类名 + "$$Router$$Autowired"）实现的接口。
 */
public interface IAutowired {
    void inject(Object target);
}
