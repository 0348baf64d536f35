// Stand-in for Flutter's DartExecutor (no Dart code runs here): the messenger of one engine. It keeps the
// method-call handlers that the Android side sets per channel and records what is sent to Dart; a test or
// the runner plays Dart with callFromDart(...).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** Every message sent to Dart by any engine, as "channel: message". */
    public static final List<String> sentToDart = Collections.synchronizedList(new ArrayList<>());

    /** The handler set last on each channel name, by any engine. */
    private static final Map<String, MethodChannel.MethodCallHandler> latestHandlers = new HashMap<>();

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartEntrypoint entrypoint;

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
            synchronized (latestHandlers) {
                latestHandlers.put(channel, handler);
            }
        }
    }

    @Override
    public void send(String channel, Object message) {
        String line = channel + ": " + message;
        sentToDart.add(line);
        System.out.println("to Dart: " + line);
    }

    /**
     * Plays a call from Dart on a method channel; the result is what the handler answered:
     * the success value, "error:code:message", "notImplemented", or null when nothing answered.
     */
    public Object callFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        return call(handler, method, arguments);
    }

    /** As callFromDart, on the handler that any engine set last for the channel. */
    public static Object callLatestHandler(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (latestHandlers) {
            handler = latestHandlers.get(channel);
        }
        return call(handler, method, arguments);
    }

    private static Object call(MethodChannel.MethodCallHandler handler, String method, Object arguments) {
        if (handler == null) {
            return "notImplemented";
        }
        final Object[] answer = new Object[1];
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error:" + errorCode + ":" + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }
}
