package in.mellavo.admon.unity;

import kotlin.jvm.functions.Function0;

/**
 * Returns UnityAdmonMediation's shared instance on every invocation.
 */
public final class UnityAdmonMediationSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return UnityAdmonMediation.Companion.getInstance();
    }
}
