package com.galmeto.kkcommon.exception;

/**
 * Thrown when a singleton is used before its init method has run.
 */
public class NotInitException extends RuntimeException {

    public NotInitException(String initMethod, String owner) {
        super(owner + " is not initialized, call " + initMethod + " first");
    }

    public NotInitException(String initMethod, Class<?> owner) {
        this(initMethod, owner.getSimpleName());
    }
}
