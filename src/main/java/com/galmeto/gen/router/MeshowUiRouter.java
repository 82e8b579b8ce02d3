/*
 * Registers routes under the "meshow" host, where the "/imChatActivity" path opens the IM detail
 * activity with an "identify" parameter paired with the value 8.
 */
package com.galmeto.gen.router;

import com.galmeto.complib.router.ui.BaseCompRouter;
import com.galmeto.meshow.im.MeshowIMDetailActivity;

import java.util.HashMap;

/**
 * 秀场的UI部分路由
 */

public class MeshowUiRouter extends BaseCompRouter {
    @Override
    public String getHost() {
        return "meshow";
    }

    @Override
    public void initMap() {
        super.initMap();

        routeMapper.put("/imChatActivity", MeshowIMDetailActivity.class);
        // Double-brace initialization builds an anonymous HashMap subclass holding only the
        // "identify" entry.
        paramsMapper.put(MeshowIMDetailActivity.class, new HashMap<String, Integer>() {{
           put("identify", 8);
        }});




    }
}
