package channel;

/** Stand-in for Flutter's MethodChannel.MethodCallHandler. */
public interface CallHandler {
    void onMethodCall(ChannelCall call, CallResult result) throws Exception;
}
