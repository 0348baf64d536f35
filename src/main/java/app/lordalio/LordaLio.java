/*
 * Contract for a pool that lends objects through borrow and takes them back through recycle. close
 * narrows Closeable by dropping IOException, so try-with-resources needs no catch.
 */
package app.lordalio;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public interface LordaLio extends Closeable {
    @NotNull Object borrow();

    @Override
    void close();

    void dispose();

    int getCapacity();

    void recycle(@NotNull Object obj);
}
