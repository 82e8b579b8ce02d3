package com.galmeto.basic.util;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

/**
 * 集合工具
 */
public class CollectionUtil {

    /**
     * 依次处理每个元素；集合为 null 时什么也不做
     */
    public static <T> void forEach(Iterable<T> items, ValueConsumer<? super T> consumer) {
        if (items == null || consumer == null) {
            return;
        }
        for (T item : items) {
            consumer.accept(item);
        }
    }
}
