/*
 * Shows a room tip popup through a RootPopupHost built on the room_root view. The constructor
 * wires the tip's close listener to dismiss the host. showPopup attaches the tip, forwards host
 * dismissal to the tip, and shows it at offset 5. onShow reloads the tip when the room state
 * callback reports the room shown again.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BaseH5WebView;
import com.galmeto.meshow.room.poplayout.RoomTipPopup;
import com.galmeto.meshow.room.poplayout.RootPopupHost;

public class RoomPopupHolder extends BaseManager implements VertRoomCallback.StateCallback{
    private RoomPopup popupHost;
    private Context context;
    private RoomTipPopup tipPopup;
    private View rootView;

    public RoomPopupHolder(View rootView, Context context, long roomId){
        this.rootView = rootView;
        this.context = context;
        popupHost = new RootPopupHost(this.rootView.findViewById(R.id.room_root));
        tipPopup = new RoomTipPopup(context, roomId, new BaseH5WebView.CloseListener() {
            @Override
            public void onClose() {
                if (null != popupHost)
                    popupHost.dismissPopup();
            }
        });
    }

    public void showPopup(){
        if (null == popupHost || null == tipPopup)
            return;

        // Each call re-attaches the tip and sets a fresh dismiss listener before showing.
        popupHost.attachHost(tipPopup);

        popupHost.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != tipPopup)
                    tipPopup.onPopupDismiss();
            }
        });
        popupHost.showAtOffset(5);
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onShow() {
        if(tipPopup != null){
            tipPopup.reload();
        }
    }

    @Override
    public void onPause() {
    }
}
