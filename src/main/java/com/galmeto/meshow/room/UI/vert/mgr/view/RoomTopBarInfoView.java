/*
 * Program-room top bar: on top of the base bar's buttons, a tap on the info panel (when the layout
 * has one) calls the listener's onManagerAction.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;

public class RoomTopBarInfoView extends RoomTopBarView<MeshowVertProgramFragment.TitleBarListener> {
    @Override
    public void bind(View rootView, MeshowVertProgramFragment.TitleBarListener listener) {
        super.bind(rootView, listener);
        View infoView = rootView.findViewById(R.id.base_roominfo_panel);
        if (infoView != null) {
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onManagerAction();
                }
            });
        }
    }
}
