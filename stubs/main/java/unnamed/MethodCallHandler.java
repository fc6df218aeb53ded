// Stand-in for Flutter's MethodChannel.MethodCallHandler: the handler that a channel passes each call from Dart to.
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ReplyChannel result);
}
