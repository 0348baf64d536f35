package app.cylalix;

import com.iab.omid.library.jungroup.adsession.k_2;

import network.ContextHolder;

import kotlin.coroutines.CoroutineContext;

import zm.j0_2;
import zm.o0_2;

/**
 * Acts as a coroutine scope by returning the wrapped scope's context, so coroutines launched on it
 * share that scope's lifetime. It also holds the SDK session from construction and a measurer that
 * starts null.
 */
public final class SessionScope implements o0_2 {
    public final k_2 sdkSession;
    public OmidMeasurement measurer;

    public final o0_2 scope;

    public SessionScope(k_2 sdkSession, ContextHolder contextHolder, o0_2 scope, j0_2 dispatcher) {
        this.sdkSession = sdkSession;
        this.scope = scope;
    }
    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }
}
