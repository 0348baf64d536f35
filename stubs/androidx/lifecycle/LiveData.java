// Stand-in for AndroidX Lifecycle's LiveData (AAR only): holds a value and hands each new one to its observers on the
// main thread while their owner is at least STARTED.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> observers = new ArrayList<>();
    private volatile T value;
    private boolean hasValue;

    public T getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        observers.add(new Object[]{owner, observer});
        // Unlike LiveData, an observer added while inactive is not sent the value once it becomes
        // active.
        if (hasValue && isActive(owner)) {
            observer.onChanged(value);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        observers.removeIf(entry -> entry[0] == owner);
    }

    /**
     * Every post reaches observers; LiveData drops all but the last value posted before dispatch.
     */
    public void postValue(T newValue) {
        mainHandler.post(() -> setValue(newValue));
    }

    @SuppressWarnings("unchecked")
    protected void setValue(T newValue) {
        value = newValue;
        hasValue = true;
        for (Object[] entry : new ArrayList<>(observers)) {
            if (isActive((LifecycleOwner) entry[0])) {
                ((Observer<? super T>) entry[1]).onChanged(newValue);
            }
        }
    }

    private static boolean isActive(LifecycleOwner owner) {
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
