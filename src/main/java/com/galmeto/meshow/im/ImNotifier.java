package com.galmeto.meshow.im;

import com.galmeto.bangim.app.common.notification.MessageNotifier;
import com.galmeto.meshow.room.R;

/**
 * 私信推送：应用启动时创建一次，之后收到的私信在应用不在前台时显示为系统通知。
 */
public class ImNotifier extends MessageNotifier {

    private static ImNotifier instance;

    private ImNotifier() {
        iconProvider = new IconProvider() {
            @Override
            public int getIconRes() {
                return R.drawable.app_icon;
            }
        };
    }

    /**
     * Later calls keep the first notifier, so each message is notified once.
     */
    public static synchronized void createDefault() {
        if (instance == null) {
            instance = new ImNotifier();
        }
    }
}
