package app.lanvatix;

import android.content.Context;
import android.media.MediaFormat;

import java.util.concurrent.CountDownLatch;

import kotlin.Pair;

/**
 * kind 0 marks an incoming call cancelled; any other kind runs the capture loop on the calling
 * thread.
 */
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
                // Passes the application context so the given context is not held.
                notifier.markCancelled(call.userId, applicationContext, call.callId);
            }
            default -> {
                c3.e_2 callForegroundService3 =
                        (c3.e_2) target;
                CountDownLatch latch = (CountDownLatch) argument;

                a3.a_2 encoder = null;
                X2.d_2 mediaProjection = null;

                try {
                    Pair encoderAndFormat =
                            callForegroundService3.c().B(callForegroundService3.a, callForegroundService3);

                    encoder = (a3.a_2) encoderAndFormat.getFirst();
                    mediaProjection = new X2.d_2(callForegroundService3.a, (MediaFormat) encoderAndFormat.getSecond());
                    mediaProjection.n.startRecording();
                    encoder.c();
                    callForegroundService3.h = mediaProjection;
                    callForegroundService3.b();
                    // Releases the waiter once recording has started. The finally block counts
                    // down again so a failure also releases it; a count already at zero is
                    // unchanged.
                    latch.countDown();
                    while (callForegroundService3.a()) {
                        // Pausing needs both g set and d true; while g is null the loop keeps
                        // reading.
                        boolean paused = callForegroundService3.g != null && callForegroundService3.d.get();

                        if (paused) {
                            callForegroundService3.b.a.x(X2.f_2.PAUSE);

                            callForegroundService3.e.acquire();
                        } else {
                            byte[] encodedData = mediaProjection.a();
                            // Empty reads are skipped and not passed to the encoder.
                            if (encodedData.length != 0) {
                                encoder.b(encodedData);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are reported through b and do not leave run().
                    callForegroundService3.b.j(e);
                } finally {
                    latch.countDown();
                    callForegroundService3.h = null;
                    // Runs on every exit. d() receives null for anything not yet set up; the
                    // encoder is handed on as soon as it was obtained.
                    callForegroundService3.d(mediaProjection, encoder);
                }
            }
        }
    }
}
