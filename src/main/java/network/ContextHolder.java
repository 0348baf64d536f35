/*
 * Immutable holder for the single Android Context given at construction.
 */
package network;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
