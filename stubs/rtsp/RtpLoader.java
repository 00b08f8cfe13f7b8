package rtsp;

import output.SampleOutput;

/** Stand-in for ExoPlayer's RTP data loadable of one track. */
public final class RtpLoader {
    public final int trackId;
    public final RtspSession session;
    public final Object eventListener;
    public final SampleOutput output;
    public final DataChannelFactory channelFactory;
    /**
     * This is only a flag; ExoPlayer's loadable also has load and cancelLoad.
     */
    public volatile boolean canceled;

    public RtpLoader(int trackId, RtspSession session, Object eventListener, SampleOutput output, DataChannelFactory channelFactory) {
        this.trackId = trackId;
        this.session = session;
        this.eventListener = eventListener;
        this.output = output;
        this.channelFactory = channelFactory;
    }
}
