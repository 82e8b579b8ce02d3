package com.galmeto.bangim.app.meshow.levelup;

import android.content.Context;

import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.model.IMUserUpdateModel;
import com.galmeto.kkcommon.util.CommonDialog;

/**
 * 用户升级弹窗：显示升级消息的内容，一个“知道了”按钮。
 */
public class LevelUpDialog {

    public static class Builder {
        private final Context context;
        private IMUserUpdateModel user;
        private CommonDialog dialog;

        public Builder(Context context, IMUserUpdateModel user) {
            this.context = context;
            this.user = user;
        }

        public void createDialog() {
            dialog = new CommonDialog.Builder(context)
                    .setMessage(user.getContent())
                    .setPositiveButtonResNoListener(R.string.kk_know)
                    .setCancelHidden()
                    .build();
        }

        /**
         * Replaces the shown update; a dialog already built is dismissed and the new content
         * shows on the next show().
         */
        public void setUser(IMUserUpdateModel user) {
            this.user = user;
            dismiss();
            dialog = null;
        }

        public void show() {
            if (dialog == null)
                createDialog();
            if (!dialog.isShowing())
                dialog.show();
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();
        }
    }
}
