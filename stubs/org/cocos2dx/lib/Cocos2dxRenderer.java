package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the cocos2d-x engine's GL renderer (Cocos2dxRenderer). It draws nothing: it keeps
 * the surface state and tells its listener when the GL surface is made.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    public enum SurfaceState {
        NONE, CREATING, CREATED, DESTROYING
    }

    public interface SurfaceViewListener {
        void onSurfaceViewCreated();

        void onSurfaceViewDestroyed();
    }

    private final GiftPlayCenter.ViewModel displayModel;
    private volatile SurfaceState surfaceState = SurfaceState.NONE;
    private SurfaceViewListener surfaceViewListener;

    public Cocos2dxRenderer(GiftPlayCenter.ViewModel displayModel) {
        this.displayModel = displayModel;
    }

    public SurfaceState getSurfaceState() {
        return surfaceState;
    }

    public void setSurfaceState(SurfaceState surfaceState) {
        this.surfaceState = surfaceState;
    }

    public SurfaceViewListener getSurfaceViewListener() {
        return surfaceViewListener;
    }

    public void setSurfaceViewListener(SurfaceViewListener surfaceViewListener) {
        this.surfaceViewListener = surfaceViewListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (surfaceViewListener != null) {
            surfaceViewListener.onSurfaceViewCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Empty here, while cocos2d-x's renderer runs the native engine's render step each frame and
     * passes surface size changes to the engine in onSurfaceChanged.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
