package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugaring runtime helper (ThrowableExtension) that older Android builds put in
 * place of Throwable calls. It hands each call on to Throwable itself.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
