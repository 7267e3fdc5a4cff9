// Stand-in of the Flutter engine's messenger (the Flutter embedding is not served by any
// registry). It holds, per channel name, the handler the app set, and lets the Dart side (a test,
// or the README's start command) call the app, listen on its event channels and receive its
// invokeMethod calls. No codec and no engine thread: values travel as they are, on the caller's
// thread.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    void setAppHandler(String channel, Object handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }

    /** The handler (MethodCallHandler or StreamHandler) the app set on a channel, or null. */
    public Object handlerOf(String channel) {
        return appHandlers.get(channel);
    }

    /** Dart side: a method call on a channel; a channel without a handler answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = appHandlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart side: receives the app's invokeMethod calls on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: starts listening on an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) appHandlers.get(channel)).onListen(arguments, events);
    }

    /** Dart side: stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) appHandlers.get(channel)).onCancel(arguments);
    }
}
