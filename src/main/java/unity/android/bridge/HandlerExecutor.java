/*
 * Executor that posts each Runnable to a Handler's queue; when post returns false, as happens once
 * the looper is exiting, it calls rejectedExecution with the handler.
 */
package unity.android.bridge;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        if (!this.handler.post(runnable)) {
            kotlin.text.ThrowHelpers.rejectedExecution(this.handler);
        }
    }
}
