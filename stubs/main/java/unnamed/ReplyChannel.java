// Stand-in for Flutter's MethodChannel.Result: the one answer to a method call.
package unnamed;

public interface ReplyChannel {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
