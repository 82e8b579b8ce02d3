/*
 * Base for a gold-task page that builds its content view and presenter lazily. The model T is
 * created in the constructor, and the presenter K is created from the inflated view on the first
 * createView call. The visible flag is cached, so a setVisibleState call made before createView
 * still reaches the presenter once it exists. Lifecycle and release calls go to the presenter only
 * when it exists, and release also resets the model.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseGoldTaskView<T extends TaskModelBase, K extends TaskViewBase> implements GoldTaskView {

    public Context context;
    public LayoutInflater inflater;

    private boolean visible;
    protected boolean loaded = false;
    public View contentView;
    public K presenter;
    public T model;
    private boolean paused;

    public BaseGoldTaskView(Context context){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // createModel is called from the base constructor, so fields declared in a subclass are
        // not yet initialized when the subclass implementation runs.
        model = createModel();
    }

    @Override
    public View createView() {
        // Only the first call inflates the view and creates the presenter; later calls return the
        // same view, so each instance has one presenter.
        if (contentView == null) {
            contentView = createContentView(inflater);
            presenter = createPresenter(contentView);
            // Passes on the visibility recorded by any setVisibleState call made before the view
            // existed.
            presenter.setSelected(visible);
        }
        return contentView;
    }

    @Override
    public void setVisibleState(boolean visible, boolean animation) {
        this.visible = visible;
        if (presenter != null) {
            presenter.setSelected(this.visible);
        }
    }

    @Override
    public void onResume() {
        paused = false;
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        if (presenter != null) {
            presenter.onStart();
        }
    }

    public void onShow() {
    }

    public void onShown(){
        onShow();
    }

    @Override
    public void release() {
        if (model != null) {
            model.reset();
        }
        if (presenter != null) {
            presenter.onInit();
        }
    }

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract K createPresenter(View view);

    protected abstract T createModel();
}
