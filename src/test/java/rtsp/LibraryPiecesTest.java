/*
 * Robolectric tests that exercise small classes directly: an RTSP media period and its loader,
 * NotificationMethodHandler built with an integer first argument and second arguments of different
 * types, the AudioRecorder loop run through TaskRunner, a PlaybackWorker token sync, and
 * AudioSwitchTask. The recorder tests share one pattern. start runs the loop on a daemon thread; a
 * ShadowAudioRecord source or the paused flag steers it; finish joins and stops it. The test then
 * inspects the encoder captured in cleanUp and the recorded states and errors.
 */
package rtsp;

import static org.junit.Assert.*;

import app.lanvatix.TaskRunner;
import audioplayer.PlaybackWorker;
import com.google.firebase.events.Event;
import com.google.firebase.messaging.DataCollectionSubscriber;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valsaza.webrtc.audio.AudioSwitchManager;
import com.valsaza.webrtc.audio.AudioSwitchTask;
import extractor.StreamMetadata;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import recorder.AudioRecorder;
import recorder.Encoder;
import recorder.PcmReader;
import recorder.RecordState;
import shared.KeyEventResponder;
import shared.TrackSet;
import trackselection.SelectionParameters;
import trackselection.TrackInfo;

/** Library pieces run on the stand-ins; Robolectric for AudioRecord, Log and org.json. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** Keeps the encoder that the loop hands to its clean-up. */
    static final class Recorder extends AudioRecorder {
        /**
         * Set on the loop thread and read by the test thread once the loop has finished.
         */
        volatile Encoder cleanedEncoder;

        Recorder(int sampleRate) {
            super(new Config(sampleRate, 1));
        }

        @Override
        public void cleanUp(PcmReader reader, Encoder encoder) {
            cleanedEncoder = encoder;
            super.cleanUp(reader, encoder);
        }
    }

    private static Thread start(Recorder rec, CountDownLatch latch) {
        // TaskRunner with index 1, given the recorder and the latch, runs the recording loop. The
        // thread is a daemon so a loop that never ends does not keep the JVM alive.
        Thread t = new Thread(new TaskRunner(1, rec, latch));
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void finish(Thread t, Recorder rec) throws InterruptedException {
        // Waits up to 5 s. The alive state is read first; the running flag is then cleared and the
        // pause semaphore released, so a stuck loop is let go before the assertion fails.
        t.join(5000);
        boolean alive = t.isAlive();
        rec.running.set(false);
        rec.pauseSemaphore.release();
        assertFalse("recording loop still running", alive);
    }

    @Test
    public void periodWiresLoaderAndTellsOwnerOfCancelOnce() {
        RtspPeriodController owner = new RtspPeriodController();
        RtspMediaPeriod period = new RtspMediaPeriod(owner, new RtspSession(), 5, new DataChannelFactory() {});
        RtpLoader loader = period.loaderWrapper.loader;
        // The period's id (5) ends up in the loader thread's name.
        assertEquals("ExoPlayer:RtspMediaPeriod:RtspLoaderWrapper 5", period.loaderThread.threadName);
        assertSame(owner.formatListener, period.sampleQueue.formatListener);
        assertEquals(0, ((NotificationMethodHandler) loader.eventListener).kind);
        period.cancel();
        // The second cancel must not be reported to the owner again, so the count stays 1.
        period.cancel();
        assertTrue(loader.canceled);
        assertEquals(1, owner.canceledLoaders);
    }

    @Test
    public void createTrackInfosMakesOneTrackInfoPerTrack() {
        SelectionParameters params = new SelectionParameters();
        TrackSet set = new TrackSet(3);
        // Renderer index 2, one shared track set and params, and a support array of three entries
        // give three TrackInfos. Entry i carries track index i and the support value at i.
        List<TrackInfo> infos = new NotificationMethodHandler(3, params).createTrackInfos(2, set, new int[] {4, 3, 0});
        assertEquals(3, infos.size());
        for (int i = 0; i < 3; i++) {
            TrackInfo info = infos.get(i);
            assertEquals(2, info.rendererIndex);
            assertSame(set, info.trackSet);
            assertEquals(i, info.trackIndex);
            assertSame(params, info.parameters);
            assertEquals(new int[] {4, 3, 0}[i], info.formatSupport);
        }
    }

    @Test
    public void onReplyTellsResponderWhetherDartHandledTheKey() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        KeyEventResponder responder = answers::add;
        // The outer handler wraps an inner one that wraps the responder. Only a reply with
        // "handled" true passes true; false, a null reply and a reply without the key all pass
        // false.
        NotificationMethodHandler outer = new NotificationMethodHandler(1, new NotificationMethodHandler(1, responder));
        outer.onReply(new JSONObject().put("handled", true));
        outer.onReply(new JSONObject().put("handled", false));
        outer.onReply(null);
        outer.onReply(new JSONObject().put("other", true));
        assertEquals(Arrays.asList(true, false, false, false), answers);
    }

    @Test
    public void timeUsToSampleClampsToTheStream() {
        // At 48 000 samples per second with 1000 samples: 10 000 µs gives 10 000 × 48 000 / 1 000
        // 000 = 480. A negative time clamps to 0, and 1 s (48 000) clamps to the last sample, 999.
        NotificationMethodHandler converter = new NotificationMethodHandler(2, new StreamMetadata(48000, 1000));
        assertEquals(0, converter.timeUsToSample(-1_000_000));
        assertEquals(480, converter.timeUsToSample(10_000));
        assertEquals(999, converter.timeUsToSample(1_000_000));
    }

    @Test
    public void loopFeedsNonEmptyReadsAfterReleasingTheLatch() throws Exception {
        Recorder rec = new Recorder(16000);
        CountDownLatch latch = new CountDownLatch(1);
        long[] latchAtRead = {-1};
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Keeps the latch count seen at the latest read. Read 1 returns two bytes of 1,
                // read 2 returns nothing, and read 3 clears running and returns two bytes of 3.
                // The encoded bytes 1, 1, 3, 3 show that the empty read is skipped and that the
                // read finished after running was cleared is still fed.
                latchAtRead[0] = latch.getCount();
                if (++reads[0] == 3) rec.running.set(false);
                if (reads[0] == 2) return 0;
                Arrays.fill(data, offset, offset + 2, (byte) reads[0]);
                return 2;
            }
        });
        finish(start(rec, latch), rec);
        assertEquals(0, latchAtRead[0]);
        assertTrue(rec.cleanedEncoder.started && rec.cleanedEncoder.stopped);
        assertArrayEquals(new byte[] {1, 1, 3, 3}, rec.cleanedEncoder.encoded.toByteArray());
        assertEquals(Arrays.asList(RecordState.RECORD, RecordState.STOP), rec.events.stateListener.states);
        assertTrue(rec.events.errors.isEmpty());
    }

    @Test
    public void loopWaitsOnTheSemaphoreWhilePaused() throws Exception {
        Recorder rec = new Recorder(16000);
        rec.g = new Object();
        // Paused before the thread starts, so the loop should park on the pause semaphore. The
        // test polls up to 5 s for a queued thread, then clears running and releases the semaphore
        // to let the loop end without encoding anything.
        rec.paused.set(true);
        Thread t = start(rec, new CountDownLatch(1));
        long deadline = System.currentTimeMillis() + 5000;
        while (!rec.pauseSemaphore.hasQueuedThreads() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertTrue("loop not waiting on the pause semaphore", rec.pauseSemaphore.hasQueuedThreads());
        rec.running.set(false);
        rec.pauseSemaphore.release();
        finish(t, rec);
        assertEquals(Arrays.asList(RecordState.RECORD, RecordState.PAUSE, RecordState.STOP), rec.events.stateListener.states);
        assertEquals(0, rec.cleanedEncoder.encoded.size());
    }

    @Test
    public void loopReportsFailureReleasesLatchAndCleansUp() throws Exception {
        // A sample rate of -1 makes start-up fail with an IllegalArgumentException. It must be
        // reported once, the latch must still be released, only STOP must be recorded, and the
        // encoder must be stopped in cleanUp.
        Recorder rec = new Recorder(-1);
        CountDownLatch latch = new CountDownLatch(1);
        finish(start(rec, latch), rec);
        assertEquals(1, rec.events.errors.size());
        assertTrue(rec.events.errors.get(0) instanceof IllegalArgumentException);
        assertEquals(0, latch.getCount());
        assertEquals(Arrays.asList(RecordState.STOP), rec.events.stateListener.states);
        assertTrue(rec.cleanedEncoder.stopped);
    }

    @Test
    public void playbackWorkerSyncsTokenOnlyWithAutoInit() {
        FirebaseMessaging on = new FirebaseMessaging();
        FirebaseMessaging off = new FirebaseMessaging();
        // The subscriber wraps an AutoInit flag; only the worker whose flag is true syncs a token.
        new PlaybackWorker(Map.entry(new DataCollectionSubscriber(new FirebaseMessaging.AutoInit(true, on)), ""), new Event()).run();
        new PlaybackWorker(Map.entry(new DataCollectionSubscriber(new FirebaseMessaging.AutoInit(false, off)), ""), new Event()).run();
        assertEquals(1, on.tokenSyncs);
        assertEquals(0, off.tokenSyncs);
    }

    @Test
    public void audioStepRunsTheMethodChosenByIndex() {
        AudioSwitchManager manager = new AudioSwitchManager();
        // Indexes 0 to 4 give the steps e, h, c, f, d in turn, and the out-of-range index -1 also
        // gives d.
        for (int index : new int[] {0, 1, 2, 3, 4, -1}) new AudioSwitchTask(manager, index).run();
        assertEquals(Arrays.asList("e", "h", "c", "f", "d", "d"), manager.steps);
    }
}
