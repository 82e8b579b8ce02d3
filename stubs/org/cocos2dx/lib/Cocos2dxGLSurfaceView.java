package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (Cocos2dxGLSurfaceView): a GLSurfaceView that runs
 * the stand-in renderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    private Cocos2dxRenderer cocos2dxRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        cocos2dxRenderer = renderer;
        setRenderer(renderer);
    }
}
