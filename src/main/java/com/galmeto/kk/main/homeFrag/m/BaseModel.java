/*
 * Holds the view and Android context a model works with; both stay null until their setters run,
 * so the getters return null before that.
 */
package com.galmeto.kk.main.homeFrag.m;

import android.content.Context;

import com.galmeto.kkcommon.mvp.MvpView;

public abstract class BaseModel<V extends MvpView> {

    protected V view;

    protected Context context;

    public void setView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
