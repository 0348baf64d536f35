/*
 * Routes every uncaught exception, with its thread, to
 * UnityAdmonMediation.SdkThreadFactory.handleUncaughtException.
 */
package in.mellavo.admon.unity;

public final class UnityThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        UnityAdmonMediation.SdkThreadFactory.handleUncaughtException(thread, throwable);
    }
}
