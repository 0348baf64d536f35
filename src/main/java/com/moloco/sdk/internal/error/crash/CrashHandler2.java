/*
 * Uncaught-exception handler that dispatches on kind. Kind 0 hands the thread and throwable to
 * CrashHandler's default onUncaughtException for target, and any other kind passes them to p4_2.a.
 */
package com.moloco.sdk.internal.error.crash;

import com.chartboost.sdk.impl.p4_2;

public final class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    /**
     * Must be a CrashHandler for kind 0 and an UncaughtExceptionHandler otherwise, or the cast
     * throws.
     */
    public final Object target;
    public final int kind;

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        switch (this.kind) {
            case 0:                 CrashHandler.DefaultImpls.onUncaughtException((CrashHandler) this.target, thread, throwable);
                break;
            default:                 p4_2.a((Thread.UncaughtExceptionHandler) this.target, thread, throwable);
                break;
        }
    }

    public CrashHandler2(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
