/*
 * Runnable that chooses its work by kind. Kind 0 marks an incoming call as cancelled through the
 * notifier. Any other kind runs an audio recording loop: it picks an encoder and format, starts
 * reading and encoding, and signals the latch. It then reads and encodes PCM until recording
 * stops, blocking while paused, and always cleans up on exit.
 */
package app.lanvatix;

import android.content.Context;
import android.media.MediaFormat;

import java.util.concurrent.CountDownLatch;

import kotlin.Pair;

import recorder.AudioRecorder;
import recorder.Encoder;
import recorder.PcmReader;
import recorder.RecordState;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunner(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                Context context = (Context) target;
                IncomingCall call = (IncomingCall) argument;

                IncomingCallNotifier notifier = IncomingCallNotifier.INSTANCE;
                Context applicationContext = context.getApplicationContext();
                notifier.markCancelled(call.userId, applicationContext, call.callId);
            }
            default -> {
                AudioRecorder recorder = (AudioRecorder) target;
                // The latch is counted down after a successful start and again in finally, so a
                // waiter is released even if startup throws; counting down a latch that is already
                // at zero has no effect.
                CountDownLatch latch = (CountDownLatch) argument;

                Encoder encoder = null;
                PcmReader reader = null;

                try {
                    Pair encoderAndFormat =
                            recorder.encoders().select(recorder.config, recorder);

                    encoder = (Encoder) encoderAndFormat.getFirst();
                    reader = new PcmReader(recorder.config, (MediaFormat) encoderAndFormat.getSecond());
                    // Recording starts before encoding, and the reader is published only after
                    // both have started.
                    reader.audioRecord.startRecording();
                    encoder.startEncoding();
                    recorder.reader = reader;
                    recorder.onStarted();
                    latch.countDown();
                    while (recorder.isRecording()) {
                        // Pausing needs both g set and paused true; while g is null the loop keeps
                        // reading.
                        boolean paused = recorder.g != null && recorder.paused.get();

                        if (paused) {
                            // PAUSE is reported each time the loop finds the recorder paused, and
                            // acquire then blocks until another thread releases a permit.
                            recorder.events.stateListener.onStateChanged(RecordState.PAUSE);

                            recorder.pauseSemaphore.acquire();
                        } else {
                            byte[] pcm = reader.read();
                            // Empty reads are skipped rather than passed to the encoder.
                            if (pcm.length != 0) {
                                encoder.encode(pcm);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are reported through events and do not leave run().
                    recorder.events.onError(e);
                } finally {
                    latch.countDown();
                    recorder.reader = null;
                    // Runs on every exit. cleanUp receives null for anything not yet set up; the
                    // encoder is handed on as soon as it was obtained.
                    recorder.cleanUp(reader, encoder);
                }
            }
        }
    }
}
