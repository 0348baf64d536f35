package in.mellavo.common.flutter;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * One Flutter engine kept in the engine cache under its id. The engine is made and started the
 * first time the id is asked for, and reused after that.
 */
public class FlutterEngineInfo {
    private final String engineId;
    private final FlutterEngine engine;

    public FlutterEngineInfo(Context context, String engineId) {
        this.engineId = engineId;
        FlutterEngine cached = FlutterEngineCache.getInstance().get(engineId);
        if (cached == null) {
            cached = new FlutterEngine(context);
            cached.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(engineId, cached);
        }
        this.engine = cached;
    }

    public String getEngineId() {
        return engineId;
    }

    public FlutterEngine getEngine() {
        return engine;
    }
}
