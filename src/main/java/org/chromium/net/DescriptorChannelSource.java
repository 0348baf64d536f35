/*
 * Turns a ParcelFileDescriptor into a FileChannel for uploads, accepting it only when it refers to
 * a regular file.
 */
package org.chromium.net;

import android.os.ParcelFileDescriptor;

import com.google.firebase.messaging.ErrorUtils;

import java.io.IOException;
import java.nio.channels.FileChannel;

public final class DescriptorChannelSource implements ChannelSource {
  public final ParcelFileDescriptor descriptor;

  public DescriptorChannelSource(ParcelFileDescriptor parcelFileDescriptor) {
    this.descriptor = parcelFileDescriptor;
  }

  @Override // org.chromium.net.ChannelSource
  public final FileChannel getChannel() throws IOException {
    ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
    long statSize = parcelFileDescriptor.getStatSize();
    // getStatSize returns -1 when the descriptor is not a file. Otherwise the channel comes from
    // an AutoCloseInputStream, which closes the descriptor once the stream is closed. A rejected
    // descriptor is closed here before ErrorUtils.fail is called.
    if (statSize != -1) {
      return new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor).getChannel();
    }
    parcelFileDescriptor.close();
    ErrorUtils.fail(parcelFileDescriptor, "Not a file: ");
    return null;
  }
}
