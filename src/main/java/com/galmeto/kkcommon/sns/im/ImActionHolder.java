/*
 * Process-wide holder that lazily creates one ImLoginAction on first request and returns that same
 * BooleanPredicate on every later call.
 */
package com.galmeto.kkcommon.sns.im;

public class ImActionHolder {
    BooleanPredicate imAction;
    static ImActionHolder instance = new ImActionHolder();

    public static ImActionHolder getInstance() {
        return instance;
    }

    public BooleanPredicate getImAction() {
        if (imAction == null) {
            imAction = new ImLoginAction();
        }
        return imAction;
    }
}
