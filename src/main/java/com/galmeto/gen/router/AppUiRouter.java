package com.galmeto.gen.router;

import com.galmeto.complib.router.ui.BaseCompRouter;
import com.galmeto.kk.main.TestActivity;

import java.util.HashMap;

/**
 * 主程序的UI部分路由
 */

public class AppUiRouter extends BaseCompRouter {
    @Override
    public String getHost() {
        return "app";
    }

    @Override
    public void initMap() {
        super.initMap();

        routeMapper.put("/test", TestActivity.class);
        // The info parameter of TestActivity, declared with the same value 8 as MeshowUiRouter's
        // identify.
        paramsMapper.put(TestActivity.class, new HashMap<String, Integer>() {{
           put("info", 8);
        }});
    }
}
