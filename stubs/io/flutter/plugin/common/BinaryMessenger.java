package io.flutter.plugin.common;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;

import embedding.ChannelResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger, working in-process. A caller playing the Dart side sends
 * calls by channel name and reads the replies, answers calls from Android through handlers it
 * sets, and listens on event channels.
 */
public final class BinaryMessenger {
    private final Map<String, CallHandler> handlers = new HashMap<>();
    private final Map<String, CallHandler> dartHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setHandler(String channel, CallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streamHandlers.remove(channel); else streamHandlers.put(channel, handler);
    }

    void invokeDart(String channel, String method, Object arguments, CallResult callback) {
        dispatch(dartHandlers.get(channel), method, arguments, callback != null ? callback : new ChannelResult());
    }

    /** Dart side: sends a call to the Android handler of the channel and returns its reply. */
    public ChannelResult send(String channel, String method, Object arguments) {
        ChannelResult reply = new ChannelResult();
        dispatch(handlers.get(channel), method, arguments, reply);
        return reply;
    }

    /** No handler answers not-implemented; as Flutter's channel does, an exception becomes an error. */
    private static void dispatch(CallHandler handler, String method, Object arguments, CallResult result) {
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new ChannelCall(method, arguments), result);
        } catch (Exception e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart side: answers the calls that Android makes on the channel. */
    public void setDartHandler(String channel, CallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: listens on an event channel; the returned list collects the events. */
    public List<Object> listen(String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        streamHandlers.get(channel).onListen(null, events::add);
        return events;
    }

    /** Dart side: stops listening on an event channel. */
    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }
}
