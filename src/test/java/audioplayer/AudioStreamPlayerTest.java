package audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.os.Looper;

import com.alvidex.preview.MainActivity;

import embedding.ChannelResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamPlayerTest {
    private static final String METHODS = "audio_stream_player/methods";

    private static ChannelResult send(BinaryMessenger dart, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return dart.send(METHODS, method, arguments);
    }

    /** Lets the worker run until count events came (at most 5 s), then 300 ms more. */
    private static void run(List<?> events, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) step();
        for (int i = 0; i < 15; i++) step();
    }

    /** Delivers what the worker posted to the main thread. */
    private static void step() throws InterruptedException {
        Thread.sleep(20);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dartCreatesFeedsPlaysAndHearsUnderrunAndEndOfStream() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger dart = controller.get().engine.getDartExecutor().getBinaryMessenger();
        send(dart, "create", "playerId", 3, "sampleRate", 8000, "channels", 1, "format", "s16le");
        List<Object> events = dart.listen("audio_stream_player/events/3");
        send(dart, "feed", "playerId", 3, "data", new byte[1600]);
        long buffered = (Long) send(dart, "bufferedDurationMicros", "playerId", 3).value;
        assertTrue("at most the 100 ms fed", buffered >= 0 && buffered <= 100_000L);
        send(dart, "play", "playerId", 3);
        run(events, 1);
        assertEquals(List.of(Map.of("event", "underrun")), events);

        send(dart, "feed", "playerId", 3, "data", new byte[160]);
        send(dart, "endOfStream", "playerId", 3);
        run(events, 2);
        assertEquals(List.of(Map.of("event", "underrun"), Map.of("event", "ended")), events);

        assertTrue(send(dart, "dispose", "playerId", 3).replied);
        assertEquals("not_found", send(dart, "play", "playerId", 3).errorCode);
        assertTrue(send(dart, "create", "playerId", 4).errorCode.equals("audio_stream_player"));
        assertTrue(dart.send(METHODS, "seek", Map.of("playerId", 9)).errorCode.equals("not_found"));
    }

    @Test
    public void underrunOnlyWhilePlayingUnpausedAndOnce() throws Exception {
        List<Object> events = new ArrayList<>();
        StreamPlayer player = new StreamPlayer(8000, 1, false, new app.lanvatix.EventSinkHandler(2, holder(events), new AudioStreamPlayerPlugin()));
        player.feed(new byte[160]);
        run(events, 0);
        player.play();
        player.pause();
        run(events, 0);
        assertTrue("no underrun before playing or while paused", events.isEmpty());
        player.play();
        run(events, 1);
        assertEquals(List.of(Map.of("event", "underrun")), events);
        player.release();
    }

    @Test
    public void floatAndShortSamplesAreWrittenInTheirFormat() throws Exception {
        List<String> written = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(format.getEncoding() + ":" + data.length));
        StreamPlayer f32 = new StreamPlayer(8000, 2, true, null);
        StreamPlayer s16 = new StreamPlayer(8000, 2, false, null);
        f32.feed(new byte[3200]);
        s16.feed(new byte[3200]);
        run(written, 2);
        assertTrue(written.toString(), written.contains(AudioFormat.ENCODING_PCM_FLOAT + ":3200")
                && written.contains(AudioFormat.ENCODING_PCM_16BIT + ":3200"));
        f32.release();
        s16.release();
    }

    @Test
    public void detachingFromTheEngineReleasesEveryPlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger dart = controller.get().engine.getDartExecutor().getBinaryMessenger();
        send(dart, "create", "playerId", 1, "sampleRate", 8000, "channels", 1);
        controller.pause().stop().destroy();
        assertTrue(dart.send(METHODS, "play", Map.of("playerId", 1)).notImplemented);
    }

    private static kotlin.jvm.internal.Ref.ObjectRef holder(List<Object> events) {
        kotlin.jvm.internal.Ref.ObjectRef holder = new kotlin.jvm.internal.Ref.ObjectRef();
        PlayerEntry entry = new PlayerEntry(null, null);
        entry.listener = events::add;
        holder.element = entry;
        return holder;
    }
}
