/*
 * Exposes streaming audio players to Flutter over the "audio_stream_player/methods" channel,
 * keeping each player in a map keyed by the caller's playerId. A "create" call builds a
 * StreamPlayer from sample rate, channel count and format, and opens an event channel for that id.
 * Every other call looks the player up by id and forwards to it. onAttachedToEngine must run
 * first, because it sets both binding and methodChannel. Detaching releases every player and
 * empties the map.
 */
package audioplayer;

import android.os.Handler;
import android.os.Looper;

import app.lanvatix.EventSinkHandler;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;

import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public final class AudioStreamPlayerPlugin implements FlutterPlugin, CallHandler {

    /**
     * Set on attach and read by createPlayer, which needs its messenger to open each per-player
     * event channel.
     */
    public FlutterPlugin.FlutterPluginBinding binding;
    public MethodChannel methodChannel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // playerId -> (player, eventChannel).
    public final HashMap players = new HashMap();

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
        // Keep this name in step with the Dart side, or no calls arrive.
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "audio_stream_player/methods");
        methodChannel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel channel = methodChannel;
        if (channel == null) {
            // This call always throws, so the throw null after it never runs; it is only reached
            // if detach comes before attach.
            Intrinsics.throwUninitializedPropertyAccessException("methods");
            throw null;
        }
        // Dropping the handler first stops new calls from reaching players that are about to be
        // released.
        channel.setMethodCallHandler(null);
        for (Object value : players.values()) {
            PlayerEntry playerEntry = (PlayerEntry) value;
            playerEntry.player.release();
            playerEntry.eventChannel.setStreamHandler(null);
        }
        players.clear();
    }

    @Override
    public final void onMethodCall(ChannelCall call, CallResult result) {
        try {
            // "create" is handled before the id lookup, since its player is not in the map yet.
            if (Objects.equals(call.method, "create")) {
                createPlayer(call);
                result.success(null);
                return;
            }

            Object idArg = call.argument("playerId");
            // A missing playerId gives a null key, which finds no entry and is reported as
            // not_found.
            Integer key = (Integer) idArg;
            PlayerEntry playerEntry = (PlayerEntry) players.get(key);
            if (playerEntry == null) {
                result.error("not_found", "No player with id " + idArg, null);
                return;
            }

            String method = call.method;
            if (method != null) {
                switch (method) {
                    case "feed": {
                        Object dataArg = call.argument("data");
                        // A missing argument throws NullPointerException here, and the catch below
                        // turns it into an audio_stream_player error.
                        Objects.requireNonNull(dataArg);
                        byte[] data = (byte[]) dataArg;
                        playerEntry.player.feed(data);
                        result.success(null);
                        return;
                    }
                    case "play": {
                        playerEntry.player.play();
                        result.success(null);
                        return;
                    }
                    case "pause": {
                        playerEntry.player.pause();
                        result.success(null);
                        return;
                    }
                    case "stop": {
                        playerEntry.player.stop();
                        result.success(null);
                        return;
                    }
                    case "setVolume": {
                        Object volArg = call.argument("volume");
                        Objects.requireNonNull(volArg);
                        // Flutter sends the volume as a double, which is narrowed to float; for
                        // example, 0.5 becomes 0.5f.
                        playerEntry.player.setVolume((float) ((Number) volArg).doubleValue());
                        result.success(null);
                        return;
                    }
                    case "endOfStream": {
                        playerEntry.player.endOfStream();
                        result.success(null);
                        return;
                    }
                    case "bufferedDurationMicros": {
                        // Whatever value the player reports is sent back as the call result.
                        result.success(playerEntry.player.bufferedDurationMicros());
                        return;
                    }
                    case "dispose": {
                        // Release, unhook the stream handler, then remove the entry; later calls
                        // with this id get not_found.
                        playerEntry.player.release();
                        playerEntry.eventChannel.setStreamHandler(null);
                        players.remove(key);
                        result.success(null);
                        return;
                    }
                }
            }
            // A null method, or any name not matched above, ends here.
            result.notImplemented();
        } catch (Exception ex) {
            // Catches failed casts and player exceptions too; for example, a "data" argument that
            // is not a byte[] is reported here with its message.
            result.error("audio_stream_player", ex.getMessage(), null);
        }
    }

    /**
     * Reads playerId, sampleRate and channels as required numbers; any that is missing throws, and
     * onMethodCall reports it.
     */
    public final void createPlayer(ChannelCall call) {
        Object playerIdArg = call.argument("playerId");
        Objects.requireNonNull(playerIdArg);
        int playerId = ((Number) playerIdArg).intValue();

        Object sampleRateArg = call.argument("sampleRate");
        Objects.requireNonNull(sampleRateArg);
        int sampleRate = ((Number) sampleRateArg).intValue();

        Object channelsArg = call.argument("channels");
        Objects.requireNonNull(channelsArg);
        int channels = ((Number) channelsArg).intValue();

        Object formatArg = call.argument("format");
        // Every value other than "f32le", including a missing format, gives isF32 = false.
        boolean isF32 = Objects.equals(formatArg, "f32le");

        FlutterPlugin.FlutterPluginBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        BinaryMessenger messenger = binding.getBinaryMessenger();
        // For example, id 3 gives "audio_stream_player/events/3", one channel per player.
        String channelName = "audio_stream_player/events/" + playerId;
        EventChannel eventChannel = new EventChannel(messenger, channelName);

        // The sink and the stream handler reach the entry through a holder
        // that is filled in once the entry has been built.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        // The sink has to exist before the StreamPlayer, because the player takes it in its
        // constructor; so the sink gets the holder, which is filled in afterwards.
        EventSinkHandler sink = new EventSinkHandler(2, holder, this);
        StreamPlayer player = new StreamPlayer(sampleRate, channels, isF32, sink);
        PlayerEntry entry = new PlayerEntry(player, eventChannel);
        holder.element = entry;

        eventChannel.setStreamHandler(new rtsp.EventStreamHandler(22, holder));
        // The entry becomes visible to onMethodCall only here, after the player, sink and stream
        // handler are all wired up.
        players.put(playerId, entry);
    }
}
