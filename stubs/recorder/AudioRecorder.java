package recorder;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

/**
 * Stand-in for the audio recorder plug-in's recorder, whose recording loop the app runs: its
 * settings, its listeners, its encoder choice, its pause state and its clean-up.
 */
public class AudioRecorder {
    /** Stand-in for the recorder's settings. */
    public static final class Config {
        public final int sampleRate;
        public final int channels;

        public Config(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    /** Stand-in for the recorder's state listener. */
    public static final class StateListener {
        public final List<RecordState> states = Collections.synchronizedList(new ArrayList<>());

        public void onStateChanged(RecordState state) {
            states.add(state);
        }
    }

    /** Stand-in for the recorder's event listener: states and errors. */
    public static final class Events {
        public final StateListener stateListener = new StateListener();
        public final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());

        public void onError(Exception error) {
            errors.add(error);
        }
    }

    /** Stand-in for the recorder's encoder choice. */
    public static final class Encoders {
        public Pair<Encoder, MediaFormat> select(Config config, AudioRecorder recorder) {
            return new Pair<>(new Encoder(), MediaFormat.createAudioFormat("audio/raw", config.sampleRate, config.channels));
        }
    }

    public final Config config;
    public final Events events = new Events();
    public final AtomicBoolean paused = new AtomicBoolean();
    public final Semaphore pauseSemaphore = new Semaphore(0);
    public volatile Object g;
    public volatile PcmReader reader;
    public final AtomicBoolean running = new AtomicBoolean(true);
    private final Encoders encoders = new Encoders();

    public AudioRecorder(Config config) {
        this.config = config;
    }

    public Encoders encoders() {
        return encoders;
    }

    /** Whether the recording goes on. */
    public boolean isRecording() {
        return running.get();
    }

    /** Told once recording has started. */
    public void onStarted() {
        events.stateListener.onStateChanged(RecordState.RECORD);
    }

    /** Cleans up whatever was set up; either may be null. */
    public void cleanUp(PcmReader reader, Encoder encoder) {
        if (reader != null) reader.release();
        if (encoder != null) encoder.stop();
        events.stateListener.onStateChanged(RecordState.STOP);
    }
}
