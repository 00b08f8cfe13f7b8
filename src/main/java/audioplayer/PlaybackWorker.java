/*
 * Runs in one of two modes fixed by its constructor. In the playback mode it loops on a
 * StreamPlayer's queue with a 50 ms poll, sharing playing, paused, stopped and stall counters with
 * that player under player.lock. It writes byte chunks, handles end-of-stream markers, and raises
 * a one-time underrun event when the playback head stops moving. The loop ends only when it is
 * interrupted or the player is stopped.
 */
package audioplayer;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import com.google.firebase.events.Event;
import com.google.firebase.messaging.DataCollectionSubscriber;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * kind 0 feeds one player's queue into its AudioTrack;
 * kind 1 runs the Firebase messaging sync for a registered entry.
 */
public final class PlaybackWorker implements Runnable {

    public final int kind;
    public final Object target;

    public PlaybackWorker(Map.Entry entry, Event ignored) {
        kind = 1;
        this.target = entry;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StreamPlayer player = (StreamPlayer) target;
                while (true) {
                    Object item;
                    try {
                        // The timeout wakes the loop even with no data, so stop and stall checks
                        // still run.
                        item = player.queue.poll(50, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }

                    boolean stopped;
                    synchronized (player.lock) { stopped = player.stopped; }
                    // The stop flag is checked after each poll, so an item taken from the queue
                    // after a stop is dropped.
                    if (stopped) return;

                    if (item == null) {
                        // Idle: detect a playback-head stall (queue drained, AudioTrack idle).
                        // Only checked while playing and unpaused.
                        boolean underrunEvent = false;
                        synchronized (player.lock) {
                            // Resetting lastHead to -1 makes the next reading count as movement,
                            // because a masked head is never negative.
                            if (!player.playing || player.paused || player.writtenBytes == 0 || player.underrun) {
                                player.idleTicks = 0;
                                player.lastHead = -1;
                                continue;
                            }
                            // The int head position is read as unsigned; for example, -1 becomes
                            // 4294967295.
                            long head = player.track.getPlaybackHeadPosition() & 0xFFFFFFFFL;
                            if (head == player.lastHead) player.idleTicks++; else player.idleTicks = 0;
                            player.lastHead = head;
                            // Two consecutive 50ms idles with no head movement + empty queue => stalled.
                            if (player.idleTicks >= 2 && player.queue.isEmpty()) {
                                // While underrun is set, the branch above skips the check, so each
                                // stall sends the event once.
                                player.underrun = true;
                                underrunEvent = true;
                            }
                        }
                        // The event is sent after the lock is released.
                        if (underrunEvent) player.events.complete(MapsKt.mapOf(new Pair("event", "underrun")));
                        continue;
                    }

                    if (item instanceof EndOfStreamMarker) {
                        player.onEndOfStream();
                    } else if (item instanceof byte[]) {
                        player.idleTicks = 0; player.lastHead = -1;
                        player.write((byte[]) item);
                    }
                }
            }
            // Takes kind 1 and any other value; case 0 only leaves by returning, so it never falls
            // through to here.
            default: {
                FirebaseMessaging.AutoInit autoInit = ((DataCollectionSubscriber) ((Map.Entry) target).getKey()).autoInit;
                if (autoInit.isEnabled()) {
                    autoInit.messaging.startSyncIfNecessary();
                }
                return;
            }
        }
    }

    public PlaybackWorker(StreamPlayer player) {
        kind = 0;
        this.target = player;
    }
}
