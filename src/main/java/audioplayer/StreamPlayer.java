package audioplayer;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import app.lanvatix.EventSinkHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Plays PCM pushed in chunks, 16-bit or 32-bit float little-endian samples, through an AudioTrack
 * in streaming mode. A worker thread running PlaybackWorker writes the queued chunks and watches
 * for underruns; events go to the player's EventSinkHandler.
 */
public final class StreamPlayer {
    public final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    public final Object lock = new Object();
    public boolean stopped;
    public boolean playing;
    public boolean paused;
    /** Bytes written to the track since it was last flushed; 0 before anything was written. */
    public int writtenBytes;
    public boolean underrun;
    public int idleTicks;
    public long lastHead = -1;
    public final AudioTrack track;
    public final EventSinkHandler events;
    private final boolean f32;
    private final int frameBytes;
    private final int sampleRate;
    private final Thread worker;

    public StreamPlayer(int sampleRate, int channels, boolean f32, EventSinkHandler events) {
        this.sampleRate = sampleRate;
        this.f32 = f32;
        this.events = events;
        this.frameBytes = channels * (f32 ? 4 : 2);
        int encoding = f32 ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
        track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(encoding)
                        .build())
                .setBufferSizeInBytes(Math.max(minBuffer, frameBytes * sampleRate / 10))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        worker = new Thread(new PlaybackWorker(this), "AudioStreamPlayer");
        worker.start();
    }

    /** Queues a chunk; new data ends a reported underrun. */
    public void feed(byte[] data) {
        synchronized (lock) {
            underrun = false;
        }
        queue.offer(data);
    }

    /** Called by the worker for each queued chunk. */
    public void write(byte[] data) {
        if (f32) {
            track.write(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), data.length, AudioTrack.WRITE_BLOCKING);
        } else {
            track.write(data, 0, data.length, AudioTrack.WRITE_BLOCKING);
        }
        synchronized (lock) {
            writtenBytes += data.length;
        }
    }

    /** Called by the worker when it reaches the end of the stream. */
    public void onEndOfStream() {
        synchronized (lock) {
            playing = false;
        }
        // In streaming mode stop() lets the written data play out.
        track.stop();
        events.complete(MapsKt.mapOf(new Pair("event", "ended")));
    }

    public void play() {
        synchronized (lock) {
            playing = true;
            paused = false;
        }
        track.play();
    }

    public void pause() {
        synchronized (lock) {
            paused = true;
        }
        track.pause();
    }

    /** Stops playback and drops what is queued or buffered; the player can be fed again. */
    public void stop() {
        synchronized (lock) {
            playing = false;
            paused = false;
            queue.clear();
            writtenBytes = 0;
        }
        track.pause();
        track.flush();
    }

    public void setVolume(float volume) {
        track.setVolume(volume);
    }

    public void endOfStream() {
        queue.offer(EndOfStreamMarker.INSTANCE);
    }

    /** How long the queued and the written but not yet played audio lasts. */
    public long bufferedDurationMicros() {
        long played = (track.getPlaybackHeadPosition() & 0xFFFFFFFFL) * frameBytes;
        long queued = 0;
        for (Object item : queue) {
            if (item instanceof byte[]) queued += ((byte[]) item).length;
        }
        synchronized (lock) {
            long bytes = Math.max(0, queued + writtenBytes - played);
            return bytes / frameBytes * 1_000_000L / sampleRate;
        }
    }

    /** Ends the worker and frees the track. */
    public void release() {
        synchronized (lock) {
            stopped = true;
        }
        worker.interrupt();
        try {
            worker.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        track.release();
    }
}
