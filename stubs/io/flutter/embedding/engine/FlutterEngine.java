// Stand-in for Flutter's FlutterEngine (the Flutter engine is not rebuilt): holds the Dart executor
// through which the Android side's channels talk to the (absent) Dart code.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
