/*
 * Content view for a title-bar popup that lists the pending beans. As an observer of
 * RichLevelBeanObservable, it handles add, remove and remove-all the same way. It re-reads the
 * whole list and posts setData and the count badge's visibility onto its handler. getBarView
 * scrolls back to the first item when needed and refreshes the adapter before returning the
 * content. release drops the gift listener, discards pending handler posts and clears the adapter
 * data and the panel-state listener.
 */
package com.galmeto.meshow.room.richlevel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RichLevelPopupView implements TitleBar, Observer {

    private static final String TAG = RichLevelPopupView.class.getSimpleName();
    /**
     * Written in update before the post and read when the post runs, so the post uses the latest
     * value.
     */
    private int count;
    private Context context;

    private View contentView;

    private RecyclerView recyclerView;

    private TextView countView;

    /**
     * Public and set false only by disable, which the manager calls when the room is hidden.
     */
    public boolean enabled;

    private Handler handler;

    private PanelState adapter;
    private UpdatePanelAdapter listAdapter;

    public void disable() {
        enabled = false;
    }

    private UpdatePanelAdapter.SendGiftListener selectedBean;

    public void release() {
        selectedBean = null;
        // A null token removes every pending Runnable on this handler, including list refreshes
        // queued by update.
        handler.removeCallbacksAndMessages(null);

        if (null != listAdapter) {
            listAdapter.clearData();
        }
        if (null != adapter) {
            adapter.clearListener();
        }
    }

    @Override
    public View getBarView() {
        Logger.info(TAG, "getView");
        // A scroll is needed only when the panel state reports a position other than 0.
        if (null != recyclerView && null != adapter && adapter.getPosition() != 0) {
            // Posting defers the scroll until the recycler view's queue runs, after the current
            // layout work.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
        return contentView;
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return -1;
    }

    @Override
    public int getRightTextColor() {
        return CommonUtil.dpToPx(404.0F);
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {
        Logger.info(TAG, "update o = " + o + " arg = " + arg);
        if (null != o && null != arg && o instanceof RichLevelBeanObservable) {
            final RichLevelBeanObservable obs = (RichLevelBeanObservable) o;
            RichLevelBeanObservable.UpdateEvent event = (RichLevelBeanObservable.UpdateEvent) arg;
            // All three commands get the same treatment: a full reload of the list rather than an
            // incremental change.
            switch (event.cmd) {
                case ON_ADD_BEAN:
                case ON_REMOVE_BEAN:
                case ON_REMOVE_ALL_BEANS:
                    if (null != listAdapter) {
                        final List<UserUpdateShowPanelBean.UpdatePanelBean> beans = obs.getBeans();
                        if (null != beans) {
                            // For example, a single bean hides the count view, while two or more
                            // show it. setData receives the observable's own list object.
                            count = beans.size();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.setData(beans);
                                    countView.setVisibility(count < 2 ? View.GONE : View.VISIBLE);
                                }
                            });

                        }
                    }

                    break;
            }
        }
    }
}
