package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (Cocos2dxGLSurfaceView): a GLSurfaceView that runs
 * the stand-in renderer. A host that makes no surface for a view (Robolectric) never tells the
 * engine its surface is there, so once in a window the stand-in does what the system and the
 * engine's GL thread would: the surface state goes to CREATED and the renderer hears
 * onSurfaceCreated (which tells its listener, the gift player, to play what it holds).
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (cocos2dxRenderer != null && cocos2dxRenderer.getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATING) {
                cocos2dxRenderer.setSurfaceState(Cocos2dxRenderer.SurfaceState.CREATED);
                cocos2dxRenderer.onSurfaceCreated(null, null);
            }
        });
    }
}
