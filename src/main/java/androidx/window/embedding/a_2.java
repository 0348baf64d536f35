/*
 * Tests an object against a set of embedding filters, and the kind fixed at construction chooses
 * what the object is. Kinds 0 and 3 test an Intent or an Activity against ActivityFilter entries.
 * Kinds 1 and 2 unpack a Pair into two activities, or an activity and an intent, and test
 * SplitPairFilter entries. Any other kind checks whether the set contains a WindowContainer. The
 * first filter that matches ends the search with true, and an empty set gives false. The
 * constructor that takes an EmbeddingAdapter ignores it.
 */
package androidx.window.embedding;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import ml.WindowContainer;

public final class a_2 implements Predicate {
    /**
     * Selects the branch in test; every value above 3 takes the set-membership branch.
     */
    public final int a;
    public final Set b;

    public a_2(EmbeddingAdapter embeddingAdapter, Set filters, int kind) {
        this.a = kind;
        this.b = filters;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object t) {
        Collection collection = (Collection) this.b;
        // Throws NullPointerException on a null set before any branch runs.
        collection.getClass();
        switch (this.a) {
            case 0:
                Iterable iterable = collection;
                Intent intent = (Intent) t;
                // An empty set skips the loop and reaches the final false.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        if (((ActivityFilter) it.next()).matchesIntent(intent)) {
                            return true;
                        }
                    }
                }
                break;
            case 1:
                Iterable iterable2 = collection;
                Pair pair = (Pair) t;
                // A null pair throws NullPointerException here; first and second go to
                // matchesActivityPair in that order.
                pair.getClass();
                Activity activity = (Activity) pair.first;
                Activity activity2 = (Activity) pair.second;
                if (!(iterable2 instanceof Collection) || !((Collection) iterable2).isEmpty()) {
                    Iterator it2 = iterable2.iterator();
                    while (it2.hasNext()) {
                        if (((SplitPairFilter) it2.next()).matchesActivityPair(activity, activity2)) {
                            return true;
                        }
                    }
                }
                break;
            case 2:
                Iterable iterable3 = collection;
                Pair pair2 = (Pair) t;
                // A null pair throws here; the pair must hold an Activity then an Intent, or the
                // casts fail.
                pair2.getClass();
                Activity activity3 = (Activity) pair2.first;
                Intent intent2 = (Intent) pair2.second;
                if (!(iterable3 instanceof Collection) || !((Collection) iterable3).isEmpty()) {
                    Iterator it3 = iterable3.iterator();
                    while (it3.hasNext()) {
                        if (((SplitPairFilter) it3.next()).matchesActivityIntentPair(activity3, intent2)) {
                            return true;
                        }
                    }
                }
                break;
            case 3:
                Iterable iterable4 = collection;
                Activity activity4 = (Activity) t;
                if (!(iterable4 instanceof Collection) || !((Collection) iterable4).isEmpty()) {
                    Iterator it4 = iterable4.iterator();
                    while (it4.hasNext()) {
                        if (((ActivityFilter) it4.next()).matchesActivity(activity4)) {
                            return true;
                        }
                    }
                }
                break;
            // Unlike the loops, this returns the contains result directly: kind 4 with a set
            // holding the container gives true.
            default:
                WindowContainer windowContainer = (WindowContainer) t;
                Collection collection5 = collection;
                return collection5.contains(windowContainer);
        }
        return false;
    }

    /**
     * Builds the same predicate as the other constructor, without the adapter argument.
     */
    public a_2(Set set, int kind) {
        this.a = kind;
        this.b = set;
    }
}
