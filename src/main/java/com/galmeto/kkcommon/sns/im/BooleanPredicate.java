/*
 * Narrows Predicate to a Boolean input, the type that ImActionHolder hands out.
 */
package com.galmeto.kkcommon.sns.im;

public interface BooleanPredicate extends Predicate<Boolean> {
}
