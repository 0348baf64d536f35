// Stand-in for Flutter's BinaryMessenger: routes channel traffic between Android and (absent) Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, Object message);
}
