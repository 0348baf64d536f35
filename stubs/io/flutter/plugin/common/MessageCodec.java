// Stand-in for Flutter's MessageCodec: the message type of a BasicMessageChannel.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
