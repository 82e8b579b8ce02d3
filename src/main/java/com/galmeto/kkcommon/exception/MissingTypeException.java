package com.galmeto.kkcommon.exception;

/**
 * Thrown when a class does not give the type that a method must return.
 */
public class MissingTypeException extends RuntimeException {

    public MissingTypeException(String method, Class<?> owner) {
        super(owner.getSimpleName() + "." + method + " gives no type");
    }
}
