package com.galmeto.bangim.app.common.conversation;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.frame.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表基类：RefreshManager 在会话变化时调用 refresh()，子类重建 adapter 的内容。
 */
public abstract class BaseConversationList<A extends ArrayAdapter<Conversation>> {

    protected A adapter;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected DataListener listener;

    public interface DataListener {
        void onDataReady(List<Conversation> items);
    }

    protected BaseConversationList(A adapter) {
        this.adapter = adapter;
        RefreshManager.addList(this);
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * The conversations the adapter holds now, in its order; empty without an adapter.
     */
    public List<Conversation> getItems() {
        List<Conversation> items = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    public abstract boolean accept(Conversation item);

    public abstract void refresh();

    /**
     * Stops the refreshes from RefreshManager and drops the listener; RefreshManager.addList
     * starts them again.
     */
    public void release() {
        RefreshManager.removeList(this);
        listener = null;
    }
}
