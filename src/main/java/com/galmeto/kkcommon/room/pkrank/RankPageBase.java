/*
 * Base for a ranking page. The constructor stores the context and only then calls the subclass's
 * createView. A subclass can therefore use context there, but not its own fields, which are
 * assigned only after this constructor returns. It also holds the paging counter, end flag,
 * refresh state and user-select listener that subclasses share.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.view.View;

public abstract class RankPageBase {

    protected Context context;
    protected View rootView;
    protected int page = 1;
    protected boolean endReached = false;
    protected LoadState loadState = LoadState.none;
    protected UserSelectListener listener;

    public RankPageBase(Context context) {
        this.context = context;
        this.rootView = createView();
    }

    public void setListener(UserSelectListener listener) {
        this.listener = listener;
    }

    protected abstract View createView();

    protected abstract void loadData();

    public abstract void release();

    /**
     * Returns null when createView produced no root.
     */
    protected View findChildView(int id) {
        if(rootView != null){
            return rootView.findViewById(id);
        }
        return null;
    }

    public View getRootView() {
        return rootView;
    }

    enum LoadState {
        none,
        refreshing
    }

    public interface UserSelectListener {
        void onUserSelected(long userId, String portrait);
    }

}
