package com.galmeto.kkcommon.db.message;

import com.galmeto.kkcommon.message.MessageDbHelper;

/**
 * 消息中心本地消息单的操作入口
 */
public class MessageDao {

    /**
     * 把 userId 的 type 类消息单的数量置为 count、已读状态置为 read，在消息库的任务队列里执行
     */
    public static void resetMessages(long userId, int type, long count, boolean read) {
        MessageDbHelper.getTaskQueue().asyncResetMessages(userId, type, count, read);
    }
}
