/*
 * Holds one shared ByteArrayPool created with 128 when the class loads, and getByteArrayPool
 * returns that same instance on every call.
 */
package app.lordalio;

import org.jetbrains.annotations.NotNull;

public abstract class BufferPools {
    public static final ByteArrayPool sharedPool = new ByteArrayPool(128);
    @NotNull
    public static final LordaLio getByteArrayPool() {
        return sharedPool;
    }
}
