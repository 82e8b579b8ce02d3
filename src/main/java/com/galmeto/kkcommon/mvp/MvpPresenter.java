package com.galmeto.kkcommon.mvp;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Presenter side of a screen. BaseMvpActivity calls attachContext and onCreate, then attachView;
 * on destroy detachView, then onDestroy. The view is held weakly, so getView() may return null
 * once the screen is gone; isViewAttached() tells.
 */
public class MvpPresenter<V extends MvpView> {

    protected Context context;

    private WeakReference<V> viewRef;

    public void attachContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    /**
     * Starts the presenter's requests; subclasses register their listeners in onStartRequest.
     */
    public void onCreate() {
        onStartRequest();
    }

    /**
     * Stops the requests started in onCreate and drops the context.
     */
    public void onDestroy() {
        onStopRequest();
        context = null;
    }

    public void onStartRequest() {
    }

    public void onStopRequest() {
    }
}
