package com.galmeto.basic.util;

import android.os.AsyncTask;

import com.galmeto.kk.account.AccountDbHelper;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;

/**
 * 空值安全的调用：对象不为 null 时才交给 consumer 处理（释放、关闭、回调等）。
 */
public class CloseUtil {

    /**
     * 不为 null 时调用 consumer
     */
    public static <T> void ifNotNull(T obj, ValueConsumer<? super T> consumer) {
        if (obj != null) {
            consumer.accept(obj);
        }
    }

    /**
     * 不为 null 时调用 consumer，否则执行 orElse
     */
    public static <T> void ifNotNullOrElse(T obj, ValueConsumer<? super T> consumer, Runnable orElse) {
        if (obj != null) {
            consumer.accept(obj);
        } else {
            orElse.run();
        }
    }

    /**
     * 不为 null 时调用 consumer，否则执行 orElse
     */
    public static <T> void ifOK(T obj, ValueConsumer<? super T> consumer, ActionCallback orElse) {
        if (obj != null) {
            consumer.accept(obj);
        } else {
            orElse.perform();
        }
    }

    /**
     * 为 null 时执行 action（例如创建对象）
     */
    public static void ifNull(Object obj, Runnable action) {
        if (obj == null) {
            action.run();
        }
    }

    public static <T> Maybe<T> of(T obj) {
        return Maybe.ofNullable(obj);
    }

    /**
     * 不为 null 时在后台线程里调用 consumer
     */
    public static <T> void runAsync(final T obj, final ValueConsumer<? super T> consumer) {
        if (obj != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> consumer.accept(obj));
        }
    }

    /**
     * 用保存的账号信息组成登录参数交给 listener：loginType 小于 0 是账号密码登录（account 为保存的
     * 密码串 up），否则是第三方平台登录（token、openId、unionId 依次为保存的 uuid、unionid 和 param1）。
     */
    public static void login(AccountDbHelper.AccountInfo account, OnCloseLoginListener listener) {
        if (account == null || listener == null) {
            return;
        }
        OpenloginInfo info = new OpenloginInfo();
        info.code = account.loginType;
        info.account = account.upValue;
        info.token = account.deviceUuid;
        info.openId = account.unionId;
        info.unionId = account.sessionId;
        listener.onGetLoginInfo(info);
    }

    public interface OnCloseLoginListener {
        void onGetLoginInfo(OpenloginInfo info);
    }

    /**
     * 登录参数，code 为登录类型
     */
    public static class OpenloginInfo {
        public int code;
        public String account;
        public String token;
        public String openId;
        public String unionId;
    }
}
