package recorder;

import java.io.ByteArrayOutputStream;

/** Stand-in for the audio recorder plug-in's encoder: it keeps the PCM it is given. */
public final class Encoder {
    public final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    public boolean started;
    public boolean stopped;

    /** Starts the encoder. */
    public void startEncoding() {
        started = true;
    }

    /** Encodes one chunk. */
    public synchronized void encode(byte[] pcm) {
        encoded.write(pcm, 0, pcm.length);
    }

    public void stop() {
        stopped = true;
    }
}
