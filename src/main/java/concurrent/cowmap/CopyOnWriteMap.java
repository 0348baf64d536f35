/*
 * Keeps a map that readers get as a snapshot and writers replace whole. A write copies the current
 * map into a new HashMap, edits the copy and swaps it in by compare-and-set through
 * currentUpdater, starting again from the newer snapshot if another thread swapped first. No lock
 * is taken, and get reads the volatile field directly.
 */
package concurrent.cowmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyOnWriteMap {
    public static final AtomicReferenceFieldUpdater currentUpdater = AtomicReferenceFieldUpdater.newUpdater(CopyOnWriteMap.class, Object.class, "current");

    @NotNull
    private volatile Object current;

    public CopyOnWriteMap() {
        this.current = MapsKt.emptyMap();
    }

    @NotNull
    public final Object computeIfAbsent(@NotNull Object key, @NotNull Function1<Object, Object> mappingFunction) {
        Map map;
        while (true) {
            map = (Map) this.current;
            Object obj = map.get(key);
            if (obj != null) {
                return obj;
            }
            HashMap newMap = new HashMap(map);
            // Under contention the mapping function may run more than once, and results from lost
            // races are discarded. A null result is stored yet reads as absent, so the next call
            // computes again.
            Object invoke = mappingFunction.invoke(key);
            newMap.put(key, invoke);
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = currentUpdater;
            // compareAndSet is repeated only while current still holds the snapshot read above.
            // Once another thread has swapped, the outer loop starts over from the new map.
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, map, newMap)) {
                    return invoke;
                }
            } while (atomicReferenceFieldUpdater.get(this) == map);
        }
    }

    @Nullable
    public final Object get(@NotNull Object key) {
        return ((Map) this.current).get(key);
    }

    @Nullable
    public final Object put(@NotNull Object key, @NotNull Object value) {
        while (true) {
            Map map = (Map) this.current;
            // Identity, not equals, decides this shortcut: putting the same instance again returns
            // it without a copy. Putting b=2 into {a=1} instead swaps in {a=1, b=2} and returns
            // null.
            if (map.get(key) == value) {
                return value;
            }
            HashMap newMap = new HashMap(map);
            Object put = newMap.put(key, value);
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = currentUpdater;
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, map, newMap)) {
                    return put;
                }
            } while (atomicReferenceFieldUpdater.get(this) == map);
        }
    }

    @Nullable
    public final Object remove(@NotNull Object key) {
        Map map;
        while (true) {
            map = (Map) this.current;
            // A key mapped to null also counts as absent, so nothing is copied.
            if (map.get(key) == null) {
                return null;
            }
            HashMap newMap = new HashMap(map);
            Object remove = newMap.remove(key);
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = currentUpdater;
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, map, newMap)) {
                    return remove;
                }
            } while (atomicReferenceFieldUpdater.get(this) == map);
        }
    }

    public final void set(@NotNull Object key, @NotNull Object value) {
        put(key, value);
    }
}
