/*
 * Static bridge between Java and a native engine that plays gift animations and a face dance game
 * on one GL surface view. initCenter builds the view and renderer and resets the ID counter and
 * listener map. createGiftAnimate then issues an ID, stores its listener and queues scene creation
 * on the GL thread; the scene is only built if the surface state is CREATED when that task runs.
 * The on* methods forward game events to the listener given to beginGame, and the *WithAnimateID
 * methods look up listeners by ID and call them through glView.post. destroyCocos2d queues native
 * teardown and then clear() resets all static state.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import org.cocos2dx.lib.Cocos2dxRenderer.SurfaceViewListener;

import java.util.HashMap;

public class GiftPlayCenter {
    private static final String TAG = GiftPlayCenter.class.getSimpleName();
    /**
     * Null before initCenter and after clear(). initManager(int) and the *WithAnimateID methods
     * read it without a check, so they need initCenter to have run.
     */
    static private Cocos2dxGLSurfaceView glView ;
    public static Cocos2dxRenderer renderer;
    /**
     * Reset to 0 by initCenter and pre-incremented by createGiftAnimate, so the first ID is 1.
     * destroyCocos2d also increments it, so after IDs 1 and 2, a destroy and a new init-free
     * create would give 4.
     */
    private static int animationId;
    /**
     * Maps animation ID to listener; every access synchronizes on the map itself. Entries are
     * never removed one by one, only cleared in bulk by initCenter and clear().
     */
    static private HashMap<Integer,GiftPlayListener> callBacks= new HashMap<>();

    public static  native void initManager(int mID, int rect[]);

    // 询问版本
    public static native int getVersion(String path);

    /**
     * Passes a rect covering the whole view: {0, 0, width, height}.
     */
    public static void initManager(int mID){
        int rect[] = new int[]{0,0,glView.getWidth(),glView.getHeight()};
        initManager(mID,rect);
    }

    public static native void beginGame(String skinPath,String jsonPath,String asrPath,float timeRange);

    public static native void nativeDestoryCocos2d();

    /**
     * Set by beginGame, and cleared by destroyGame and by onScoreResult once the game reports it
     * is over.
     */
    private static FaceDanceListener s_faceDanceListener;

    /**
     * The listener is dropped before the native call, so events raised during teardown reach
     * nobody.
     */
    public static void destroyGame(){
        Log.d(TAG,"destroyGame");
        s_faceDanceListener = null;
        nativeDestoryCocos2d();
    }

    public interface FaceDanceListener{
        void onScoreResult(int score,int combo,boolean isOver);
        void onStartMusic(String asrPath);
        void onEndMusic(String asrPath);
        void onPlayEffect(String resIndex);
        void onBeginGame();
        void onCrazyTimeBegin();
    }

    /**
     * When boolOver is true the listener still gets this last result, then is dropped, so later
     * events are ignored until beginGame sets a new one.
     */
    public static  void onScoreResult(int score,int combo,boolean boolOver){
            Log.d(TAG,"onScoreResult score->"+score+"  --combo->"+combo);
        if (s_faceDanceListener != null ){
            s_faceDanceListener.onScoreResult(score,combo, boolOver);
        }
        if (boolOver){
            s_faceDanceListener = null;
        }
    }

    public static void onStartMusic(String asrPath){
        Log.d(TAG,"onStartMusic path->"+asrPath);
        if (s_faceDanceListener != null){
            s_faceDanceListener.onStartMusic(asrPath);
        }
    }

    public static void onEndMusic(String asrPath){
        Log.d(TAG,"onEndMusic path->"+asrPath);
        if (s_faceDanceListener != null){
            s_faceDanceListener.onEndMusic(asrPath);
        }

    }

    public static void onPlayEffect(String resIndex){
        Log.d(TAG,"onPlayEffect path->"+resIndex);
        if (s_faceDanceListener != null){
            s_faceDanceListener.onPlayEffect(resIndex);
        }
    }

    /**
     * The native call runs before the listener is stored, so any event raised inside it reaches
     * the previous listener, or none.
     */
    public static void beginGame(String skinPath,String jsonPath,String asrPath,float timeRange,FaceDanceListener listener){
        Log.d(TAG,"beginGame music->"+asrPath);
        beginGame(skinPath,jsonPath,asrPath,timeRange);
        s_faceDanceListener = listener;
    }

    public static native void endGame();

    public static  void onCrazyTimeBegin(){
        Log.d(TAG,"onCrazyTimeBegin");
        if (s_faceDanceListener != null){
            s_faceDanceListener.onCrazyTimeBegin();
        }
    }

    public static void onBeginGame(){
        Log.d(TAG,"onBeginGame");
        if (s_faceDanceListener != null){
            s_faceDanceListener.onBeginGame();
        }
    }

    /**
     * The listener is read under the lock but called later on the UI thread. It stays in the map,
     * so a second finish for the same ID calls it again. An unknown ID posts a task that does
     * nothing.
     */
    public static void finishCallBackWithAnimateID(final int mID){
        final GiftPlayListener curCallBack;
        synchronized (callBacks) { curCallBack = callBacks.get(mID); }

        glView.post(()-> {
            if(curCallBack != null){
                curCallBack.onGiftPlayEnd();
            }
        });


    }
    
    public static void notifyCallBackWithAnimateID(final int mID,final String atName){
        Log.d(TAG,"xyz data:"+atName );
        final GiftPlayListener curCallBack;
        synchronized (callBacks) { curCallBack = callBacks.get(mID); }
        glView.post(()-> {
            if (curCallBack != null) {
                curCallBack.onNotify(atName);
            }
        });
    }
    
    public static native void createSWFScene(String path,int mID,int animateID);
    public static native void createGifScene(String path,int mID,int animateID);
    public static native void createSpineScene(String path,String skin,int mID,int animateID,int rect[]);
    public static native void createSequenceScene(String path,int mID,int animateID);
    public static native void create3dScene(String path,int mID,int animateID);
    public static native void removeAnimateNodeById(int mID);
    public static native void changeState(String state,int mID);
    public static native void changeSkin(String skinName,int mID);

    /**
     * The state is set after createGLSurfaceView because setSurfaceState writes to the renderer
     * that method creates; it moves to CREATED only when the surface callback fires.
     */
    public static  void initCenter(Context mContext, SurfaceViewListener listener,ViewModel model) {
        animationId = 0;
        synchronized (callBacks) { callBacks.clear(); }
        createGLSurfaceView(mContext,listener,model);
        setSurfaceState(Cocos2dxRenderer.SurfaceState.CREATING); // 创建中
    }

    /**
     * Teardown runs on the GL thread: native destroy first, then a UI-thread post that notifies
     * the renderer's surface listener and calls clear(). The given listener is called on the GL
     * thread right after that post, so it can run before clear(). With no view, nothing is queued
     * and the listener is never called.
     */
    public static void destroyCocos2d(final DestroyCocos2dListener destroyCocos2dListener){
        animationId++;
        if (getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {
            setSurfaceState(Cocos2dxRenderer.SurfaceState.DESTROYING); // 销毁中
        }
        if (null != glView) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDestoryCocos2d();
                    Log.d(TAG," GiftPlayCenter.nativeDestoryCocos2d();");
                    if (null != glView) {
                        glView.post(()->{
                            if (getRenderer() != null && getRenderer().getSurfaceViewListener() != null){
                                getRenderer().getSurfaceViewListener().onSurfaceViewDestroyed();
                            }
                            clear();
                        });
                    }
                    if (destroyCocos2dListener != null){
                        destroyCocos2dListener.onCocosDestroyed();
                    }
                }
            });
        }
    }

    @Deprecated
    public  static void destroyCocos2d() {
        destroyCocos2d(null);
    }


    @Deprecated
    public static void cocosEnded(){
        Log.d(TAG," cocosEnded");
    }

    /**
     * Returns null when there is no view. Otherwise the listener is registered before creation is
     * queued, and the handle is returned even if the surface turns out not to be CREATED when the
     * task runs. In that case no scene is built and the listener stays in the map.
     */
    public static GiftPlayHandler createGiftAnimate(GiftAnimationType type,String path,int rectType,String skin,GiftPlayListener playListener){
        if (null == glView) {
            return null;
        }
        ++animationId;
        if (playListener != null) {
            synchronized (callBacks) { callBacks.put(animationId, playListener); }
        }
        // A fixed copy for the lambdas, since animationId keeps changing with later calls.
        final int mID = animationId;
        // Each method reads glView when called, so after clear() the handle does nothing. The
        // native call runs on the GL thread.
        final GiftPlayHandler nodeIDWithAnimateID = new GiftPlayHandler() {
            @Override
            public void cancelGiftAnimation() {
                if (glView != null) {
                    glView.queueEvent(() -> {
                        removeAnimateNodeById(mID);
                    });
                }
            }

            @Override
            public void changeState(String state) {
                if (glView != null) {
                    glView.queueEvent(() -> {
                        GiftPlayCenter.changeState(state,mID);
                    });
                }
            }

            @Override
            public void changeSkin(String skinPath) {
                if (glView != null) {
                    glView.queueEvent(() -> {
                        GiftPlayCenter.changeSkin(skinPath,mID);
                    });
                }

            }
        };


        // rectType goes into the native mID argument and the animation ID into animateID. SHAPE,
        // PARTICLE and GIF all build a GIF scene; SVGA and UNKNOWN reach default and build
        // nothing.
        glView.queueEvent(()-> {
            if (getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {
                switch (type){
                    case SEQUENCE:
                        createSequenceScene(path,rectType,mID);
                        break;
                    case THREE_DIMENSION:
                        create3dScene(path,rectType,mID);
                        break;
                    case SWF:
                        createSWFScene(path,rectType,mID);
                        break;
                    case SHAPE:
                    case PARTICLE:
                    case GIF:
                        createGifScene(path,rectType,mID);
                        break;
                    case SPINE:
                        // The frame uses the view size as read on the GL thread when this task
                        // runs, not when createGiftAnimate was called.
                        int frame[] = new int[]{0,0,glView.getWidth(),glView.getHeight()};
                        createSpineScene(path,skin,rectType,mID,frame);
                        break;
                    default:
                        break;
                }
            }
        });
        return nodeIDWithAnimateID;
    }

    public static native void changeMode(int model);

    /**
     * Sends the ordinal: NORMAL 0, VR 1, FACE_DANCE 2. Reordering the enum changes what the native
     * side receives.
     */
    public static void changeMode(ViewModel model) {
        changeMode(model.ordinal());
    }

    /**
     * The view is configured fully before it is stored in glView.
     */
    private static void createGLSurfaceView(final Context mContext,SurfaceViewListener listener,ViewModel displayModel) {
            Cocos2dxGLSurfaceView tempGlView = new Cocos2dxGLSurfaceView(mContext);
            // 8 bits each for red, green, blue and alpha, an 8-bit depth buffer and no stencil
            // buffer, matching the RGBA_8888 holder format set below.
            tempGlView.setEGLConfigChooser(8,8,8,8,8,0);
            renderer = new Cocos2dxRenderer(displayModel);
            renderer.setSurfaceViewListener(listener);
            tempGlView.setCocos2dxRenderer(renderer);
            tempGlView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // NORMAL puts the surface above the whole window; the other modes place it as a media
            // overlay.
            if (displayModel == ViewModel.NORMAL) {
                tempGlView.setZOrderOnTop(true);
            } else {
                tempGlView.setZOrderMediaOverlay(true);
            }
               // 根据SurfaceView 的 state 做相应处理
        tempGlView.getHolder().addCallback(new SurfaceHolder.Callback() {
            // This is what lets queued scene creation run, since those tasks check for CREATED.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurfaceState(Cocos2dxRenderer.SurfaceState.CREATED);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(TAG,"GL>>>>surfaceDestroyed");
                setSurfaceState(Cocos2dxRenderer.SurfaceState.NONE);
            }
        });
        glView = tempGlView;
        glView.setOnTouchListener(null);
    }

    public static void hasSound(boolean flag){
        Cocos2dxHelper.hasSound(flag);
    }

    public static void endSound() {
        Cocos2dxHelper.end();
    }

    /**
     * Both methods are called on the UI thread through glView.post; onNotify receives the name
     * passed to notifyCallBackWithAnimateID.
     */
    public interface GiftPlayListener {
        void onNotify(String key);
        void onGiftPlayEnd();
    }

    public interface DestroyCocos2dListener{
        void onCocosDestroyed();
    }

    public enum ViewModel {
        NORMAL,VR,FACE_DANCE;
    }

    public static void initHelper(Context mContext){
        Cocos2dxHelper.init(mContext);
    }

    public static Cocos2dxGLSurfaceView getGLView(){
        return glView;
    }

    /**
     * Afterwards getSurfaceState reports NONE and createGiftAnimate returns null until initCenter
     * runs again.
     */
    public static void clear(){
        synchronized (callBacks) { callBacks.clear(); }
        glView = null;
        renderer = null;
        Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView = null;
    }

    public static Cocos2dxRenderer getRenderer() {
        return renderer;
    }

    /**
     * A null renderer counts as NONE; setSurfaceState is then a no-op.
     */
    public static Cocos2dxRenderer.SurfaceState getSurfaceState(){
        if (getRenderer() == null){
            return Cocos2dxRenderer.SurfaceState.NONE;
        }
        return getRenderer().getSurfaceState();
    }

    public static void setSurfaceState(Cocos2dxRenderer.SurfaceState surfaceState){
            if (getRenderer() != null){
                getRenderer().setSurfaceState(surfaceState);
            }
    }
}
