/*
 * A JUnit test with no assertions: it starts MainActivity, sends one call each on the
 * notifications, capture protection and app update channels, then a create, feed, play,
 * buffered-duration and dispose sequence for audio player 1, printing every reply. Events from the
 * player's event channel are collected into a list and printed at the end. The same player id (1)
 * is used in every audio call and in the event channel name.
 */
package example;

import com.alvidex.preview.MainActivity;

import embedding.ChannelResult;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The start: launches MainActivity under Robolectric and plays the Dart side for a few calls on
 * its channels, printing what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started: " + activity.getPackageName());
        BinaryMessenger dart = activity.engine.getDartExecutor().getBinaryMessenger();
        print("alvidex/chat_notifications", "initial", dart.send("alvidex/chat_notifications", "initial", null));
        print("alvidex/chat_notifications", "show", dart.send("alvidex/chat_notifications", "show",
                Map.of("user_id", 7, "thread_id", 3)));
        print("alvidex/capture_protection", "setProtected", dart.send("alvidex/capture_protection", "setProtected",
                Map.of("enabled", true)));
        print("alvidex/app_update", "install", dart.send("alvidex/app_update", "install", Map.of("path", "relative.apk")));
        print("audio_stream_player/methods", "create", dart.send("audio_stream_player/methods", "create",
                Map.of("playerId", 1, "sampleRate", 16000, "channels", 1)));
        // The listener is registered before play, so any events that playback sends go into this
        // list.
        List<Object> events = dart.listen("audio_stream_player/events/1");
        print("audio_stream_player/methods", "feed", dart.send("audio_stream_player/methods", "feed",
                Map.of("playerId", 1, "data", new byte[3200])));
        print("audio_stream_player/methods", "play", dart.send("audio_stream_player/methods", "play", Map.of("playerId", 1)));
        // Waits up to 20 rounds of 20 ms, idling the main looper each round, for the first player
        // event; it goes on even if none arrives.
        for (int i = 0; i < 20 && events.isEmpty(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        print("audio_stream_player/methods", "bufferedDurationMicros", dart.send("audio_stream_player/methods",
                "bufferedDurationMicros", Map.of("playerId", 1)));
        print("audio_stream_player/methods", "dispose", dart.send("audio_stream_player/methods", "dispose",
                Map.of("playerId", 1)));
        System.out.println("player events: " + events);
    }

    private static void print(String channel, String method, ChannelResult reply) {
        // notImplemented is checked first, then an error code; anything else is printed as a
        // success with its value.
        String answer = reply.notImplemented ? "not implemented"
                : reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage
                : "success " + reply.value;
        System.out.println(channel + " " + method + " -> " + answer);
    }
}
