/*
 * Holds per-track loading state for an RTSP period: a loader thread named after the track, a
 * sample buffer drawn from the controller's allocator, and the wrapper whose loader fills that
 * buffer.
 */
package rtsp;

import sample.SampleBuffer;
import text.StringConcat;
import upstream.TaskLoader;

public final class RtspMediaPeriod {
    public final TaskLoader loaderThread;
    public final RtspPeriodController owner;
    public boolean released;
    public boolean started;
    public final SampleBuffer sampleQueue;
    public final RtspLoaderWrapper loaderWrapper;

    public RtspMediaPeriod(RtspPeriodController owner, RtspSession session, int trackId, DataChannelFactory channelFactory) {
        this.owner = owner;
        // The thread name ends with the track id, giving each track's loader thread a distinct
        // name.
        this.loaderThread = new TaskLoader(StringConcat.prefixNumber(trackId, "ExoPlayer:RtspMediaPeriod:RtspLoaderWrapper "));
        this.sampleQueue = new SampleBuffer(owner.allocator, null, null);
        this.loaderWrapper = new RtspLoaderWrapper(owner, session, trackId, this.sampleQueue, channelFactory);
        // Format changes in this buffer report to the controller's shared listener.
        this.sampleQueue.formatListener = owner.formatListener;
    }

    public final void cancel() {
        // A second cancel does nothing, so the controller hears about each period's cancellation
        // once.
        if (this.released) {
            return;
        }
        this.loaderWrapper.loader.canceled = true;
        this.released = true;
        RtspPeriodController.onLoaderCanceled(this.owner);
    }
}
