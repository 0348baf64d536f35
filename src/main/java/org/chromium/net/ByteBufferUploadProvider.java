/*
 * Serves an upload body from one in-memory ByteBuffer, copying it chunk by chunk into the buffers
 * Cronet supplies and resetting its position on rewind.
 */
package org.chromium.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import okio.Closeables;

public final class ByteBufferUploadProvider extends UploadDataProvider {
  public final ByteBuffer data;

  public ByteBufferUploadProvider(ByteBuffer byteBuffer) {
    this.data = byteBuffer;
  }

  @Override
  public final long getLength() {
    // Length is the limit, not the remaining bytes, because rewind restarts from position 0.
    return this.data.limit();
  }

  @Override
  public final void read(UploadDataSink uploadDataSink, ByteBuffer byteBuffer) {
    if (!byteBuffer.hasRemaining()) {
      Closeables.fail("Cronet passed a buffer with no bytes remaining");
      return;
    }
    ByteBuffer byteBuffer2 = this.data;
    if (byteBuffer.remaining() >= byteBuffer2.remaining()) {
      byteBuffer.put(byteBuffer2);
    } else {
      int limit = byteBuffer2.limit();
      int position = byteBuffer2.position();
      ((Buffer) byteBuffer2).limit(byteBuffer.remaining() + position);
      byteBuffer.put(byteBuffer2);
      ((Buffer) byteBuffer2).limit(limit);
    }
    uploadDataSink.onReadSucceeded(false);
  }

  @Override
  public final void rewind(UploadDataSink uploadDataSink) {
    ((Buffer) this.data).position(0);
    uploadDataSink.onRewindSucceeded();
  }
}
