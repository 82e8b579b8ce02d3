/*
 * Shows server-sent text content to the user as a toast, a single-button dialog or a force-exit
 * dialog, each posted through mainHandler rather than run on the calling thread. Both dialog
 * methods share one dialog field, so showing a new dialog dismisses the previous one, and
 * onDestroy dismisses whatever is left.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.socket.parser.TextContentParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.meshow.room.chat.txt2html.HtmlConverter;

public class ChatMessageHandler extends BaseManager {
    private Context context;
    /**
     * The one dialog shared by showProgressDialog and showForceExitDialog; each of them replaces
     * it, and onDestroy clears it.
     */
    private Dialog dialog;
    private BaseRoomFragment roomHost;

    public ChatMessageHandler(BaseRoomFragment roomHost) {
        this.roomHost = roomHost;
        this.context = roomHost.getRoomInfo();
    }

    @Override
    public void onDestroy() {
        // Only a showing dialog is dismissed, but the reference is dropped in either case so
        // nothing stays attached after destruction.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        super.onDestroy();
    }

    @Override
    public void onRoomInfo(GiftListInfo businessRoomInfo) {
    }


    public void showErrorToast(final TextContentParser parser) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                String msg = parser.getContent();
                // Null or empty content shows nothing instead of an empty toast.
                if (!TextUtils.isEmpty(msg)) {
                    CommonUtil.showToast(msg);
                }

            }
        });
    }

    public void showProgressDialog(final TextContentParser parser) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Dismissing the earlier dialog first keeps at most one dialog from this handler
                // on screen.
                if (dialog != null)
                    dialog.dismiss();
                dialog = CommonUtil.showSingleButtonDialog(context, parser.getContent());
                // Touching outside the dialog does not close it, so only its button can.
                dialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    public void showForceExitDialog(final TextContentParser parser) {
        mainHandler.post(() -> {
            int txtStyle = 0x00a9a9a9;
            CharSequence ssb = HtmlConverter.convert(parser.getContent(), null, txtStyle);
            // True only when the converted text contains the kk_private_chat string; it decides
            // the report sent after the dialog is shown.
            boolean unableToSpeak = !TextUtils.isEmpty(ssb)
                    && ssb.toString().contains(ResourceUtil.getStringRes(R.string.kk_private_chat));

            if (dialog != null)
                dialog.dismiss();
            // The positive button opens the report dialog when the host is a MeshowRoomFragment,
            // otherwise the user operate dialog when it is a BaseMeshowFragment, and does nothing
            // for any other host.
            CommonDialog.DialogClickListener pListener = dialog -> {
                if (roomHost instanceof MeshowRoomFragment) {
                    ((MeshowRoomFragment) roomHost).showReportDialog(roomHost.getRoomUserId(), 0);
                } else if (roomHost instanceof BaseMeshowFragment) {
                    ((BaseMeshowFragment) roomHost).showUserOperateDialog(roomHost.getRoomUserId(), 0);
                }
            };

            dialog = new CommonDialog.Builder(context)
                    .setMessage(ssb.toString())
                    .setPositiveButtonRes(R.string.kk_room_force_exit_dialog_buy_vip, pListener)
                    .setCancelHidden()
                    .build();
            dialog.show();


            // The report is sent only after the dialog is built and shown.
            if (unableToSpeak)
                RemarkReporter.insertNormalPage(context, "8", "804");
        });
    }
}
