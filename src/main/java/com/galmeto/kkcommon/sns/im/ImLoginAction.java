/*
 * Predicate that acts only when passed true: it looks up the IM service through the Router by its
 * simple class name and, if found, logs in with the stored self id. It always returns false, and a
 * null argument throws on unboxing.
 */
package com.galmeto.kkcommon.sns.im;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.im.IMService;
import com.galmeto.kkcommon.CommonSetting;

/**
 * 执行 IM 登录
 */
public class ImLoginAction implements BooleanPredicate {

    @Override
    public boolean test(Boolean aBoolean) {
        if (aBoolean) {
            IMService imService = (IMService) Router.getInstance().getService(IMService.class.getSimpleName());
            if (imService != null) {
                imService.login(CommonSetting.getInstance().getSelfId());
            }
        }
        return false;
    }
}
