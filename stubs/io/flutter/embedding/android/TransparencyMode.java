// Stand-in for Flutter's TransparencyMode (the Flutter engine is not rebuilt): background mode of a Flutter screen.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
