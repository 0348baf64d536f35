/*
 * Builds an AdView for the given context, throwing NullPointerException first if the context is
 * null.
 */
package app.core;

import android.content.Context;

public abstract class AdViewFactory {
    public static final AdView createAdView(Context context) {
        context.getClass();
        return new AdView(context);
    }
}
