package com.galmeto.kkcommon.widget.banner.factory;

import android.content.Context;
import android.view.View;

/**
 * Makes the page view of one banner item and fills it with the item.
 *
 * @param <T> item type
 * @param <V> page view type
 */
public interface BannerViewFactory<T, V extends View> {
    V createView(Context context, T item);

    void bindView(Context context, T item, V view);
}
