/*
 * Pool whose produced instances are new zero-filled 4096-byte arrays; its int argument passes
 * straight to SizedPool.
 */
package app.lordalio;

public final class ByteArrayPool extends SizedPool {
    @Override
    public Object produceInstance() {
        return new byte[4096];
    }

    public ByteArrayPool(int i) {
        super(i);
    }
}
