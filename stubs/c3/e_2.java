package c3;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

import X2.d_2;
import X2.f_2;

/**
 * Stand-in for the audio recorder plug-in's recorder, whose recording loop the app runs: its
 * settings, its listeners, its encoder choice, its pause state and its clean-up.
 */
public class e_2 {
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
    public static final class States {
        public final List<f_2> states = Collections.synchronizedList(new ArrayList<>());

        public void x(f_2 state) {
            states.add(state);
        }
    }

    /** Stand-in for the recorder's event listener: states and errors. */
    public static final class Events {
        public final States a = new States();
        public final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());

        public void j(Exception error) {
            errors.add(error);
        }
    }

    /** Stand-in for the recorder's encoder choice. */
    public static final class Encoders {
        public Pair<a3.a_2, MediaFormat> B(Config config, e_2 recorder) {
            return new Pair<>(new a3.a_2(), MediaFormat.createAudioFormat("audio/raw", config.sampleRate, config.channels));
        }
    }

    public final Config a;
    public final Events b = new Events();
    public final AtomicBoolean d = new AtomicBoolean();
    public final Semaphore e = new Semaphore(0);
    public volatile Object g;
    public volatile d_2 h;
    public final AtomicBoolean running = new AtomicBoolean(true);
    private final Encoders encoders = new Encoders();

    public e_2(Config config) {
        this.a = config;
    }

    public Encoders c() {
        return encoders;
    }

    /** Whether the recording goes on. */
    public boolean a() {
        return running.get();
    }

    /** Told once recording has started. */
    public void b() {
        b.a.x(f_2.RECORD);
    }

    /** Cleans up whatever was set up; either may be null. */
    public void d(d_2 reader, a3.a_2 encoder) {
        if (reader != null) reader.release();
        if (encoder != null) encoder.stop();
        b.a.x(f_2.STOP);
    }
}
