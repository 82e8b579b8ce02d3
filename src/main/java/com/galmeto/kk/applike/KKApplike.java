/*
 * Registers this module's UI route groups and its service implementations with the shared routers
 * when the app-like starts, and removes the same entries when it stops. Services are keyed by the
 * simple name of their interface, so lookups elsewhere must use that key. onStop must remove
 * exactly the names and groups that onCreate added.
 */
package com.galmeto.kk.applike;

import com.galmeto.bangim.service.IMServiceImpl;
import com.galmeto.complib.applike.IAppLike;
import com.galmeto.complib.router.Router;
import com.galmeto.complib.router.ui.UIRouter;
import com.galmeto.compservice.im.IMService;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.compservice.meshowfragment.MeshowFragmentService;
import com.galmeto.kk.service.KKServiceImpl;
import com.galmeto.meshow.service.MeshowFragmentServiceImpl;

public class KKApplike implements IAppLike {

    @Override
    public void onCreate() {
        UIRouter.getInstance().registerUI("app");

        Router.getInstance().addService(KKService.class.getSimpleName(), new KKServiceImpl());

        UIRouter.getInstance().registerUI("meshow");
        UIRouter.getInstance().registerUI("common");
        UIRouter.getInstance().registerUI("meshowpush");

        Router.getInstance().addService(MeshowFragmentService.class.getSimpleName(),new MeshowFragmentServiceImpl());

        //im模块实现类
        Router.getInstance().addService(IMService.class.getSimpleName(), new IMServiceImpl());
    }

    @Override
    public void onStop() {
        UIRouter.getInstance().unregisterUI("app");
        UIRouter.getInstance().unregisterUI("meshow");
        UIRouter.getInstance().unregisterUI("common");
        UIRouter.getInstance().unregisterUI("meshowpush");

        // Removal uses the same simple-name keys as addService in onCreate, so renaming an
        // interface changes both sides together.
        Router.getInstance().removeService(KKService.class.getSimpleName());
        Router.getInstance().removeService(MeshowFragmentService.class.getSimpleName());
        Router.getInstance().removeService(IMService.class.getSimpleName());
    }
}
