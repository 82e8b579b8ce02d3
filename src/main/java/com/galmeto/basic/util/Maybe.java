package com.galmeto.basic.util;

import com.galmeto.kkbasiclib.callback.ItemPredicate;
import com.galmeto.kkbasiclib.callback.ValueConsumer;

/**
 * 可能为空的值。filter、map 和 orElse 都返回新的 Maybe，可以连着写，get 取出最后的值（可能为 null）。
 */
public final class Maybe<T> {

    private static final Maybe<?> EMPTY = new Maybe<>(null);

    private final T value;

    private Maybe(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> ofNullable(T value) {
        return value == null ? (Maybe<T>) EMPTY : new Maybe<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * 有值且满足条件时保留，否则为空
     */
    public Maybe<T> filter(ItemPredicate<? super T> predicate) {
        if (value != null && predicate.matches(value)) {
            return this;
        }
        return ofNullable(null);
    }

    /**
     * 有值时转换，空值不调用 mapper
     */
    public <R> Maybe<R> map(Mapper<? super T, ? extends R> mapper) {
        if (value == null) {
            return ofNullable(null);
        }
        return ofNullable(mapper.apply(value));
    }

    /**
     * 为空时换成 other
     */
    public Maybe<T> orElse(T other) {
        return value != null ? this : ofNullable(other);
    }

    public void ifPresent(ValueConsumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public T get() {
        return value;
    }

    public interface Mapper<T, R> {
        R apply(T value);
    }
}
