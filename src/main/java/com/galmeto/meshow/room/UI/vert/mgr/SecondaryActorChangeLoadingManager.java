/*
 * Reuses the performer-change loading layer as a second manager, returning type 2 from
 * getManagerType. Size changes go only to the base handling.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

public class SecondaryActorChangeLoadingManager extends ActorChangeLoadingManager{

    public SecondaryActorChangeLoadingManager(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    public int getManagerType() {
        return 2;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
    }
}
