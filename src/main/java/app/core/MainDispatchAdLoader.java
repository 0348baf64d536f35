/*
 * Loads an ad by running LoadAdBlock with the context and string on the main dispatcher through
 * withContext.
 */
package app.core;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class MainDispatchAdLoader implements AdLoader {
    @Override // app.core.AdLoader
    public final Object loadAd(Context context, String str, Continuation continuation) {
        Object withContext = BuildersKt.withContext(Dispatchers.getMain(), new LoadAdBlock(context, str, null), continuation);
        // The suspended marker is passed back so the caller suspends; otherwise the block's result
        // is dropped and Unit returned.
        return withContext == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? withContext : Unit.INSTANCE;
    }
}
