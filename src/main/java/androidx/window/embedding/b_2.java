/*
 * Accepts a WindowMetrics when the wrapped SplitRule's checkParentMetrics accepts it; any other
 * object fails the cast.
 */
package androidx.window.embedding;

import android.view.WindowMetrics;

import java.util.function.Predicate;

public final class b_2 implements Predicate {
    public final SplitRule a;

    public b_2(SplitRule splitRule) {
        this.a = splitRule;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object windowMetrics) {
        return this.a.checkParentMetrics((WindowMetrics) windowMetrics);
    }
}
