/*
 * Serves an upload body from a FileChannel that is opened on first use from a ChannelSource.
 * Length, reads and rewinds all go through openChannel, and close only closes a channel that was
 * actually opened.
 */
package org.chromium.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import okio.Closeables;

public final class ChannelUploadProvider extends UploadDataProvider {
    public volatile FileChannel channel;
    public final ChannelSource channelSource;
    public final Object lock = new Object();

    public ChannelUploadProvider(ChannelSource channelSource2) {
        this.channelSource = channelSource2;
    }

    @Override
    public final void close() throws IOException {
        FileChannel fileChannel = this.channel;
        if (fileChannel != null) {
            fileChannel.close();
        }
    }

    @Override
    public final long getLength() throws IOException {
        return openChannel().size();
    }

    @Override
    public final void read(UploadDataSink uploadDataSink, ByteBuffer byteBuffer) throws IOException {
        if (!byteBuffer.hasRemaining()) {
            Closeables.fail("Cronet passed a buffer with no bytes remaining");
            return;
        }
        FileChannel fileChannel = openChannel();
        int i = 0;
        // Repeats while reads return 0 bytes, so the sink hears of success only after at least one
        // byte was copied or the channel reached end of stream (-1).
        while (i == 0) {
            int read = fileChannel.read(byteBuffer);
            i += read;
            if (read == -1) {
                break;
            }
        }
        // false tells the sink this is not the final chunk.
        uploadDataSink.onReadSucceeded(false);
    }

    @Override
    public final void rewind(UploadDataSink uploadDataSink) throws IOException {
        FileChannel channel2 = openChannel();
        channel2.position(0L);
        uploadDataSink.onRewindSucceeded();
    }

    public final FileChannel openChannel() throws IOException {
        // Double-checked locking: the volatile field plus the lock make concurrent first callers
        // share a single channel from the source.
        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    channel = channelSource.getChannel();
                }
            }
        }
        return channel;
    }
}
