package io.flutter.plugin.common;

import channel.CallHandler;
import channel.CallResult;

/** Stand-in for Flutter's MethodChannel. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes a method on the Dart side; the callback, if any, gets Dart's answer. */
    public void invokeMethod(String method, Object arguments, CallResult callback) {
        messenger.invokeDart(name, method, arguments, callback);
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void setMethodCallHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
