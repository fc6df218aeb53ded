// Stand-in for the Flutter engine's BinaryMessenger (not served by any registry). It carries method calls
// between the Dart side, which the start's driver plays, and the channels that the app registers.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    /** The Dart side: receives every invokeMethod that the app makes. */
    public interface DartSide {
        void onInvoke(String channel, String method, Object arguments, MethodChannel.Result callback);
    }

    public static DartSide dart;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart calls a method on a channel; an unknown channel answers notImplemented, as Flutter does. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    void invokeDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        DartSide side = dart;
        if (side != null) {
            side.onInvoke(channel, method, arguments, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }
}
